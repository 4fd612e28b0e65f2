/*
 * Holds a dated, optional status and count, and converts it to and from JSON and from the first
 * three columns of an SQL result row.
 */
package fr.belrabex.daeau.piezometry.model.situation

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import anorm.RowParser

case class PiezoSituationDayMeasure (
  date : DateTime,
  status : Option[Int],
  count : Option[Int]
)

object PiezoSituationDayMeasure {
  implicit val format = Jsonx.formatCaseClassUseDefaults[PiezoSituationDayMeasure]

  implicit val parser: RowParser[PiezoSituationDayMeasure] = {
    // Anorm column indices start at 1, so this reads the first three columns by position, and a
    // NULL status or count becomes None.
    get[DateTime](1) ~
    get[Option[Int]](2) ~
    get[Option[Int]](3) map {
      case date ~ status ~ count => PiezoSituationDayMeasure(date, status, count)}
  }
}
