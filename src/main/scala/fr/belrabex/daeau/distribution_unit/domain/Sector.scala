/*
 * Holds a sector row read from SQL through an anorm parser and written as JSON, plus a reader that
 * takes an "id" string from JSON.
 */
package fr.belrabex.daeau.distribution_unit.domain

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx
import play.api.libs.json._

case class Sector(
  id : Long,
  name: String,
  comment: Option[String],
  x: Option[Double],
  y: Option[Double],
  typeprojection: Option[Double],
  administratorCode: Option[Long],
  managementMode: Option[Long])

object Sector {
  implicit val sectorWrites: Writes[Sector] = Jsonx.formatCaseClassUseDefaults[Sector]
  /**
   * A NULL in identifiant or libelle fails the row; the other columns map NULL to None.
   */
  val parser = get[Long]("identifiant") ~
    get[String]("libelle") ~
    get[Option[String]]("commentaire") ~
    get[Option[Double]]("x") ~
    get[Option[Double]]("y") ~
    get[Option[Double]]("typeprojection") ~
    get[Option[Long]]("codeGestionnaire") ~
    get[Option[Long]]("modeGestion") map {
    // Binding is by position, so codeGestionnaire lands in administratorCode.
    case id ~ name ~ comment ~ x ~ y ~ typeprojection ~ authorCode ~ managementMode =>
      Sector(id, name, comment, x, y, typeprojection, authorCode, managementMode)
  }

  /**
   * Reads "id" as a string, so a numeric JSON id fails.
   */
  val idRead: Reads[String] = (JsPath \ "id").read[String]
}
