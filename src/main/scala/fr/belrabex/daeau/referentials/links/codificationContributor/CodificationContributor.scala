/*
 * Reads a contributor's codification record from a database row through an implicit Anorm row
 * parser, and converts it to and from JSON through an implicit Play format.
 */
package fr.belrabex.daeau.referentials.links.codificationContributor

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class CodificationContributor(
    idContributor: Long,
    startDate: Option[DateTime],
    endDate: Option[DateTime],
    codificationType: Option[Long],
    codification: Option[String])

object CodificationContributor {
  implicit val parser: RowParser[CodificationContributor] = {
    // Columns are read by 1-based position, so the query must select id, start date, end date,
    // type and codification in that order; only the id column may not be null.
    get[Long](1) ~
      get[Option[DateTime]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[Long]](4) ~
      get[Option[String]](5) map {
      case idContributor ~ startDate ~ endDate ~ codificationType ~ codification =>
        CodificationContributor(idContributor, startDate, endDate, codificationType, codification)
    }
  }

  /**
   * As a Format, this covers JSON reading as well as writing.
   */
  implicit val codificationContributorWrites: Format[CodificationContributor] = Jsonx.formatCaseClass[CodificationContributor]
}
