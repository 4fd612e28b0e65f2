/*
 * Carries one piezometer's listing data between the database and JSON. The anorm parser reads
 * twelve named columns into the case class in field order, and the Play Format serializes it.
 * toStringLight renders the same fields as a single bracketed, comma-separated line.
 */
package fr.belrabex.daeau.piezometry.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import fr.belrabex.utils.StringUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PiezometerListSpecific(id: Int,
                          code: String,
                          name: Option[String],
                          x: Option[Double],
                          y: Option[Double],
                          projection: Option[Int],
                          townCode: Option[String],
                          creationDate: Option[DateTime],
                          closeDate: Option[DateTime],
                          nature: Option[Int],
                          jobExecutionId: Option[Int],
                          internalRef: Option[String]) {

  /**
   * Fields appear in constructor order. An absent numeric field prints as null, so id 5 with x =
   * None gives "[5,…,null,…]". Strings and dates go through the StringUtil helpers.
   */
  def toStringLight: String = "[" + Seq(
    id, stringify(code), stringify(name), x.getOrElse("null"),
    y.getOrElse("null"), projection.getOrElse("null"),
    stringify(townCode), stringifyDate(creationDate),
    stringifyDate(closeDate), nature.getOrElse("null"), jobExecutionId.getOrElse("null"),
    stringify(internalRef)
  ).mkString(",") + "]"

}

object PiezometerListSpecific {

  /**
   * JSON keys come from the case class field names, not from the SQL column names.
   */
  implicit val format: Format[PiezometerListSpecific] = Jsonx.formatCaseClass[PiezometerListSpecific]

  implicit val parser = {
      // Only codepiezometre and codebss are read as non-Option, so a NULL in either fails the row
      // parse. Every other column yields None.
      get[Int]("codepiezometre") ~
      get[String]("codebss") ~
      get[Option[String]]("nom") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Int]]("typeprojection") ~
      get[Option[String]]("codecommune") ~
      get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datefermeture") ~
      get[Option[Int]]("codenature") ~
      get[Option[Int]]("jobexecutionid") ~
      get[Option[String]]("internalRef") map {
      // The bindings must follow the get chain's order. Swapping two same-typed columns, such as x
      // and y, would still compile but mix up the values.
      case id ~ code ~ name ~ x ~ y ~ projection ~ townCode ~ creationDate ~ closeDate ~ nature ~ jobExecutionId ~ internalRef =>
        PiezometerListSpecific(
          id, code, name, x, y, projection,
          townCode, creationDate, closeDate, nature, jobExecutionId, internalRef)
    }
  }
}
