/*
 * Holds one "various materiel" type record of fourteen optional fields. It is built from SQL rows
 * by an Anorm parser that reads columns by name, and it is converted to and from JSON by a
 * Jsonx-generated format. inputRead reuses that format to read a request body that pairs a user
 * with the record.
 */
package fr.belrabex.daeau.materiel.domain.model.variousMateriel

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json.{Reads, __}
import play.api.libs.functional.syntax._

case class VariousMaterielType (
  materielType: Option[Int],
  name: Option[String],
  provider: Option[Int],
  comment: Option[String],
  updateDate: Option[DateTime],
  updateLogin: Option[String],
  startDate: Option[DateTime],
  endDate: Option[DateTime],
  manufacturerId: Option[Int],
  warrantyTime: Option[Int],
  category: Option[Long],
  jobExecutionId: Option[Int],
  refSandre: Option[String],
  sandreCode: Option[Long]) {
}

object VariousMaterielType {
  val parser: RowParser[VariousMaterielType] = {
    // Each column is read as an Option, so a SQL NULL becomes None instead of failing the row.
    get[Option[Int]]("typedivers") ~
      get[Option[String]]("libelle") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Int]]("dureegarantie") ~
      get[Option[Long]]("categorie") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[String]]("referentiel") ~
      get[Option[Long]]("codesandre") map {
      // The bindings follow the order of the column chain, so swapping two columns of the same
      // type would still compile but fill the wrong fields.
      case materielType ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ manufacturerId ~
        warrantyTime ~ category ~ jobExecutionId ~ refSandre ~ sandreCode =>
        VariousMaterielType(materielType, name, provider, comment, updateDate, updateLogin, startDate, endDate,
          manufacturerId, warrantyTime, category, jobExecutionId, refSandre, sandreCode)
    }
  }

  /**
   * JSON keys are the Scala field names, such as materielType, not the column names. This must
   * stay above inputRead, which needs the implicit already initialised.
   */
  implicit val format = Jsonx.formatCaseClass[VariousMaterielType]
  /**
   * For example, {"user":"a","input":{...}} gives ("a", record), and the read fails if either key
   * is missing.
   */
  val inputRead: Reads[(String, VariousMaterielType)] =
    ((__ \ "user").read[String] and (__ \ "input").read[VariousMaterielType]).tupled
}
