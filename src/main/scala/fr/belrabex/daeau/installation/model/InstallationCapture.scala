/*
 * Represents a station's capture data, with a JSON format derived from the case class and an Anorm
 * parser that maps the first seven result columns to its fields in declaration order.
 */
package fr.belrabex.daeau.installation.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import play.api.libs.json.Format

/**
 * Only idStation is required; a NULL in any other column parses to None.
 */
case class InstallationCapture(idStation: Long, prodSite: Option[Long], aacCode: Option[Long],
                               sampleOrigin: Option[String], qMoyJ: Option[Double], waterNature: Option[Int],
                               hydroEntityCode: Option[Int])

object InstallationCapture {
  implicit val format: Format[InstallationCapture] = Jsonx.formatCaseClass[InstallationCapture]

  // Columns are read by position
  implicit val parser: RowParser[InstallationCapture] = {
    // Anorm indexes start at 1, so the query must select idStation first and hydroEntityCode
    // seventh.
    get[Long](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[String]](4) ~
      get[Option[Double]](5) ~
      get[Option[Int]](6) ~
      get[Option[Int]](7) map {
      // The pattern takes the values in the same order the getters are chained.
      case idStation ~ prodSite ~ aacCode ~ sampleOrigin ~ qMoyJ ~ waterNature ~ hydroEntityCode =>
        new InstallationCapture(idStation, prodSite, aacCode, sampleOrigin, qMoyJ, waterNature, hydroEntityCode)
    }
  }
}
