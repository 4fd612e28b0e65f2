/*
 * Holds one piezometer's chronic situation: a historical summary (start and last measure dates,
 * min, max, measure count) joined with its latest measure's value, status, qualification, cote and
 * ngf, plus an optional threshold label and colour. A secondary constructor merges the two SQL
 * rows, and the companion object supplies the Play JSON format.
 */
package fr.belrabex.daeau.piezometry.model.situation

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.piezometry.domain.ControlError
import org.joda.time.DateTime
import play.api.libs.json._

case class PiezoChronicSituation(piezometerId: Int,
                                 startDate: Option[DateTime],
                                 lastMeasureDate: Option[DateTime],
                                 min: Option[Double],
                                 max: Option[Double],
                                 value: Option[Double],
                                 status: Option[Int],
                                 qualification: Option[Int],
                                 cote: Option[Double],
                                 ngf: Option[Double],
                                 measuresCount: Int,
                                 threshold: Option[String] = None,
                                 thresholdColor: Option[Double] = None,
                                 controlErrors: Option[Seq[ControlError]] = None) {
  /**
   * The identity, dates, extremes and count come from sHisto and the measure fields from sLast, so
   * sLast's piezometerId is never read; controlErrors keeps its default None.
   */
  def this(sHisto: PiezoSQLSituationHisto, sLast: PiezoSQLSituationLast, threshold: Option[String], color: Option[Double]) {
    this(sHisto.piezometerId, sHisto.startDate, sHisto.lastMeasureDate, sHisto.min, sHisto.max,
      sLast.value, sLast.status, sLast.qualification, sLast.cote, sLast.ngf, sHisto.measuresCount,
      threshold, color)
  }
}

object PiezoChronicSituation {
  // Reads collect every field error and fall back on the constructor defaults; writes drop null fields
  implicit val format: Format[PiezoChronicSituation] = Jsonx.formatCaseClass[PiezoChronicSituation]
}
