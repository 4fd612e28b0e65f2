/*
 * Inserts one JobLog as a jobs_journal row via Anorm, on a connection borrowed from the injected
 * Database for that call, and returns the affected-row count.
 */
package fr.belrabex.daeau.job.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.job.itf.JobLogsDao
import fr.belrabex.daeau.job.model.JobLog
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormJobLogDao @Inject()(implicit database: Database) extends JobLogsDao {
  def insert(jobLog: JobLog): Int = database.withConnection {
    implicit c: Connection =>
      // A log without a date is stamped with the current time when it is inserted.
      val logDate = jobLog.date match {
        case Some(d) => d.toDate
        case _ => DateTime.now().toDate
      }
      SQL"""
                  INSERT INTO jobs_journal (commentaire, valeur, execution_timestamp, station, job_execution_id, nomfichier)
             VALUES (${jobLog.status}, ${jobLog.value}, $logDate, ${jobLog.station},${jobLog.jobExecutionId},${jobLog.fileName})
         """.executeUpdate(): Int
  }
}
