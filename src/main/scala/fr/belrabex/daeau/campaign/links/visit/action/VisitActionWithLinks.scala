/*
 * Bundles the fields of one visit action with an optional list of attached VisitActionDoc
 * documents, and gives Play JSON an implicit Format for reading and writing it. The auxiliary
 * constructor builds the bundle from an existing VisitAction plus the document list.
 */
package fr.belrabex.daeau.campaign.links.visit.action

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.campaign.links.visit.action.doc.VisitActionDoc
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
  * Representation of a visit_action link in the application
  */
case class VisitActionWithLinks(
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
          equipmentType: Option[Long],
          link_documents: Option[Seq[VisitActionDoc]] = None) {

  /**
   * Takes the documents explicitly, since the None default applies only to the primary
   * constructor; pass None when a visit action has no documents.
   */
  def this(visitAction: VisitAction, link_documents: Option[Seq[VisitActionDoc]]) = {
    // Arguments follow the primary constructor's field order; several neighbours share type
    // Option[Long], so swapping two would still compile while mixing up the values.
    this(visitAction.idInstallation, visitAction.idCampaign, visitAction.idVisit, visitAction.responsible,
      visitAction.comment, visitAction.deadline, visitAction.idAction,
      visitAction.name, visitAction.localisation,
      visitAction.category, visitAction.risk, visitAction.correctionDate, visitAction.commentCorrection,
      visitAction.interventionType, visitAction.equipmentType, link_documents)
  }
}

/**
 * The implicit Format here is picked up wherever Play JSON serializes or parses this type.
 */
object VisitActionWithLinks {
  // Null fields are left out of the written JSON
  implicit val accessibilitesWrites: Format[VisitActionWithLinks] = Jsonx.formatCaseClass[VisitActionWithLinks]
}
