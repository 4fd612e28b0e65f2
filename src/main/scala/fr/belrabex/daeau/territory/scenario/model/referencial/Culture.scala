/*
 * Builds a Culture from a database row's cid and libelle columns and supplies its JSON format.
 */
package fr.belrabex.daeau.territory.scenario.model.referencial

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Format

case class Culture(id: Int, name: Option[String] = None)

object Culture {
  def parser = {
    get[Int]("cid") ~
      get[Option[String]]("libelle") map {
      case id ~ name  =>
        Culture(id = id, name = name)
    }
  }

  implicit val rpcResultFormat: Format[Culture] = Jsonx.formatCaseClass[Culture]
}
