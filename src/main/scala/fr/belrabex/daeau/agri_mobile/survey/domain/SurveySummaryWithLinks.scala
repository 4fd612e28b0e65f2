/*
 * Pairs a survey's id, year and name with the ids of its linked exploitations, and gives that
 * pairing a Play JSON format.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.survey.model.SurveySummary
import play.api.libs.json.Format

case class SurveySummaryWithLinks(id: Option[Long] = None, year: Option[Int] = None, name: Option[String] = None,
                                  link_exploitations: Option[Seq[Long]] = None) {
  /**
   * The ids are always wrapped in Some, so an empty Seq gives Some(Nil), not None.
   */
  def this(survey: SurveySummary, idExploitations: Seq[Long]) = {
    this (survey.id, survey.year, survey.name, Some(idExploitations))
  }
}

object SurveySummaryWithLinks {
  /**
   * Being implicit in the companion, this format is found by Play JSON reads and writes without an
   * import.
   */
  implicit val accessibilitesWrites: Format[SurveySummaryWithLinks] = Jsonx.formatCaseClass[SurveySummaryWithLinks]
}
