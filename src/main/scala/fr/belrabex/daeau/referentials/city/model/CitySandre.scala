/*
 * Models a commune record with one required code and optional label, status, date and basin
 * fields, and supplies Play JSON conversion for single records and arrays.
 */
package fr.belrabex.daeau.referentials.city.model

import ai.x.play.json.Jsonx
import play.api.libs.json.{Format, Reads}

/**
 * Dates are kept as raw strings, not parsed.
 */
case class CitySandre(
                       CdCommune        : String,
                       LbCommune        : Option[String] = None,
                       StCommune        : Option[String] = None,
                       DateCreationCommune: Option[String] = None,
                       DateMajCommune        : Option[String] = None,
                       CdComiteBassin : Option[String] = None,
                       NumCircAdminBassin : Option[String] = None,
                       CdEuDistrict : Option[String] = None,
                       CdBassinDCE : Option[String] = None) {
}

object CitySandre {
  /**
   * Despite its name, this Format both reads and writes a single record.
   */
  implicit val writes: Format[CitySandre] = Jsonx.formatCaseClass[CitySandre]
  /**
   * Parses a JSON array by applying the single-record format to each element; the result fails if
   * any element fails.
   */
  implicit val reads: Reads[Seq[CitySandre]] = Reads.seq(writes)
}
