/*
 * Holds a reduced installation record that is built either from a database row through an Anorm
 * parser or from a full Installation, and is read and written as JSON through a generated format.
 */
package fr.belrabex.daeau.installation.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import fr.belrabex.utils.StringUtil

case class InstallationLight(id: Long, code: Option[String], name: Option[String], typeInstallation: Option[Int],
                             x: Option[Double], y: Option[Double], projection: Option[Double], townCode: Option[String]) {
  /**
   * Absent numeric fields print as the literal null, so an id of 5 with only x set to 1.0 gives
   * "[5,…,null,1.0,null,null,…]", with string fields rendered by StringUtil.stringify.
   */
  def toStringLight: String = {
    "[" +
      Seq(id, StringUtil.stringify(code), StringUtil.stringify(name), typeInstallation.getOrElse("null"),
        x.getOrElse("null"), y.getOrElse("null"), projection.getOrElse("null"), StringUtil.stringify(townCode)
      ).mkString(",") +
      "]"
  }
}

object InstallationLight {
  implicit val format = Jsonx.formatCaseClass[InstallationLight]

  implicit val parser: RowParser[InstallationLight] = {
    // Column names differ from field names; projection comes from typeprojection, and
    // codeinstallation must be non-null because it is read as a plain Long.
    get[Long]("codeinstallation") ~
    get[Option[String]]("identifiant") ~
    get[Option[String]]("nom") ~
    get[Option[Int]]("typeinstallation") ~
    get[Option[Double]]("x") ~
    get[Option[Double]]("y") ~
    get[Option[Double]]("typeprojection") ~
    get[Option[String]]("codecommune") map {
      case id ~ code ~ name ~ typeInstallation ~ x ~ y ~ projection ~ townCode  =>
        InstallationLight(id, code, name, typeInstallation, x, y, projection, townCode)
    }
  }

  def fromInstallation(p: Installation): InstallationLight = {
    InstallationLight(p.id, p.code, p.name,
      p.installationType, p.x, p.y, p.projection, p.townCode)
  }
}
