/*
 * Carries one station's row of a map situation as JSON. The first twelve fields must be given when
 * building it, while thresholdName, thresholdValue, comment, threshold and info default to None.
 * The field `type` is quoted because type is a Scala keyword; its JSON key is plain type.
 */
package fr.belrabex.daeau.station.mapSituation

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * One station's result on a map situation: where it is, its trend (type), its class colour and
 * its value at the date.
 */
case class MapSituationResult(idStation: Int,
                              stationCode: Option[String],
                              stationName: Option[String],
                              city: Option[String],
                              townCode: Option[String],
                              x: Option[Double],
                              y: Option[Double],
                              projection: Option[Int],
                              `type`: Option[String],
                              color: Option[String],
                              date: Option[DateTime],
                              value: Option[Double],
                              thresholdName: Option[String] = None,
                              thresholdValue: Option[Double] = None,
                              comment: Option[String] = None,
                              threshold: Option[String] = None,
                              info: Option[String] = None)

object MapSituationResult {
  /**
   * Derived by Jsonx from the 17 fields, so renaming a field renames its JSON key.
   */
  implicit val format: Format[MapSituationResult] = Jsonx.formatCaseClass[MapSituationResult]
}
