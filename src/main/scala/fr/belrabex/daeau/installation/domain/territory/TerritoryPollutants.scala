/*
 * Carries per-territory statistics (code, name, activity and institution counts), built from SQL
 * rows through the Anorm parser and converted to and from JSON through the derived format, plus a
 * standalone reader for an integer "id".
 */
package fr.belrabex.daeau.installation.domain.territory

import play.api.libs.json.{Format, Reads, __}
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get

case class TerritoryPollutants (
  code: Option[String],
  name: Option[String],
  nbActivities: Option[BigDecimal],
  nbInstitutions: Option[BigDecimal]
)
object TerritoryPollutants {
  implicit val territoryPollutantsFormat: Format[TerritoryPollutants] = Jsonx.formatCaseClass[TerritoryPollutants]

  val parser: RowParser[TerritoryPollutants] = {
    // Every column is read as an Option, so SQL NULLs become None instead of failing the row.
    get[Option[String]]("code") ~
      get[Option[String]]("nom") ~
      get[Option[BigDecimal]]("nbactivites") ~
      get[Option[BigDecimal]]("nbetablissements") map {
      case code ~ name ~ nbActivities ~ nbInstitutions =>
        TerritoryPollutants(code, name, nbActivities, nbInstitutions)
    }
  }

  /**
   * Fails with a JsError when "id" is absent or not an integer.
   */
  val idRead: Reads[Int] = (__ \ "id").read[Int]
}
