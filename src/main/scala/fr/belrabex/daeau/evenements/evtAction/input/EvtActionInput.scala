/*
 * Models one action record tied to a piezometer, readable from JSON through a generated Format and
 * from an SQL row through an Anorm parser, while a separate Reads extracts only an intervention id
 * from JSON.
 */
package fr.belrabex.daeau.evenements.evtAction.input

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{Format, JsPath, Reads}

case class EvtActionInput(codepiezometre: Int,
                          eventCode: Option[Int],
                          codediagnostic: Option[Int],
                          codesolution: Option[Int],
                          valeur: Option[Double],
                          idmateriel: Option[Int],
                          jobExecutionId: Option[Long],
                          loginmaj: Option[String],
                          datemaj: Option[DateTime]
                         )

object EvtActionInput {

  implicit val evtActionInputFormat: Format[EvtActionInput] = Jsonx.formatCaseClass[EvtActionInput]

  val parser: RowParser[EvtActionInput] = {
    // Only codepiezometre is required, so a null there fails the row, while the other eight
    // columns turn nulls into None; the event code is read from column numero.
    get[Int]("codepiezometre") ~
      get[Option[Int]]("numero") ~
      get[Option[Int]]("codediagnostic") ~
      get[Option[Int]]("codesolution") ~
      get[Option[Double]]("valeur") ~
      get[Option[Int]]("idmateriel") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") map {
      case codepiezometre ~ eventCode ~ codediagnostic ~ codesolution ~ valeur ~ idmateriel ~ jobExecutionId ~ loginmaj ~ datemaj =>
        EvtActionInput(codepiezometre, eventCode, codediagnostic, codesolution, valeur, idmateriel, jobExecutionId, loginmaj, datemaj)
    }
  }

  /**
   * Reads only the integer at idintervention and ignores other fields; a missing or non-integer
   * value yields a JsError.
   */
  val evtActionInputRead: Reads[Int] = (JsPath \ "idintervention").read[Int]
}
