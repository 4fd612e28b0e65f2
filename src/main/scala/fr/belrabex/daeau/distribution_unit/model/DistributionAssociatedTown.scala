/*
 * A town tied to a distribution unit, read from a SQL row and converted to and from JSON.
 */
package fr.belrabex.daeau.distribution_unit.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Format

case class DistributionAssociatedTown(idStation : Option[Long], city: Option[String], member: Option[Boolean])

object DistributionAssociatedTown {
  implicit val format: Format[DistributionAssociatedTown] = Jsonx.formatCaseClass[DistributionAssociatedTown]
  /**
   * Columns are read by position, so the query must return station id, city and member flag as
   * columns one to three; NULL values become None.
   */
  implicit val parser: RowParser[DistributionAssociatedTown] = {
    get[Option[Long]](1) ~
      get[Option[String]](2) ~
      get[Option[Boolean]](3) map {
      case idStation ~ city ~ member =>
        DistributionAssociatedTown(idStation, city, member)
    }
  }
}
