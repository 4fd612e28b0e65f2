/*
 * Describes a power supply's situation as a record that can be read from and written to JSON, with
 * its JSON format derived from the case class fields at compile time.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only idPowerSupply is mandatory; every other field is an Option.
 */
case class PowerSupplySituationInput(siteCode: Option[Int],
																		 siteType: Option[Int],
																		 siteName: Option[String],
																		 idPowerSupply: Int,
																		 statusCode: Option[Int],
																		 comment: Option[String],
																		 situationDate: Option[DateTime],
																		 situationEndDate: Option[DateTime],
																		 expectedRenewalDate: Option[DateTime],
																		 campaignCode: Option[Int],
																		 eventCode: Option[Int],
																		 jobexecutionid: Option[Int],
																		 administratorCode: Option[Int])

object PowerSupplySituationInput {
	/**
	 * Placed as an implicit in the companion object, so Play JSON finds it without an import.
	 */
	implicit val powerSupplySituationInputFormat: Format[PowerSupplySituationInput] =
		Jsonx.formatCaseClass[PowerSupplySituationInput]
}
