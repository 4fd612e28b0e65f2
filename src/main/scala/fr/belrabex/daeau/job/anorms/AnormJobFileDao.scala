/*
 * Reads and writes per-file rows of jobs_execution_files through Anorm on a Play Database. Each
 * method ending in WC runs on a connection the caller supplies, and its plain-named twin opens a
 * connection and delegates to it. The add method works inside one transaction. It first resolves a
 * numeric status, then either updates the row for that execution and file or inserts a new one.
 */
package fr.belrabex.daeau.job.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.job.itf.JobFileDao
import fr.belrabex.daeau.job.model.{JobFile, JobState}
import org.joda.time.DateTime
import play.api.db.Database

class AnormJobFileDao @Inject()(implicit database: Database) extends JobFileDao {
  override def getFiles(jobId: Long): Seq[JobFile] = database.withConnection { implicit connection =>
    getFilesWC(jobId)
  }

  override def getFilesWC(jobId: Long)(implicit c: Connection): Seq[JobFile] = {
    SQL"""SELECT jobid, jobexecutionid, nomfichier, statut, datedebut FROM jobs_execution_files WHERE jobid=$jobId"""
      .as(JobFile.parser.*)
  }

  override def getFilesName(jobExecutionId: Long): Seq[String] = database.withConnection { implicit connection =>
    getFilesNameWC(jobExecutionId)
  }

  override def getFilesNameWC(jobExecutionId: Long)(implicit c: Connection): Seq[String] = {
    // The single parser throws unless exactly one execution row matches. The names returned come
    // from every execution of that job, not only this one.
    val jobId: Long = SQL"""SELECT job_id FROM jobs_execution WHERE id=$jobExecutionId""".as(scalar[Long].single)

    SQL"""SELECT nomfichier FROM jobs_execution_files WHERE jobid=$jobId""".as(scalar[String].*)
  }

  /**
   * Returns the affected row count. Passing -1 as the status means the status is derived from the
   * journal instead.
   */
  override def add(jobExecutionId: Long, fileName: String, status: Int = -1): Int = {
    database.withTransaction { implicit c =>
      val foundStatus = getStatus(jobExecutionId, fileName, status)
      // The count and the write share one transaction. An update also resets datedebut to the
      // current time.
      val count = SQL"""SELECT count(*) FROM jobs_execution_files WHERE jobexecutionid=$jobExecutionId AND nomfichier=$fileName""".as(scalar[Int].single)
      if (count > 0) {
        SQL"""UPDATE jobs_execution_files SET statut = $foundStatus, datedebut = ${new DateTime().toDate} WHERE jobexecutionid=$jobExecutionId AND nomfichier=$fileName""".executeUpdate()
      } else {
        val jobId: Long = SQL"""SELECT job_id FROM jobs_execution WHERE id=$jobExecutionId""".as(scalar[Long].single)
        SQL"""INSERT INTO jobs_execution_files (jobid, jobexecutionid, nomfichier, statut, datedebut) VALUES ($jobId, $jobExecutionId, $fileName, $foundStatus, ${new DateTime().toDate})""".executeUpdate()
      }
    }
  }

  /**
   * Checks are ordered by precedence, so a journal holding both WARNING and SUCCESS comments
   * yields 2. A journal with none of the listed comments yields 6.
   */
  private def getStatus(jobExecutionId: Long, fileName: String, status: Int = -1)(implicit c: Connection) = {
    if(status != -1) {
      status
    } else {
      val statuses: Seq[String] = SQL"""SELECT DISTINCT commentaire FROM jobs_journal WHERE job_execution_id = $jobExecutionId AND nomfichier = $fileName""".as(scalar[String].*)

      if(statuses.contains(JobState.ERROR)){
        0
      }else if(statuses.contains(JobState.WARNING)){
        2
      }else if(statuses.contains(JobState.SUCCESS)){
        1
      }else if(statuses.contains(JobState.ABORTED)){
        3
      }else if(statuses.contains(JobState.NOTHING_TO_DO)){
        4
      }else{
        6
      }
    }
  }

  /**
   * Returns the number of deleted rows, which is 0 when nothing matches.
   */
  override def delete(jobExecutionId: Long, fileName: String): Int = database.withConnection { implicit c =>
    SQL"""DELETE FROM jobs_execution_files WHERE jobexecutionid=$jobExecutionId AND nomfichier=$fileName""".executeUpdate()
  }
}
