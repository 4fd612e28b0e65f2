package fr.belrabex.daeau.job.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
  * Log entry of a job execution
  * @param jobId id of the job
  * @param jobExecutionId id of the job execution
  * @param date job execution date
  * @param comment log comment
  * @param status job status
  * @param station the station
  * @param file file name
  */
case class JobLogFull(jobId : Int,
                      jobExecutionId: Long,
                      date: DateTime,
                      comment : Option[String],
                      status: Option[String],
                      station : Option[String],
                      file: Option[String])

object JobLogFull {
  // columns are read by position
  implicit val parser: RowParser[JobLogFull] = {
    // Anorm positions start at 1, so the query must select these seven columns in this order;
    // swapped string columns would parse without error.
    get[Int](1) ~
      get[Long](2) ~
      get[DateTime](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[String]](7) map {
      case jobId ~ jobExecutionId ~ date ~ comment ~ status ~ station ~ file =>
        JobLogFull(jobId, jobExecutionId, date, comment, status, station, file)
    }
  }
  implicit val format: Format[JobLogFull] = Jsonx.formatCaseClass[JobLogFull]
}
