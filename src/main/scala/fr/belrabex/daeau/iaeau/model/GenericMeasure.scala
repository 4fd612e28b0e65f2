/*
 * Holds one measurement of a generic shape: three integer keys, then optional dates, numbers,
 * strings and audit fields. The companion builds instances from SQL rows with Anorm, reading
 * columns by position, and supplies an implicit JSON format for the same type.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.daeau.commons.Formats._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the three keys are required; every other field defaults to None.
 */
case class GenericMeasure(
  objectType: Int,
  objectId: Int,
  measureType: Int,
  date: Option[DateTime] = None,
  value: Option[Double] = None,
  valueStr: Option[String] = None,
  initialPoint: Option[Int] = None,
  updateDate: Option[DateTime] = None,
  updateLogin: Option[String] = None,
  value2: Option[Double] = None,
  valueStr2: Option[String] = None,
  value3: Option[Double] = None,
  value4: Option[Double] = None,
  value5: Option[Double] = None,
  value6: Option[Double] = None,
  value7: Option[Double] = None,
  value8: Option[Double] = None,
  value9: Option[Double] = None,
  value10: Option[Double] = None
)

object GenericMeasure {
  /**
   * Columns are read by 1-based position, not by name, so a query must select the nineteen columns
   * in this field order.
   */
  implicit val parser: RowParser[GenericMeasure] = {
    // Columns 1 to 3 fail the row parse when SQL null, while the Option readers turn null into
    // None.
    get[Int](1) ~ get[Int](2) ~ get[Int](3) ~ get[Option[DateTime]](4) ~ get[Option[Double]](5) ~
    get[Option[String]](6) ~ get[Option[Int]](7) ~ get[Option[DateTime]](8) ~ get[Option[String]](9) ~
    get[Option[Double]](10) ~ get[Option[String]](11) ~ get[Option[Double]](12) ~ get[Option[Double]](13) ~
    get[Option[Double]](14) ~ get[Option[Double]](15) ~ get[Option[Double]](16) ~
    get[Option[Double]](17) ~ get[Option[Double]](18) ~ get[Option[Double]](19) map {
        // The pattern pairs column 1 with objectType through column 19 with value10.
        case objectType ~ objectId ~ measureType ~ date ~ value ~ valueStr ~ initialPoint ~ updateDate ~ updateLogin ~
          value2 ~ valueStr2 ~ value3 ~ value4 ~ value5 ~ value6 ~ value7 ~ value8 ~ value9 ~ value10 =>
          new GenericMeasure(objectType, objectId, measureType, date, value, valueStr, initialPoint, updateDate, updateLogin, value2,
            valueStr2, value3, value4, value5, value6, value7, value8, value9, value10)
        }
  }

  // more than 22 fields would not fit Json.format, so the play-json-extensions macro is used
  implicit val format: Format[GenericMeasure] = Jsonx.formatCaseClass[GenericMeasure]
}
