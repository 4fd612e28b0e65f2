/*
 * Maps one hydrometry situation row from SQL by column position into a case class, and derives its
 * JSON format from the same fields.
 */
package fr.belrabex.daeau.hydrometry.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

case class HydrologicalSituation (
  hydroId: Int,
  startDate: Option[DateTime],
  lastMeasureDate: Option[DateTime],
  lastMeasureHour: Option[DateTime],
  min: Option[Double],
  max: Option[Double],
  value: Option[Double],
  measuresCount: Int,
  allMeasuresCount: Int
)

object HydrologicalSituation {

  // Columns are read by position
  implicit val parser = {
    // Anorm counts positions from 1, so the query must return these nine columns in this order; a
    // NULL in column 1, 8 or 9 fails the parse, since those are non-optional Int.
    get[Int](1) ~
      get[Option[DateTime]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[Double]](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) ~
      get[Int](8) ~
      get[Int](9) map {
      case hydroId ~ startDate ~ lastMeasureDate ~ lastMeasureHour ~ min ~ max ~ value ~ measuresCount ~ allMeasuresCount =>
        HydrologicalSituation(hydroId, startDate, lastMeasureDate, lastMeasureHour, min, max, value, measuresCount, allMeasuresCount)
    }
  }

  /**
   * JSON keys come from the case class field names, so renaming a field changes the JSON.
   */
  implicit val format: Format[HydrologicalSituation] = Jsonx.formatCaseClass[HydrologicalSituation]
}
