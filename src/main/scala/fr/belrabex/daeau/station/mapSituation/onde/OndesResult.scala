/*
 * Converts ONDE observation results between the generic indicator record, a JSON form and a map
 * marker. A stored indicator becomes an OndesResult through the secondary constructor, toIndicator
 * turns it back with the indicator id set to the ONDE map constant, and toMapResult combines it
 * with a station's identity and coordinates, styling the marker by result class.
 */
package fr.belrabex.daeau.station.mapSituation.onde

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.iaeau.constants.IndicatorConstants
import fr.belrabex.daeau.iaeau.model.GenericIndicator
import fr.belrabex.daeau.station.mapSituation.MapSituationResult
import fr.belrabex.daeau.station.model.StationLight
import org.joda.time.DateTime
import play.api.libs.json.Format

case class OndesResult(idStation: Int = 0,
                       mapId: Int = 0,
                       date: DateTime = new DateTime(),
                       nbModality: Option[Int] = None,
                       resultClass: Option[String] = None,
                       creationDate: Option[DateTime] = None,
                       comment: Option[String] = None) {

  /**
   * Reads the modality count from trend and the result class from thresholdName, the same fields
   * toIndicator writes them back to.
   */
  def this(i: GenericIndicator) =
    this(i.idStation, i.typeId, i.date, i.trend, i.thresholdName, i.creationDate, i.comment)

  def toIndicator = new GenericIndicator(idStation,
    mapId,
    date,
    trend = nbModality,
    thresholdName = resultClass,
    creationDate = creationDate,
    idIndicator = Some(IndicatorConstants.MAP_ONDES),
    comment = comment)

  def toMapResult(station: StationLight) = {
    // A missing result class falls back to "0", which gives ("white", "Absence de données").
    val result = OndesResult.getOndeResult(resultClass.getOrElse("0"))
    new MapSituationResult(idStation = idStation,
      stationCode = station.code,
      stationName = station.name,
      city = station.city,
      townCode = station.townCode,
      x = station.x,
      y = station.y,
      projection = station.projection,
      color = Some(result._2),
      `type` = Some(result._1),
      date = Some(date),
      value = None,
      threshold = Some(result._2),
      info = Some(result._2))
  }

}

object OndesResult {

  implicit val format: Format[OndesResult] = Jsonx.formatCaseClass[OndesResult]

  /**
   * Classes "1b" and "1f" share the yellow entry, and a class not listed here throws a MatchError.
   */
  def getOndeResult(resultClass : String) = resultClass match{
    case "0" => ("white", "Absence de données")
    case "1" => ("blue", "Ecoulement visible")
    case "1a" => ("blue", "Ecoulement visible acceptable")
    case "1b" | "1f" => ("yellow", "Ecoulement visible faible")
    case "2" => ("orange", "Ecoulement non visible")
    case "3" => ("red", "Assec")
    case "4" => ("gray", "Observation impossible")
  }

}
