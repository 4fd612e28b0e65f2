/*
 * Holds a driving-mode parent as an id and an optional name, with an Anorm row parser for SQL
 * results and a Play JSON format for serialisation.
 */
package fr.belrabex.daeau.referentials.drivingMode.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.Format

case class ModesConduitesParents(id: Int,
                                 name: Option[String] = None)

object ModesConduitesParents {
  def parser: RowParser[ModesConduitesParents] = {
    // The name is read from the "libelle" column as Option[String], so a SQL NULL becomes None
    // instead of failing the row.
    get[Int]("id") ~
      get[Option[String]]("libelle") map {
      case id ~ name =>
        ModesConduitesParents(id, name)
    }
  }

  /**
   * Jsonx derives the JSON reads and writes from the case-class fields, so the JSON keys are id
   * and name.
   */
  implicit val formatModeConduite: Format[ModesConduitesParents] = Jsonx.formatCaseClass[ModesConduitesParents]
}
