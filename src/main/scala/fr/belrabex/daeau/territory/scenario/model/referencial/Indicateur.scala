/*
 * Reads an Indicateur from a database row's iid and libelle columns, and gives it a JSON format.
 */
package fr.belrabex.daeau.territory.scenario.model.referencial
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get

case class Indicateur(id: Int, name: Option[String] = None)

object Indicateur {
  def parser: RowParser[Indicateur] = {
    get[Int]("iid") ~
    get[Option[String]]("libelle") map {
      case id ~ name =>
        Indicateur(id, name)
    }
  }
  implicit val rpcResultFormat = Jsonx.formatCaseClass[Indicateur]
}
