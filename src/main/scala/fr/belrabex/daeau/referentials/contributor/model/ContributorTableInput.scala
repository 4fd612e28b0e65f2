/*
 * Holds a required user plus optional search, location, domain, status and preview-size fields,
 * with a Play JSON format so the whole record can be read from and written to JSON.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class ContributorTableInput(
  user: String,
  forceLoad: Option[Boolean],
  previewSize: Option[Int],
  searchValue: Option[String],
  city: Option[String],
  countryCode: Option[String],
  domain: Option[Long],
  status: Option[String]
)

object ContributorTableInput {
  /**
   * Being implicit in the companion, Json.toJson and validate for this type find the format
   * without an import.
   */
  implicit val format: Format[ContributorTableInput] = Jsonx.formatCaseClass[ContributorTableInput]
}
