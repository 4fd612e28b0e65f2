/*
 * Defines the sensor payload and its JSON handling: a JSON format for the sensor itself, and a
 * reader for a wrapper that pairs a user name with a sensor.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * All 26 fields are optional, so a sensor JSON with missing keys still reads; managerCode alone
 * defaults to None.
 */
case class SensorInput(
			  id: Option[Int],
			  range: Option[String],
			  comment: Option[String],
			  sensorType: Option[Int],
			  purchaseDate: Option[DateTime],
			  warrantyTime: Option[Int],
			  manufactureDate: Option[DateTime],
			  serialNumber: Option[String],
			  length: Option[Double],
			  cellNumber: Option[String],
			  providerId: Option[Int],
			  height: Option[Double],
			  updateDate: Option[DateTime],
			  updateLogin: Option[String],
			  referentLogin: Option[String],
			  manufacturerId: Option[Int],
			  administrator: Option[Int],
			  reference: Option[String],
			  powerSupplyType: Option[Int],
			  desiccant: Option[String],
			  pileNumber: Option[Int],
			  networkCode: Option[Int],
			  dureealimentation: Option[Double],
			  supplyTime: Option[Int],
			  jobexecutionid: Option[Int],
			  managerCode: Option[Int] = None
		  )

object SensorInput {
	/**
	 * Jsonx handles this case class, whose 26 fields exceed the 22 that Play's macro formats
	 * accept.
	 */
	implicit val sensorFormat = Jsonx.formatCaseClass[SensorInput]
	/**
	 * Reads {"user": ..., "sensor": {...}} into a (String, SensorInput) tuple; a missing or
	 * non-string user yields a JsError. It uses sensorFormat above, which must be declared first
	 * so it is initialised when this val is built.
	 */
	val sensorInputRead = ((__ \ "user").read[String] ~ (__ \ "sensor").read[SensorInput]).tupled
}
