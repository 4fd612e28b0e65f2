/*
 * Maps a database row of contributor columns into a record of optional fields, and serialises that
 * record to and from JSON.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

case class ContributorLight(
  id: Option[Int],
  siret: Option[String],
  name: Option[String],
  sandreCode: Option[String],
  jobExecutionId: Option[Long] = None,
  loginmaj: Option[String] = None,
  datemaj: Option[DateTime] = None
)

object ContributorLight {
  def parser = {
    // Every column is read as an Option, so a NULL value gives None rather than failing the row.
    get[Option[Int]]("codeintervenant") ~
      get[Option[String]]("siret") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("codesandre") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") map {
      // The pattern takes the results in the order the columns were chained.
      case id ~ siret ~ name ~ sandreCode ~ jobExecutionId ~ loginmaj ~ datemaj =>
        ContributorLight(id, siret, name, sandreCode, jobExecutionId, loginmaj, datemaj)
    }
  }

  /**
   * Format covers both reading and writing, with JSON keys taken from the field names.
   */
  implicit val writeContributorLight: Format[ContributorLight] = Jsonx.formatCaseClass[ContributorLight]
}
