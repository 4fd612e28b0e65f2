/*
 * Describes one sensor's situation at a site, where only the sensor id is required, and gives it a
 * JSON format for reading and writing that payload.
 */
package fr.belrabex.daeau.materiel.domain.Input

import org.joda.time.DateTime
import ai.x.play.json.Jsonx

/**
  * REST material located input
  *
  * @param idSensor Sensor id
  * @param jobexecutionid Job id
  */
case class SensorSituationInput(
    siteCode: Option[Int],
    siteType: Option[Int],
    siteName: Option[String],
    idSensor: Int,
    statusCode: Option[Int],
    comment: Option[String],
    situationDate: Option[DateTime],
    situationEndDate: Option[DateTime],
    campaignCode: Option[Int],
    eventCode: Option[Int],
    jobexecutionid: Option[Int],
    depthSensor: Option[Double],
    administratorCode: Option[Int]
)

object SensorSituationInput {
  /**
   * The macro builds the format from the constructor fields, so renaming a field renames its JSON
   * key, and reading fails when idSensor is missing.
   */
  implicit val sensorSituationInputFormat = Jsonx.formatCaseClass[SensorSituationInput]
}
