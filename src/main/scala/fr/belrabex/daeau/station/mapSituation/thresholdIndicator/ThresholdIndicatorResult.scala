/*
 * Converts a station's threshold indicator between the generic indicator record and map display
 * rows, with JSON support. The secondary constructor builds it from a GenericIndicator,
 * toIndicator goes back the other way, and toMapResult joins it with a station's identity and
 * position.
 */
package fr.belrabex.daeau.station.mapSituation.thresholdIndicator

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.iaeau.constants.IndicatorConstants._
import fr.belrabex.daeau.iaeau.model.GenericIndicator
import fr.belrabex.daeau.station.mapSituation.MapSituationResult
import fr.belrabex.daeau.station.mapSituation.ips.IPS_Result
import fr.belrabex.daeau.station.model.StationLight
import org.joda.time.DateTime
import play.api.libs.json.Format

case class ThresholdIndicatorResult(
  stationId: Int,
  date: DateTime,
  SPI: Option[Double] = None,
  SPIClass: Option[String] = None,
  SPITrend: Option[Int] = None,
  error: Option[String] = None,
  thresholdName: Option[String] = None,
  thresholdValue: Option[Double] = None,
  creationDate: Option[DateTime] = None,
  linkedStationsSPI: Option[Seq[ThresholdIndicatorResult]] = None,
  comment: Option[String] = None
) {
  /**
   * The numeric result class becomes a string, while error and linkedStationsSPI stay None because
   * a GenericIndicator carries neither.
   */
  def this(i: GenericIndicator) =
    this(i.idStation, i.date, i.value, i.resultClass.map(c => c.toString), i.trend, None, i.thresholdName,
      i.thresholdValue, i.creationDate, None, i.comment)

  /**
   * SPIClass is parsed with toInt, so a non-numeric class string throws NumberFormatException. The
   * date comes from spiDate, not this result's own date, and creationDate is not passed on.
   */
  def toIndicator(spiDate: DateTime, mapSituationId: Int): GenericIndicator = {
    GenericIndicator(idStation = stationId, typeId = mapSituationId, idIndicator = Some(THRESHOLD), date = spiDate,
        value = SPI, resultClass = SPIClass.map(c => c.toInt), trend = SPITrend, thresholdName = thresholdName,
        thresholdValue = thresholdValue, comment = comment)
  }

  /**
   * Trend and class codes become labels by map lookup, and an unknown code gives None. For
   * example, class "4" gives "red" and "16" gives None.
   */
  def toMapResult(station: StationLight) = MapSituationResult(
    this.stationId,
    station.code,
    station.name,
    station.city,
    station.townCode,
    station.x,
    station.y,
    station.projection,
    this.SPITrend.flatMap(IPS_Result.TRENDS.get),
    this.SPIClass.flatMap(c => ThresholdIndicatorResult.THRESHOLD_INDICATOR_CLASS.get(c.toInt)),
    Some(date),
    this.SPI,
    thresholdName = thresholdName,
    thresholdValue = thresholdValue,
    comment = comment
  )
}

object ThresholdIndicatorResult {
  implicit val format: Format[ThresholdIndicatorResult] = Jsonx.formatCaseClass[ThresholdIndicatorResult]

  /**
   * Colour names keyed by class codes 0 to 15.
   */
  val THRESHOLD_INDICATOR_CLASS: Map[Int, String] = Map(
    0 -> "black",
    1 -> "blue",
    2 -> "green",
    3 -> "cyan",
    4 -> "red",
    5 -> "darkmagenta",
    6 -> "yellow",
    7 -> "white",
    8 -> "grey",
    9 -> "lightblue",
    10 -> "lightgreen",
    11 -> "lightcyan",
    12 -> "indianred",
    13 -> "magenta",
    14 -> "lightyellow",
    15 -> "whitesmoke"
  )

}
