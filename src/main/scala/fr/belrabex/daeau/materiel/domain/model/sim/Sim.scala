/*
 * Models a SIM card record and builds it three ways: copied from a SimInput with a caller-supplied
 * id, converted to and from JSON through a Jsonx-derived format, or read from a database row by an
 * Anorm parser that maps French column names onto the fields. Three further Reads extract an id, a
 * user and a nested SimInput from a JSON body.
 */
package fr.belrabex.daeau.materiel.domain.model.sim

import ai.x.play.json.Jsonx
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.SimInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Every field but id is an Option, so a null column decodes to None instead of failing the row
 * parser.
 */
case class Sim(id: Int,
               serialNumber: Option[String],
               comment: Option[String],
               simType: Option[Int],
               enableDate: Option[DateTime],
               disableDate: Option[DateTime],
               explanationDisable: Option[String],
               callNumber: Option[String],
               providerId: Option[Int],
               updateDate: Option[DateTime],
               updateLogin: Option[String],
               loginReferent: Option[String],
               administrator: Option[Int],
               purchaseDate: Option[DateTime],
               networkCode: Option[Int])

object Sim {
  /**
   * The id comes from the argument, not from simInput; the other fourteen fields are copied over
   * unchanged.
   */
  def toSim(id: Int, simInput: SimInput) = {
    Sim(
      id,
      simInput.serialNumber,
      simInput.comment,
      simInput.simType,
      simInput.enableDate,
      simInput.disableDate,
      simInput.explanationDisable,
      simInput.callNumber,
      simInput.providerId,
      simInput.updateDate,
      simInput.updateLogin,
      simInput.loginReferent,
      simInput.administrator,
      simInput.purchaseDate,
      simInput.networkCode
    )
  }

  /**
   * Implicit Format derived from the case class fields, so the JSON keys are the Scala field
   * names, not the column names.
   */
  implicit val simFormat = Jsonx.formatCaseClass[Sim]

  val simRead: Reads[Int] = (JsPath \ "id").read[Int]
  val simUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled
  /**
   * For a body like {"id": 3, "user": "u", "sim": {...}} this yields (3, "u", the SimInput); any
   * missing key gives a JsError.
   */
  val simInputRead: Reads[(Int, String, SimInput)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String] and (JsPath \ "sim").read[SimInput]).tupled

  val parser: RowParser[Sim] = {
    SqlParser.get[Int]("idsim") ~
      SqlParser.get[Option[String]]("code") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[Int]]("typesim") ~
      SqlParser.get[Option[DateTime]]("dateactivation") ~
      SqlParser.get[Option[DateTime]]("datedesactivation") ~
      SqlParser.get[Option[String]]("causedesactivation") ~
      SqlParser.get[Option[String]]("noligne") ~
      SqlParser.get[Option[Int]]("codefournisseur") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[String]]("loginreferent") ~
      SqlParser.get[Option[Int]]("codegestionnaire") ~
      SqlParser.get[Option[DateTime]]("dateachat") ~
      SqlParser.get[Option[Int]]("codereseau") map {
      // The ~ pattern must follow the column order above, since same-typed neighbours swapped here
      // would bind silently to the wrong fields.
      case
        id ~ serialNumber ~ comment ~ simType ~ enableDate ~ disableDate ~ explanationDisable ~
        callNumber ~ providerId ~ updateDate ~ updateLogin ~ loginReferent ~ administrator ~ purchaseDate ~ networkCode =>
        Sim(id, serialNumber, comment, simType, enableDate, disableDate, explanationDisable, callNumber,
          providerId, updateDate, updateLogin, loginReferent, administrator, purchaseDate, networkCode)
    }
  }
}
