/*
 * Models one log entry of a job execution, built from a database row by an Anorm row parser and
 * converted to and from JSON by a generated format; the companion also holds string constants.
 */
package fr.belrabex.daeau.job.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class JobLog (id: Long, status: Option[String], value: Option[String], date: Option[DateTime],
                   station: Option[String], jobExecutionId: Long, fileName: Option[String])

object JobLog {
  val CREATION_STATION = "creation_station"
  val START_DATA = "start_data"
  val END_DATA = "end_data"
  val START_CALL_WS = "start_call_ws"
  val END_CALL_WS = "end_call_ws"
  val VOLUME = "volume"
  val VOLUME_ANALYSIS = "volume_analysis"
  val VOLUME_SAMPLES = "volume_samples"
  val ERROR = "error"
  val WARNING = "warning"

  /**
   * Columns map by name, with status read from "commentaire", value from "valeur" and fileName
   * from "nomfichier"; id and job_execution_id are read as plain Long, so a null there fails the
   * row.
   */
  def parser: RowParser[JobLog] = {
    SqlParser.get[Long]("id") ~
    SqlParser.get[Option[String]]("commentaire") ~
    SqlParser.get[Option[String]]("valeur") ~
    SqlParser.get[Option[DateTime]]("execution_timestamp") ~
    SqlParser.get[Option[String]]("station") ~
    SqlParser.get[Long]("job_execution_id") ~
    SqlParser.get[Option[String]]("nomfichier") map {
      case id ~ status ~ value ~ date ~ station ~ jobExecutionId ~ fileName =>
        JobLog(id, status, value, date, station, jobExecutionId, fileName)
    }
  }

  // Reads collect the errors of every field; writes leave out null fields
  implicit val format: Format[JobLog] = Jsonx.formatCaseClass[JobLog]
}
