/*
 * Declares the read contract for summarising piezometer measures over a window of nbDays ending at
 * endDate, with each result checked against the supplied station thresholds. Guice injects
 * AnormPiezometerSituationDao wherever this trait is requested and no explicit binding overrides
 * it.
 */
package fr.belrabex.daeau.piezometry.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.AnormPiezometerSituationDao
import fr.belrabex.daeau.piezometry.model.Piezometer
import fr.belrabex.daeau.piezometry.model.situation.{PiezoChronicSituation, PiezoSituationDays, PiezometerSituation}
import fr.belrabex.daeau.station.threshold.StationThreshold
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormPiezometerSituationDao])
trait PiezometerSituationDao {
  def getPiezometerSampleMeasuresSituation(piezometers: Seq[Piezometer], endDate: DateTime, nbDays: Int,
                                           thresholds: Seq[StationThreshold]): Seq[PiezometerSituation]

  /**
   * Uses the same window and thresholds as the raw variant but narrows it to a single measure
   * dataType. withControlCheck defaults to None, so callers may leave it out.
   */
  def getPiezometerTypeMeasuresSituation(piezometers: Seq[Piezometer], endDate: DateTime, nbDays: Int,
                                         thresholds: Seq[StationThreshold], dataType: Int, withControlCheck: Option[Boolean] = None):
  Seq[PiezoChronicSituation]

  def getPiezometerRawMeasuresSituation(piezometers: Seq[Piezometer], endDate: DateTime, nbDays: Int,
                                        thresholds: Seq[StationThreshold], withControlCheck: Option[Boolean] = None):
  Seq[PiezoChronicSituation]

  /**
   * Takes bare piezometer ids instead of Piezometer objects, with one anchor date and day count
   * for all of them.
   */
  def getPiezometersSituationDays(piezoIds: Seq[Int],  dataType: Int, date: DateTime,
                                  nbDays: Int): Seq[PiezoSituationDays]
}
