/*
 * Groups the fields of a campaign visit with optional collections of linked actions,
 * modifications, survey answers and dangers, and gives them a JSON format. A secondary constructor
 * builds the combined value from an existing Visit plus the four link sequences, and the companion
 * object's implicit format serializes it.
 */
package fr.belrabex.daeau.campaign.domain

import fr.belrabex.daeau.campaign.links.visit.action.VisitActionWithLinks
import fr.belrabex.daeau.campaign.model.Visit
import fr.belrabex.daeau.campaign.links.visit.modifications.VisitModification
import fr.belrabex.daeau.cms.domain.survey.answer.CmsAnswerWithLinks
import fr.belrabex.daeau.cms.domain.survey.danger.CmsDangerWithLinks
import org.joda.time
import org.joda.time.DateTime

/**
 * Only the three ids are required; every other field defaults to None, so a value can be built
 * from ids alone and filled in by name.
 */
case class VisitWithLinks(idInstallation: Long, idCampaign: Long, idVisit: Long, visitDate: Option[time.DateTime] = None,
                          campaignType: Option[Long] = None, technicianLogin: Option[String] = None, otherTechnicians: Option[String] = None,
                          participants: Option[String] = None, comments: Option[String] = None, statusVisit: Option[Long] = None,
                          updateDate: Option[DateTime] = None, updateLogin: Option[String] = None, startDate: Option[DateTime] = None,
                          endDate: Option[DateTime] =None, eventId: Option[Long] = None, idSurvey: Option[Long] = None,
                          link_actions: Option[Seq[VisitActionWithLinks]] = None, link_modifications: Option[Seq[VisitModification]] = None,
                          link_answers: Option[Seq[CmsAnswerWithLinks]] = None, link_dangers: Option[Seq[CmsDangerWithLinks]] = None) {
  def this(visit : Visit, link_actions : Option[Seq[VisitActionWithLinks]], link_modifications: Option[Seq[VisitModification]],
           link_answers: Option[Seq[CmsAnswerWithLinks]], link_dangers: Option[Seq[CmsDangerWithLinks]]) =
    // Arguments are passed by position, so reordering primary parameters of the same type, such as
    // startDate and endDate, would silently swap values.
    this(visit.idInstallation, visit.idCampaign, visit.idVisit, visit.visitDate, visit.campaignType, visit.technicianLogin,
      visit.otherTechnicians, visit.participants, visit.comments, visit.statusVisit, visit.updateDate, visit.updateLogin,
      visit.startDate, visit.endDate, visit.eventId, visit.idSurvey, link_actions, link_modifications, link_answers, link_dangers)
}

object VisitWithLinks {
  import ai.x.play.json.Jsonx
  /**
   * The macro derives both reading and writing from the primary constructor, so implicit formats
   * for every nested type, including Joda DateTime, must be in scope here.
   */
  implicit val accessibilitesWrites = Jsonx.formatCaseClass[VisitWithLinks]
}
