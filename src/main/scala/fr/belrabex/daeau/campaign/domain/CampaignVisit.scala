/*
 * Turns one SQL result row into a visit record for an installation and gives that record a JSON
 * format. The Anorm parser reads ten columns by position, so the query's column order must match
 * the field order here.
 */
package fr.belrabex.daeau.campaign.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime

case class CampaignVisit (
                       idInstallation: Long,
                       installationType: Option[Int],
                       code: Option[String],
                       townCode: Option[String],
                       name: Option[String],
                       ownerCode: Option[Int],
                       technicianLogin: Option[String],
                       visitDate: Option[DateTime],
                       nbActions: Option[Long],
                       visitStatus: Option[Long]
                     )

object CampaignVisit {
  // Columns are read by position, 1 to 10
  implicit val parser = {
    // Only column 1 is read as a bare Long, so a null there fails the row. Columns 2 to 10 map
    // null to None.
    get[Long](1) ~
      get[Option[Int]](2) ~
      get[Option[String]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) ~
      get[Option[Int]](6) ~
      get[Option[String]](7) ~
      get[Option[DateTime]](8) ~
      get[Option[Long]](9) ~
      get[Option[Long]](10) map {
      case idInstallation ~ installationType ~ code ~ townCode ~ name ~ ownerCode ~ technicianLogin ~ visitDate ~
        nb_actions~ visitStatus =>
        CampaignVisit (idInstallation, installationType, code, townCode, name, ownerCode, technicianLogin, visitDate,
          nb_actions, visitStatus)
    }
  }

  /**
   * Derives a Play JSON format that both reads and writes, using the case class field names as
   * JSON keys.
   */
  implicit val accessibilitesWrites = Jsonx.formatCaseClass[CampaignVisit]
}
