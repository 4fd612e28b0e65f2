package fr.belrabex.daeau.campaign.links.visit.action

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

/**
  * VisitAction Model
  * @param idInstallation : Id of the installation
  * @param idCampaign : Id of the campaign
  * @param idVisit : Id the visit
  * @param responsible : Responsible of the visit
  * @param comment : Comment of the visit
  * @param deadline : Deadline for correction
  * @param idAction : Id of the action
  * @param name : Action name
  * @param localisation : Action localisation
  * @param category : Action category
  * @param risk : risk type of the action
  * @param correctionDate : Date of the correction
  * @param commentCorrection : comment of the correction
  * @param interventionType : kind of intervention of the action
  * @param equipmentType : type of equipment in the action
  *
  */
case class VisitAction(
                        idInstallation: Long,
                        idCampaign: Long,
                        idVisit: Long,
                        responsible: Option[Long],
                        comment: Option[String],
                        deadline: Option[Int],
                        idAction: Option[Long],
                        name: Option[String],
                        localisation: Option[Long],
                        category: Option[Long],
                        risk: Option[Long],
                        correctionDate: Option[DateTime],
                        commentCorrection: Option[String],
                        interventionType: Option[Long],
                        equipmentType: Option[Long]
                      )

object VisitAction {

  // Columns are read by position, in the order of the case class fields
  implicit val parser = {
      // Anorm column indexes start at 1. The first three columns are read as plain Long, so a NULL
      // there fails the row parse. The other columns map NULL to None. A query selecting columns
      // in a different order shifts values silently or fails on a type mismatch.
      get[Long](1) ~
      get[Long](2) ~
      get[Long](3) ~
      get[Option[Long]](4) ~
      get[Option[String]](5) ~
      get[Option[Int]](6) ~
      get[Option[Long]](7) ~
      get[Option[String]](8) ~
      get[Option[Long]](9) ~
      get[Option[Long]](10) ~
      get[Option[Long]](11) ~
      get[Option[DateTime]](12) ~
      get[Option[String]](13) ~
      get[Option[Long]](14) ~
      get[Option[Long]](15) map {
      // Values are bound by position, not by name, so the pattern order must match the order of
      // the constructor arguments.
      case id_installation ~id_campaign ~ id_visit ~ responsible ~ comment ~ deadline ~ id_action ~ name ~
        localisation ~ category ~ risk ~ correctionDate ~ commentCorrection ~ intereventionType ~ equipmentType
      => VisitAction(id_installation, id_campaign, id_visit, responsible, comment, deadline, id_action,
      name,localisation, category, risk, correctionDate, commentCorrection, intereventionType, equipmentType
      )}}

  /**
   * JSON keys are taken from the case class field names, so renaming a field changes the JSON
   * format.
   */
  implicit val accessibilitesWrites: Format[VisitAction] = Jsonx.formatCaseClass[VisitAction]

}
