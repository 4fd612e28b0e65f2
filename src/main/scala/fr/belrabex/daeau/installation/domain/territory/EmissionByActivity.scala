/*
 * Models one row of per-activity emission flows in kilograms per day, per company and per
 * employee. Rows come from SQL through the Anorm parser, and the JSON format reads and writes them
 * with Play. A separate Reads pulls an activity code and an optional category out of incoming
 * JSON.
 */
package fr.belrabex.daeau.installation.domain.territory

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class EmissionByActivity(dataSource: Option[String], categoryActivity: Option[String], parameterCode: Option[String],
                              name: Option[String], companyFlowKgDay: Option[Float], employeeFlowKgDay: Option[Float])

object EmissionByActivity {

  /**
   * The macro takes JSON keys from the Scala field names, so they differ from the SQL column names
   * used by the parser.
   */
  implicit val emissionByActivityFormat: Format[EmissionByActivity] = Jsonx.formatCaseClass[EmissionByActivity]

  val parser: RowParser[EmissionByActivity] = {
    // Every column is read as an Option, so a SQL NULL gives None instead of failing the row; the
    // query must expose these exact column names.
    get[Option[String]]("sourcedonnees") ~
      get[Option[String]]("categorieactivite") ~
      get[Option[String]]("codeparametre") ~
      get[Option[String]]("nom") ~
      get[Option[Float]]("fluxkgjourentreprise") ~
      get[Option[Float]]("fluxkgjouremploye") map {
      case dataSource ~ categoryActivity ~ parameterCode ~ name ~ companyFlowKgDay ~ employeeFlowKgDay=>
        EmissionByActivity(dataSource, categoryActivity, parameterCode, name, companyFlowKgDay, employeeFlowKgDay)
    }
  }

  /**
   * A missing activityCode makes the read fail, while an absent or null categoryActivity gives
   * None, e.g. {"activityCode":"A1"} reads as ("A1", None).
   */
  val codeCategActivityRead: Reads[(String, Option[String])] = (
    (JsPath \ "activityCode").read[String] and
    (JsPath \ "categoryActivity").readNullable[String]
    ).tupled
}
