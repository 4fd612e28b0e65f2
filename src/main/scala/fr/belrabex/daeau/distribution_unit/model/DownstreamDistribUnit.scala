/*
 * Models a station linked to an optional downstream station and level, with a JSON format and an
 * Anorm row parser that builds one instance from each SQL result row.
 */
package fr.belrabex.daeau.distribution_unit.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

case class DownstreamDistribUnit(idStation: Long, downstreamIdStation: Option[Long],
                              downstreamLevel: Option[Int])

object DownstreamDistribUnit {
  implicit val format: Format[DownstreamDistribUnit] = Jsonx.formatCaseClass[DownstreamDistribUnit]

  // Columns are read by position (1-based), not by name
  implicit val parser: RowParser[DownstreamDistribUnit] = {
      // The first column must be non-null, while SQL NULL in the second or third column becomes
      // None.
      get[Long](1) ~
      get[Option[Long]](2) ~
      get[Option[Int]](3) map {
      case idStation ~ downstreamIdStation ~ downstreamLevel =>
        DownstreamDistribUnit(idStation, downstreamIdStation, downstreamLevel)
    }
  }
}
