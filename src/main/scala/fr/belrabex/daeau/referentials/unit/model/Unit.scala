/*
 * Builds a record from a database row whose French-named columns map to English fields, and
 * converts it to and from JSON. Only the code is required; the other fields are optional.
 */
package fr.belrabex.daeau.referentials.unit.model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Reads}
import play.api.libs.functional.syntax._

/**
 * Inside this package and wherever imported, the name Unit means this class, not Scala's built-in
 * Unit.
 */
case class Unit(code : String,
             name : Option[String],
             symbol : Option[String],
             status : Option[String],
             creationDate : Option[DateTime],
             updateDate : Option[DateTime],
             author : Option[String],
             comment : Option[String],
             internationalName : Option[String],
             active : Option[String],
             internalCode : Option[String],
            jobExecutionID : Option[Long] = None)

object Unit {
  /**
   * Each column is read by name, and a missing column fails the row. A NULL code fails the row,
   * while a NULL in any optional column gives None.
   */
  def parser: RowParser[Unit] = {
    get[String]("code") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("symbole") ~
      get[Option[String]]("statut") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datemodification") ~
      get[Option[String]]("auteur") ~
      get[Option[String]]("commentaires") ~
      get[Option[String]]("nominternational") ~
      get[Option[String]]("actif") ~
      get[Option[String]]("codesinternes")  ~
      get[Option[Long]]("job_execution_id") map {
      // The pattern must list the values in the same order as the chain above.
      case code ~ name ~ symbol ~ status ~ creationDate ~ updateDate ~ author ~ comment ~
        internationalName ~ active ~ internalCode ~ jobExecutionID =>
        Unit(code, name, symbol, status, creationDate, updateDate, author, comment, internationalName,
          active, internalCode, jobExecutionID)
    }
  }

  /**
   * Implicit, so it also serves the list reader below.
   */
  implicit val unitFormat = Jsonx.formatCaseClass[Unit]
  val unitReads: Reads[Seq[Unit]] = Reads.seq[Unit](unitFormat)
  val codeRead: Reads[String] = (JsPath \ "code").read[String]
  /**
   * Fails unless both code and replaceCode are present as strings.
   */
  val replaceCodeRead : Reads[(String, String)] =
    ((JsPath \ "code").read[String] ~ (JsPath \ "replaceCode").read[String]).tupled

}
