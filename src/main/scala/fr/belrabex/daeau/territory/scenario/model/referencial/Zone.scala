/*
 * Builds a zone from an SQL row, with an id from column zid and an optional name from libelle, and
 * converts it to and from JSON through the implicit Format.
 */
package fr.belrabex.daeau.territory.scenario.model.referencial

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx
import play.api.libs.json._

case class Zone(id: Int, name: Option[String] = None)

object Zone {
  implicit val rpcResultFormat: Format[Zone] = Jsonx.formatCaseClass[Zone]

  def parser = {
    // A NULL libelle gives a name of None instead of failing the row.
    get[Int]("zid") ~
      get[Option[String]]("libelle") map {

      case id ~ name => Zone(id, name)
    }
  }
}
