/*
 * Holds the filter criteria of an analysis search and derives the Play JSON format that reads and
 * writes them.
 */
package fr.belrabex.daeau.quality.domain.input

import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import play.api.libs.json.Format
import play.api.libs.functional.syntax._

/**
 * Every field has a default, so a caller can build an instance with only the criteria it sets;
 * unset criteria are None, user falls back to "DEFAULT" and stations to an empty list.
 */
case class SearchAnalysisInput(filter: Option[String] = None, researchType: Option[Int] = None, support: Option[String] = None,
                               selection: Option[String] = None, selectionResults: Option[Seq[String]] = None,
                               parameter: Option[String] = None, parameters: Option[Seq[String]] = None, threshold: Option[Int] = None, unit: Option[String] = None,
                               method: Option[String] = None, producer: Option[Int] = None, laboratory: Option[Int] = None,
                               quantificationControl: Option[Boolean] = None, contributor: Option[Int] = None,
                               network: Option[String] = None, status: Option[String] = None, qualification: Option[String] = None,
                               startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                               user: String = "DEFAULT", point: Option[String] = None, groupCode: Option[Int] = None,
                               stations: Seq[Int] = Seq[Int](), lightMode: Option[Boolean] = None)

object SearchAnalysisInput {
  /**
   * Though named reads, this Format also writes JSON; Jsonx derives it for the class's 24 fields,
   * more than Play's standard case-class macro allows.
   */
  implicit val reads: Format[SearchAnalysisInput] = Jsonx.formatCaseClass[SearchAnalysisInput]
}
