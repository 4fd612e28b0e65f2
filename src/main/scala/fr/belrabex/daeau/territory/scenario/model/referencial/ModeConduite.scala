/*
 * Defines a referential record with an optional parent, read from SQL rows by an anorm parser and
 * converted to and from JSON.
 */
package fr.belrabex.daeau.territory.scenario.model.referencial

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class ModeConduite(id: Int,
                        parent: Option[Int] = None,
                        name: Option[String] = None)

object ModeConduite {
  def parser: RowParser[ModeConduite] = {
    // Column "tid" fills id and "libelle" fills name; SQL NULL in parent or libelle becomes None.
    SqlParser.get[Int]("tid") ~
      SqlParser.get[Option[Int]]("parent") ~
      SqlParser.get[Option[String]]("libelle") map {
      case id ~ parent ~ name => ModeConduite(id, parent, name)
    }
  }

  /**
   * Macro-derived JSON format that uses the case class field names.
   */
  implicit val rpcResultFormat: Format[ModeConduite] = Jsonx.formatCaseClass[ModeConduite]
}
