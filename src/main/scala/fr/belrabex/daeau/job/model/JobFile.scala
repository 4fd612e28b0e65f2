/*
 * Models one file handled within a job execution, converting it to and from JSON and building it
 * from a database row by column position.
 */
package fr.belrabex.daeau.job.model

import anorm._
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json.Format
import ai.x.play.json.Jsonx

case class JobFile (jobId: Long, jobExecutionId: Long, fileName: String, status: Int,
                    startDate: Option[DateTime] = None)
object JobFile {
  implicit val format: Format[JobFile] = Jsonx.formatCaseClass[JobFile]
  // columns are read by position, in field order
  val parser: RowParser[JobFile] = {
    get[Long](1) ~
      get[Long](2) ~
      get[String](3) ~
      get[Int](4) ~
      get[Option[DateTime]](5) map {
      case (jobId ~ jobExecutionId ~  fileName ~ status ~ startDate) =>
        JobFile(jobId, jobExecutionId, fileName, status, startDate)
    }
  }
}
