package fr.belrabex.daeau.campaign.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Visit DTO
 * @param idInstallation id of the installation
 * @param idCampaign id of the campaign
 * @param idVisit id of the visit
 * @param visitDate date of the visit
 * @param campaignType type of the campaign
 * @param technicianLogin main technician
 * @param otherTechnicians other technicians
 * @param participants participants of this visit
 * @param comments comments for the visit
 * @param statusVisit the status of this visit
 * @param updateDate date of the last update done to this visit
 * @param updateLogin login of the user that made the last update
 * @param startDate visit start date
 * @param endDate visit end date
 * @param eventId id of the event linked to this visit
 * @param idSurvey id of the survey linked to this visit
 */
case class Visit(
  idInstallation: Long,
  idCampaign: Long,
  idVisit: Long,
  visitDate: Option[DateTime] = None,
  campaignType: Option[Long] = None,
  technicianLogin: Option[String] = None,
  otherTechnicians: Option[String]= None,
  participants: Option[String]= None,
  comments: Option[String]= None,
  statusVisit: Option[Long] = None,
  updateDate: Option[DateTime] = None,
  updateLogin: Option[String]= None,
  startDate: Option[DateTime] = None,
  endDate: Option[DateTime] = None,
  eventId: Option[Long] = None,
  idSurvey: Option[Long] = None
)

object Visit {
  // columns are read by position
  implicit val parser: RowParser[Visit] = {
      // Anorm counts positions from 1, so the query must select its sixteen columns in exactly
      // this order. Swapping two columns of the same type would not fail and would fill the wrong
      // fields. The first three are read as plain Long, so a NULL in any of them fails the row
      // instead of giving None.
      get[Long](1) ~
      get[Long](2) ~
      get[Long](3) ~
      get[Option[DateTime]](4) ~
      get[Option[Long]](5) ~
      get[Option[String]](6) ~
      get[Option[String]](7) ~
      get[Option[String]](8) ~
      get[Option[String]](9) ~
      get[Option[Long]](10) ~
      get[Option[DateTime]](11) ~
      get[Option[String]](12) ~
      get[Option[DateTime]](13) ~
      get[Option[DateTime]](14) ~
      get[Option[Long]](15) ~
      get[Option[Long]](16) map {
      // Binding follows the getter order above, so each name here takes the value of the column at
      // the same position.
      case idInstallation ~ idCampaign ~ idVisit  ~ visitDate ~ campaignType ~ technicianLogin ~
        otherTechnicians ~ participants ~ comments ~ statusVisit ~ updateDate ~ updateLogin ~ startDate
        ~ endDate ~ eventId ~ idSurvey =>
        Visit(idInstallation, idCampaign, idVisit, visitDate, campaignType, technicianLogin, otherTechnicians,
          participants, comments, statusVisit, updateDate, updateLogin, startDate, endDate, eventId, idSurvey)
    }
  }

  /**
   * JSON keys follow the case class parameter names.
   */
  implicit val accessibilitesWrites: Format[Visit] = Jsonx.formatCaseClass[Visit]
}
