/*
 * Models a station indicator record: station, type and date are required, and every other field is
 * optional. The companion object builds these records from SQL result rows through an Anorm row
 * parser, and converts them to and from JSON with a Play format.
 */
package fr.belrabex.daeau.iaeau.model

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import play.api.libs.json._

/**
 * Every field after date defaults to None, so a record can be built from only station, type and
 * date.
 */
case class GenericIndicator(idStation: Int, typeId: Int, date: DateTime, value: Option[Double] = None,
                            initialPoint : Option[Int] = None, creationDate: Option[DateTime] = None,
                            idModel: Option[Int] = None, idIndicator: Option[Int] = None,
                            doubtMin: Option[Double] = None, doubtMax: Option[Double] = None,
                            resultClass: Option[Int] = None, trend: Option[Int] = None,
                            thresholdName: Option[String] = None, thresholdValue: Option[Double] = None,
                            comment: Option[String] = None)

object GenericIndicator {
  // Columns are read by position, in field order
  implicit val parser: RowParser[GenericIndicator] = {
    // Anorm indices start at 1, so the query must select exactly these fifteen columns. Indices 1
    // to 3 use non-Option types, so a NULL in any of them fails the row parse.
    get[Int](1) ~
      get[Int](2) ~
      get[DateTime](3) ~
      get[Option[Double]](4) ~
      get[Option[Int]](5) ~
      get[Option[DateTime]](6) ~
      get[Option[Int]](7) ~
      get[Option[Int]](8) ~
      get[Option[Double]](9) ~
      get[Option[Double]](10) ~
      get[Option[Int]](11)~
      get[Option[Int]](12)~
      get[Option[String]](13) ~
      get[Option[Double]](14) ~
      get[Option[String]](15) map {
      // The pattern takes the values in the same order as the parser chain above.
      case idStation ~ typeId ~ date ~ value ~ initialPoint ~ creationDate ~ idModel ~ idIndicator ~ doubtMin ~
        doubtMax ~ resultClass ~ trend ~ thresholdName ~ thresholdValue ~ comment =>
        new GenericIndicator(idStation, typeId, date, value, initialPoint, creationDate, idModel, idIndicator, doubtMin,
          doubtMax, resultClass, trend, thresholdName, thresholdValue, comment)
    }
  }

  /**
   * The JSON is derived from the case class fields, so renaming a field also renames its JSON key.
   */
  implicit val format : Format[GenericIndicator] = Jsonx.formatCaseClass[GenericIndicator]
}
