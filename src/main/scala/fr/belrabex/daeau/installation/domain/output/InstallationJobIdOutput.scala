/*
 * Turns a database row holding an installation code, identifier, update date and job execution id
 * into an immutable record through an Anorm row parser.
 */
package fr.belrabex.daeau.installation.domain.output

import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime

case class InstallationJobIdOutput(id: Int,
                                   code: Option[String],
                                   updateDate: Option[DateTime],
                                   jobExecutionId: Option[Int])

object InstallationJobIdOutput {
  val parser: RowParser[InstallationJobIdOutput] = {
    // Only codeinstallation must be non-null; the other three columns read SQL NULL as None.
    get[Int]("codeinstallation") ~
      get[Option[String]]("identifiant") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[Int]]("jobexecutionid") map {
      case id~code~updateDate~jobExecutionId =>
        InstallationJobIdOutput(id, code, updateDate, jobExecutionId)
    }
  }
}
