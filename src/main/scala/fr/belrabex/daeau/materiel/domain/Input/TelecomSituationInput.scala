/*
 * Holds the input data for one telecom situation and derives, through Jsonx, the play-json Format
 * that reads and writes it.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

/**
 * Only idTelecom is required; every other field is an Option.
 */
case class TelecomSituationInput(
  siteCode         : Option[Int],
  siteType         : Option[Int],
  siteName         : Option[String],
  idTelecom        : Int,
  statusCode       : Option[Int],
  comment          : Option[String],
  situationDate    : Option[DateTime],
  situationEndDate : Option[DateTime],
  campaignCode     : Option[Int],
  eventCode        : Option[Int],
  jobexecutionid   : Option[Int],
  administratorCode: Option[Int])

object TelecomSituationInput {

  /**
   * Declared implicit in the companion, so play-json finds this Format without an import.
   */
  implicit val telecomSituationInputFormat = Jsonx.formatCaseClass[TelecomSituationInput]
}
