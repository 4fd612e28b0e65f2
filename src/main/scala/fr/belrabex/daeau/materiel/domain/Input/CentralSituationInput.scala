/*
 * Holds one central's situation record for reading and writing JSON: every field is optional
 * except idCentral, and the companion derives a Play JSON format for it through Jsonx.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

/**
 * idCentral is the only field not wrapped in Option, so reading JSON without it fails.
 */
case class CentralSituationInput(
                                  siteCode: Option[Int],
                                  siteType: Option[Int],
                                  siteName: Option[String],
                                  idCentral : Int,
                                  statusCode: Option[Int],
                                  comment: Option[String],
                                  situationDate: Option[DateTime],
                                  situationEndDate: Option[DateTime],
                                  campaignCode: Option[Int],
                                  eventCode: Option[Int],
                                  jobexecutionid: Option[Int],
                                  administratorCode: Option[Int]
                                )

object CentralSituationInput {
  /**
   * The format is derived at compile time from the constructor parameters, so JSON keys match the
   * field names exactly, e.g. "jobexecutionid" in lowercase.
   */
  implicit val centralSituationInputFormat = Jsonx.formatCaseClass[CentralSituationInput]
}
