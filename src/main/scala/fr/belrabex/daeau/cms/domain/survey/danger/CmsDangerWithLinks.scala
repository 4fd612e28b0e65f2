/*
 * Holds a danger record together with its linked documents as one JSON-serializable value, built
 * either field by field or from an existing CmsDanger plus a document list.
 */
package fr.belrabex.daeau.cms.domain.survey.danger

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

/**
 * Every field defaults to None, so callers may set any subset by name.
 */
case class CmsDangerWithLinks(idDanger: Option[Long] = None,
                              idSurvey: Option[Long] = None,
                              siteType: Option[Long] = None,
                              siteCode: Option[Long] = None,
                              lexiconType: Option[String] = None,
                              dangerousSituation: Option[Long] = None,
                              comment: Option[String] = None,
                              idVisit: Option[Long] = None,
                              idCampaign: Option[Long] = None,
                              idLinkedQuestion: Option[Long] = None,
                              idLinkedParagraph: Option[Long] = None,
                              definitionDate: Option[DateTime] = None,
                              resolutionDate: Option[DateTime] = None,
                              link_documents: Option[Seq[CmsDangerDoc]] = None) {
  /**
   * Copies all thirteen CmsDanger fields by position; most are Option[Long], so reordering either
   * class's fields would swap values without a compile error.
   */
  def this(danger: CmsDanger, link_documents: Option[Seq[CmsDangerDoc]]) =
    this(danger.idDanger, danger.idSurvey, danger.siteType, danger.siteCode, danger.lexiconType, danger.dangerousSituation, danger.comment, danger.idVisit, danger.idCampaign, danger.idLinkedQuestion, danger.idLinkedParagraph, danger.definitionDate, danger.resolutionDate, link_documents)
}

object CmsDangerWithLinks {
  /**
   * The macro derives a play-json Format covering all fourteen fields, including the nested
   * documents.
   */
  implicit val format = Jsonx.formatCaseClass[CmsDangerWithLinks]
}
