/*
 * Holds one SIM type record whose fields are all optional, and converts it in three ways: from a
 * SQL row, to and from JSON, and from a JSON body that wraps the record with a user string.
 */
package fr.belrabex.daeau.materiel.domain.model.sim

import anorm.SqlParser._
import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class SimType (materielType: Option[Int],
                    name: Option[String],
                    provider: Option[Int],
                    comment: Option[String],
                    updateDate: Option[DateTime],
                    updateLogin: Option[String],
                    startDate: Option[DateTime],
                    endDate: Option[DateTime],
                    manufacturerId: Option[Int],
                    jobExecutionId: Option[Long])

object SimType {

  /**
   * Each column is read as an Option, so a SQL NULL yields None instead of a parse error.
   */
  val parser: RowParser[SimType] = {
    get[Option[Int]]("typesim") ~
      get[Option[String]]("libelle") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Long]]("jobexecutionid") map {
      // The pattern binds values by position, so its order must match the column chain above.
      case materielType ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~
        manufacturerId ~ jobExecutionId =>
        SimType(materielType, name, provider, comment, updateDate, updateLogin, startDate, endDate, manufacturerId,
          jobExecutionId)
    }
  }

  /**
   * Implicit JSON Reads and Writes for SimType, with field names as keys; inputRead relies on it
   * for "input".
   */
  implicit val format = Jsonx.formatCaseClass[SimType]

  /**
   * For example, {"user":"u1","input":{...}} yields ("u1", SimType(...)); the read fails if either
   * key is missing or "user" is not a string.
   */
  val inputRead: Reads[(String, SimType)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "input").read[SimType]
    ).tupled
}
