/*
 * Holds one territory activity row with all-optional fields, plus a Play JSON format for it, an
 * Anorm parser that builds it from SQL columns, and a reader for an integer id.
 */
package fr.belrabex.daeau.installation.domain.territory

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
 * Territory activity object
 *
 */

case class TerritoryActivity(section: Option[String],
                             sectionName: Option[String],
                             activityCode: Option[String],
                             activity: Option[String],
                             numberInstitutions: Option[Long]
                            )

object TerritoryActivity {
  implicit val territoryActivitieFormat: Format[TerritoryActivity] = Jsonx.formatCaseClass[TerritoryActivity]
  /**
   * Each column is read as Option, so a SQL NULL gives None rather than a parse failure.
   */
  val parser : RowParser[TerritoryActivity] = {
    get[Option[String]]("section") ~
      get[Option[String]]("nom_section") ~
      get[Option[String]]("codeactivite") ~
      get[Option[String]]("activite") ~
      get[Option[Long]]("nb_etablissements") map {
      case section ~ sectionName ~ activityCode ~ activity ~ numberInstitutions =>
        TerritoryActivity(section, sectionName, activityCode, activity, numberInstitutions)
    }
  }

  /**
   * Reads the integer under key id; a missing key or non-integer value gives a JsError.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

}
