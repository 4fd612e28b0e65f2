/*
 * Holds one piezometer's chronic summary: its date range, min, max, value, cote, ngf and measure
 * count. The companion's Anorm parser builds it from a SQL result row, and its Play JSON format
 * serializes it, so one shape carries the data from query to JSON.
 */
package fr.belrabex.daeau.piezometry.model.situation

import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}

case class PiezoChronicSituationSQL(piezometerId : Int,
                                 startDate : Option[DateTime],
                                 lastMeasureDate : Option[DateTime],
                                 min : Option[Double],
                                 max : Option[Double],
                                 value : Option[Double],
                                 cote : Option[Double],
                                 ngf : Option[Double],
                                 measuresCount : Int)

object PiezoChronicSituationSQL {
  implicit val format = Jsonx.formatCaseClass[PiezoChronicSituationSQL]
  val parser: RowParser[PiezoChronicSituationSQL] = {
    // Only piezometerId and measurescount are read as plain Int, so a null in either fails the
    // row; the other columns give None instead.
    get[Int]("piezometerId") ~
      get[Option[DateTime]]("startDate") ~
      get[Option[DateTime]]("lastmeasuredate") ~
      get[Option[Double]]("min") ~
      get[Option[Double]]("max") ~
      get[Option[Double]]("valeur") ~
      get[Option[Double]]("cote") ~
      get[Option[Double]]("ngf") ~
      get[Int]("measurescount") map {
      // The names bind in the same order as the ~ chain above, so the valeur column fills the
      // value field.
      case piezometerId  ~ startDate ~ lastMeasureDate ~ min ~ max ~ value ~ cote ~ ngf ~ measuresCount =>
        PiezoChronicSituationSQL(piezometerId, startDate, lastMeasureDate, min, max, value, cote, ngf, measuresCount)
    }
  }
}
