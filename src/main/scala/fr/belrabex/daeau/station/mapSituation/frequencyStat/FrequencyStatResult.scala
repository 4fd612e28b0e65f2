/*
 * Holds one station's frequency-statistic result for a map and converts it between the generic
 * indicator model and a map display row. A result is built from a GenericIndicator through the
 * auxiliary constructor and turned back into one with toIndicator. toMapResult combines it with
 * station details, swapping the numeric class for a color and the trend for a TRENDS entry. The
 * companion supplies the JSON format and the class-to-color table.
 */
package fr.belrabex.daeau.station.mapSituation.frequencyStat

import fr.belrabex.daeau.station.model.StationLight
import fr.belrabex.daeau.iaeau.constants.IndicatorConstants
import fr.belrabex.daeau.iaeau.model.GenericIndicator
import fr.belrabex.daeau.station.mapSituation.ips.IPS_Result.TRENDS
import fr.belrabex.daeau.station.mapSituation.MapSituationResult
import org.joda.time.DateTime
import play.api.libs.json.Format
import ai.x.play.json.Jsonx

case class FrequencyStatResult (idStation: Int = 0,
                                mapId: Int = 0,
                                date: DateTime = new DateTime(),
                                value: Option[Double] = None,
                                resultClass: Option[Int] = None,
                                trend: Option[Int] = None,
                                creationDate: Option[DateTime] = None,
                                thresholdName: Option[String] = None,
                                thresholdValue: Option[Double] = None,
                                comment: Option[String] = None) {
  /**
   * Copies each indicator field across, with the indicator's typeId becoming mapId.
   */
  def this(i: GenericIndicator) = this(i.idStation, i.typeId, i.date, i.value, i.resultClass, i.trend, i.creationDate, i.thresholdName, i.thresholdValue, i.comment)

  /**
   * Reverses the auxiliary constructor, mapId going back to typeId, and tags the indicator with
   * the map-situation id.
   */
  def toIndicator =
    GenericIndicator(idStation = idStation, typeId = mapId, date = date, value = value, resultClass = resultClass,
      trend = trend, creationDate = creationDate, idIndicator = Some(IndicatorConstants.MAP_SITUATION),
      thresholdName = thresholdName, thresholdValue = thresholdValue, comment = comment)

  def toMapResult(station: StationLight, nbStats: Int) : MapSituationResult = {
    // colors of the first nbStats + 1 classes, ordered by class number; resultClass is a 1-based index into them
    val statsUsed = FrequencyStatResult.FREQUENCY_CLASS_LIST.take(nbStats + 1).sortBy(_._1).map(_._2)

    // With nbStats = 2 the first three entries sort to red, orange, blue, so class 2 gives orange
    // and class 4 gives no color; a trend not found in TRENDS also gives None.
    MapSituationResult(idStation, station.code, station.name, station.city, station.townCode, station.x, station.y,
      station.projection, trend.flatMap(TRENDS.get), resultClass.flatMap(c => if(statsUsed.length >= c) Some(statsUsed(c - 1)) else None),
      Some(date), value, thresholdName, thresholdValue, comment)
  }
}

object FrequencyStatResult {
  implicit val format: Format[FrequencyStatResult] = Jsonx.formatCaseClass[FrequencyStatResult]

  /**
   * The order of this table decides which entries take(nbStats + 1) keeps; the class numbers only
   * set the order of the colors kept.
   */
  val FREQUENCY_CLASS_LIST = Seq((15, "blue"), (4, "red"), (7, "orange"), (12, "green"), (16, "darkblue"),
    (8, "yellow"), (18, "pink"), (13, "darkgreen"), (10, "white"), (1, "black"), (6, "brown"), (17, "purple"), (11, "lightgreen"),
    (2, "darkmagenta"), (14, "lightblue"), (2, "magenta"), (5, "indianred"), (9, "lightyellow"))
}
