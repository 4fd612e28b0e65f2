/*
 * Turns database rows into EvtAction values with an Anorm row parser and converts them to and from
 * JSON with a Jsonx-generated format, while a separate Reads pulls only the intervention id out of
 * a JSON object.
 */
package fr.belrabex.daeau.evenements.evtAction.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Action recorded on an intervention, read from the database and exchanged as JSON
 */
case class EvtAction (
                       codepiezometre: Int,
                       numero: Int,
                       idintervention: Int,
                       codediagnostic:Option[Int],
                       codesolution:Option[Int],
                       valeur:Option[Double],
                       idmateriel: Option[Int],
                       jobExecutionId: Option[Long],
                       datemaj: Option[DateTime],
                       loginmaj: Option[String]
                     )

object EvtAction {
  /**
   * Columns are read in the case class field order; nullable columns are typed as Option, so a SQL
   * NULL gives None instead of a parse error.
   */
  val parser: RowParser[EvtAction] = {
    get[Int]("codepiezometre") ~
      get[Int]("numero") ~
      get[Int]("idintervention") ~
      get[Option[Int]]("codediagnostic") ~
      get[Option[Int]]("codesolution") ~
      get[Option[Double]]("valeur") ~
      get[Option[Int]]("idmateriel") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj")
  } map {
    // The ~ pattern unpacks the chained results left to right, so its order must match the parser
    // above.
    case codepiezometre ~ numero ~ idintervention ~ codediagnostic ~ codesolution ~ valeur ~ idmateriel ~
      jobExecutionId ~ datemaj ~ loginmaj =>
      EvtAction(codepiezometre, numero, idintervention, codediagnostic, codesolution, valeur, idmateriel, jobExecutionId,
        datemaj, loginmaj)
  }

  /**
   * JSON keys follow the Scala field names, so JSON uses jobExecutionId while SQL uses
   * jobexecutionid.
   */
  implicit val evtInterventionsFormat = Jsonx.formatCaseClass[EvtAction]
  /**
   * For {"idintervention": 12} this yields 12; a missing or non-integer key gives a JsError.
   */
  val evtIntervenionsRead: Reads[Int] = ((JsPath \ "idintervention").read[Int])
}
