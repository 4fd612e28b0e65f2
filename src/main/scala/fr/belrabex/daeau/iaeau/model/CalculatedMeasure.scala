/*
 * Holds one calculated measure for a station, type and date, with fifteen fields, of which twelve
 * are optional. The companion gives a row parser that maps a SQL result row to this record by
 * column position, and a JSON format for the same record.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only station, type and date must be given, since every other field defaults to None.
 */
case class CalculatedMeasure(idStation: Int,
                             typeId: Int,
                             date: DateTime,
                             value: Option[Double]  = None,
                             initialPoint: Option[Int]  = None,
                             creationDate: Option[DateTime]  = None,
                             idModel: Option[Int]  = None,
                             idIndicator: Option[Int]  = None,
                             doubtMin: Option[Double]  = None,
                             doubtMax: Option[Double]  = None,
                             resultClass: Option[Int]  = None,
                             trend: Option[Int]  = None,
                             thresholdName: Option[String]  = None,
                             thresholdValue: Option[Double]  = None,
                             comment: Option[String] = None)


object CalculatedMeasure {
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[CalculatedMeasure] = {
      // Anorm counts positions from 1, so a query must put these fifteen columns first, in this
      // order; a NULL in columns 1 to 3 fails the row, while Option columns read NULL as None.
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
      get[Option[Int]](11) ~
      get[Option[Int]](12) ~
      get[Option[String]](13) ~
      get[Option[Double]](14) ~
      get[Option[String]](15) map {
      // The pattern unpacks the left-nested ~ pairs in column order.
      case idStation~typeId~date~value~initialPoint~creationDate~idModel~idIndicator~doubtMin~doubtMax~resultClass~trend~ thresholdName~ thresholdValue~ comment =>
        CalculatedMeasure(idStation, typeId, date, value, initialPoint, creationDate, idModel, idIndicator, doubtMin, doubtMax,
          resultClass, trend, thresholdName, thresholdValue, comment)
    }
  }

  implicit val format: Format[CalculatedMeasure] = Jsonx.formatCaseClass[CalculatedMeasure]
}
