/*
 * Carries one sector row from a SQL result to JSON: the row parser builds the value and the
 * implicit format converts it to and from JSON.
 */
package fr.belrabex.daeau.distribution_unit.domain.output

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}

case class SectorOutput(distributionUnitId: Long,
                        id: Long,
                        name: String,
                        comment: Option[String])

object SectorOutput {
  implicit val sectorOuputFormat = Jsonx.formatCaseClass[SectorOutput]

  val parser: RowParser[SectorOutput] = {
      get[Long]("codeinstallation") ~
      get[Long]("codesecteur") ~
      get[String]("libelle") ~
      get[Option[String]]("commentaire") map {
      case distributionUnitId ~ id ~ name ~ comment =>
        SectorOutput(distributionUnitId, id, name, comment)
    }
  }
}
