/*
 * Holds one station's SPI result and converts it to and from a stored GenericIndicator, a map row
 * (MapSituationResult) and JSON. The secondary constructor reads an indicator, toIndicator writes
 * one back under the IPS indicator id, and toMapResult turns class and trend codes into labels
 * from the companion's tables.
 */
package fr.belrabex.daeau.station.mapSituation.ips

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.iaeau.constants.IndicatorConstants
import fr.belrabex.daeau.iaeau.model.GenericIndicator
import fr.belrabex.daeau.station.mapSituation.MapSituationResult
import fr.belrabex.daeau.station.model.StationLight
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * SPIClass keeps a numeric class as text, and both conversions parse it with toInt, so a
 * non-numeric value throws NumberFormatException.
 */
case class IPS_Result(stationId: Int, date: DateTime, SPI: Option[Double] = None,
  SPIClass: Option[String] = None, SPITrend: Option[Int] = None, error: Option[String] = None, thresholdName:Option[String] = None,
                      thresholdValue:Option[Double] = None, creationDate:Option[DateTime]=None,
                      linkedStationsSPI:Option[Seq[IPS_Result]] = None, comment:Option[String] = None) {

  def this(i: GenericIndicator) = this(i.idStation, i.date, i.value, i.resultClass.map(_.toString), i.trend, None,
    i.thresholdName, i.thresholdValue, i.creationDate, None, i.comment)

  def toIndicator(spiDate: DateTime, mapSituationId: Int): GenericIndicator =
    new GenericIndicator(stationId, mapSituationId, spiDate, SPI,
      idIndicator = Some(IndicatorConstants.IPS), resultClass = SPIClass.map(_.toInt),
      trend = SPITrend, thresholdName = thresholdName, thresholdValue = thresholdValue, comment = comment
    )

  /**
   * An unmapped code gives None: class "8" has no colour label, yet its value 8.0 still passes
   * through.
   */
  def toMapResult(station: StationLight) =
    new MapSituationResult(stationId, station.code, station.name, station.city, station.townCode, station.x, station.y,
      station.projection,
      SPITrend.flatMap(c => IPS_Result.TRENDS.get(c)),
      SPIClass.flatMap(c => IPS_Result.IPS_CLASS.get(c.toInt)), Some(date),
      SPIClass.map(_.toInt.toDouble), thresholdName, thresholdValue, comment
    )

}

object IPS_Result {
  implicit val format: Format[IPS_Result] = Jsonx.formatCaseClass[IPS_Result]
  /**
   * Codes 2 and 3 share one label.
   */
  val TRENDS = Map (
    0 -> "up", 1 -> "down", 2 -> "right", 3 -> "right"
  )

  val IPS_CLASS = Map (
    1 -> "red", 2 -> "orange", 3 -> "yellow", 4 -> "green",
    5 -> "blue", 6 -> "purple", 7 -> "darkblue"
  )
}
