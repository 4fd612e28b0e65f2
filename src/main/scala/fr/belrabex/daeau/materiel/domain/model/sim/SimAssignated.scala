/*
 * Models a SIM card record, with its line, provider, site and activation and situation dates, and
 * converts it to and from JSON and from a database row. Every field is optional, so a row with
 * NULL columns still yields a value. The row parser maps the French column names onto the English
 * fields by position.
 */
package fr.belrabex.daeau.materiel.domain.model.sim

import org.joda.time.DateTime
import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import play.api.libs.json._

/**
 * Field order matters, because the parser below builds the instance positionally from seventeen
 * values.
 */
case class SimAssignated(
  id                     : Option[Int],
  serialNumber           : Option[String],
  comment                : Option[String],
  simType                : Option[Int],
  enableDate             : Option[DateTime],
  disableDate            : Option[DateTime],
  explanationDisable     : Option[String],
  callNumber             : Option[String],
  providerId             : Option[Int],
  updateDate             : Option[DateTime],
  updateLogin            : Option[String],
  loginReferent          : Option[String],
  administrator          : Option[Int],
  purchaseDate           : Option[DateTime],
  siteCode               : Option[Int],
  situationDate          : Option[DateTime],
  situationEndDate       : Option[DateTime]
)

object SimAssignated {
  /**
   * The macro-derived format takes its JSON keys from these Scala field names, such as
   * serialNumber, not from the database columns.
   */
  implicit val simAssignatedFormat: Format[SimAssignated] = Jsonx.formatCaseClass[SimAssignated]
  val parser: RowParser[SimAssignated] = {
    // Each column is read as an Option, so an SQL NULL gives None rather than a parse error.
    get[Option[Int]]("idsim") ~
      get[Option[String]]("code") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("typesim") ~
      get[Option[DateTime]]("dateactivation") ~
      get[Option[DateTime]]("datedesactivation") ~
      get[Option[String]]("causedesactivation") ~
      get[Option[String]]("noligne") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("loginreferent") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[DateTime]]("dateachat") ~
      get[Option[Int]]("codesite") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") map {
      // Binder names here are local only. The place in the chain links a column to a field: the
      // thirteenth column, codegestionnaire, fills administrator.
      case id ~ code ~ comment ~ typeSim ~ dateActivation ~ dateDesactivation ~ causeDesactivation ~
        numberLine ~ idProvider ~ dateMaj ~ loginMaj ~ loginReferent ~ codeAssignated ~ dateAchat ~ codeSite ~
      dateSituation ~ dateFinSituation =>
        SimAssignated(
          id, code, comment, typeSim, dateActivation, dateDesactivation, causeDesactivation, numberLine,
          idProvider, dateMaj, loginMaj, loginReferent, codeAssignated, dateAchat, codeSite, dateSituation, dateFinSituation
        )
    }
  }
}
