/*
 * Turns a SQL result row into a flat installation record with an Anorm row parser, and serializes
 * that record to JSON with a Jsonx-derived Format. The parser reads eleven columns in a fixed
 * order and maps them onto the constructor, while toStringLight gives a bracketed, comma-joined
 * text form of every field.
 */
package fr.belrabex.daeau.installation.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import fr.belrabex.utils.StringUtil
import play.api.libs.json.Format

case class InstallationListSpecific(id: Long,
                                    code: Option[String],
                                    name: Option[String],
                                    typeInstallation: Option[Int],
                                    x: Option[Double],
                                    y: Option[Double],
                                    projection: Option[Double],
                                    townCode: Option[String],
                                    dataOrigin: Option[String],
                                    operatorId: Option[Int],
                                    administratorId: Option[Int]) {
  /**
   * Numeric Options print their value or the text null, so typeInstallation Some(2) prints 2 and
   * None prints null; string fields go through StringUtil.stringify instead.
   */
  def toStringLight: String =
    "[" + Seq(
      id, StringUtil.stringify(code),
      StringUtil.stringify(name),
      typeInstallation.getOrElse("null"),
      x.getOrElse("null"),
      y.getOrElse("null"),
      projection.getOrElse("null"),
      StringUtil.stringify(townCode),
      StringUtil.stringify(dataOrigin),
      operatorId.getOrElse("null"),
      administratorId.getOrElse("null")).mkString(",") + "]"
}

object InstallationListSpecific {

  /**
   * The pattern below binds values by their position in this chain, so moving a column line
   * changes which field it fills.
   */
  implicit val parser =
    get[Long]("codeinstallation") ~
    get[Option[String]]("identifiant") ~
    get[Option[String]]("nom") ~
    get[Option[Int]]("typeinstallation") ~
    get[Option[Double]]("x") ~
    get[Option[Double]]("y") ~
    get[Option[Double]]("typeprojection") ~
    get[Option[String]]("codecommune") ~
    get[Option[String]]("originedonnees") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[Int]]("codeexploitant") map {

      // codegestionnaire is bound here as administratorId and codeexploitant as operatorId; the
      // constructor call then passes operatorId before administratorId to match the case class
      // order.
      case id ~ code ~ name ~ typeInstallation ~ x ~ y ~ projection ~ townCode ~ dataOrigin ~ administratorId ~ operatorId =>
        InstallationListSpecific(id, code, name, typeInstallation, x, y, projection, townCode, dataOrigin, operatorId, administratorId)
    }

  /**
   * The JSON keys are the case class field names, such as townCode, not the SQL column names used
   * by the parser.
   */
  implicit val format: Format[InstallationListSpecific] = Jsonx.formatCaseClass[InstallationListSpecific]
}
