/*
 * Turns one database row of named, possibly null columns into an EntityWithLocation and writes it
 * out as JSON. Each column is read by name as an Option, so a SQL null becomes None instead of
 * failing.
 */
package fr.belrabex.daeau.installation.model.pgsse

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Writes

case class EntityWithLocation(name: Option[String], intValue: Option[Int],
                              code: Option[String], siret: Option[String], x: Option[Double],
                              y: Option[Double], projection: Option[Double], townCode: Option[String],
                              siteType: Option[Long], siteCode: Option[Long], hasDiagnostic: Option[Boolean])

object EntityWithLocation {
  /**
   * The implicit is typed as Writes, so this value can be rendered as JSON but not read back
   * through it.
   */
  implicit val format: Writes[EntityWithLocation] = Jsonx.formatCaseClass[EntityWithLocation]

  val parser: RowParser[EntityWithLocation] = {
    // Columns are matched by alias, so the query must return all eleven names, such as nom and
    // typeprojection. A missing column makes parsing fail rather than give None.
    SqlParser.get[Option[String]]("nom") ~
    SqlParser.get[Option[Int]]("intvalue") ~
    SqlParser.get[Option[String]]("code") ~
    SqlParser.get[Option[String]]("siret") ~
    SqlParser.get[Option[Double]]("x") ~
    SqlParser.get[Option[Double]]("y") ~
    SqlParser.get[Option[Double]]("typeprojection") ~
    SqlParser.get[Option[String]]("codecommune") ~
    SqlParser.get[Option[Long]]("typesite") ~
    SqlParser.get[Option[Long]]("codesite") ~
    SqlParser.get[Option[Boolean]]("presencediagnostic") map {
      // The ~ pattern binds values in the same left-to-right order as the getters. Reordering only
      // one side would silently swap same-typed fields such as x and y.
      case name ~ intValue ~ code ~ siret ~ x ~ y ~ projection ~ townCode ~ siteType ~ siteCode ~ hasDiagnostic =>
        EntityWithLocation(name, intValue, code, siret, x, y, projection, townCode, siteType, siteCode, hasDiagnostic)
    }
  }
}
