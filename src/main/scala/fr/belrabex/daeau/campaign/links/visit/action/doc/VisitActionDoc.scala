/*
 * Holds a document linked to a visit action, keyed by installation, campaign, visit and action
 * ids, with an Anorm row parser that builds it from query rows and a JSON format for it.
 */
package fr.belrabex.daeau.campaign.links.visit.action.doc

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx

case class VisitActionDoc(idInstallation: Long,
                          idCampaign: Long,
                          idVisit: Long,
                          idAction: Long,
                          docName: Option[String],
                          description: Option[String])

object VisitActionDoc {
  // Columns are read by position
  implicit val parser: RowParser[VisitActionDoc] = {
    // Positions are 1-based and follow constructor order, so the query must select exactly this
    // column order.
    get[Long](1) ~
      get[Long](2) ~
      get[Long](3) ~
      get[Long](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) map {
      case idInstallation ~ idCampaign ~ idVisit ~ idAction ~ docName ~ description =>
        VisitActionDoc(idInstallation, idCampaign, idVisit, idAction, docName, description)
    }
  }
  /**
   * Jsonx.formatCaseClass derives both reading and writing.
   */
  implicit val accessibilitesWrites = Jsonx.formatCaseClass[VisitActionDoc]
}
