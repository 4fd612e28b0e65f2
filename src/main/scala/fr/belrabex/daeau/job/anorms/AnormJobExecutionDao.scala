/*
 * Reads and updates job execution rows with Anorm through the injected Play Database. Only
 * executionIsFinished and abortAllWorkingJobs open their own connection. The "WC" methods use an
 * implicit Connection from the caller, so several counts can share one connection. Analysis and
 * parameter counts query one table per station, named from the station code, and count a station
 * whose query fails as having no rows.
 */
package fr.belrabex.daeau.job.anorms

import java.sql.Connection

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.job.itf.JobExecutionDao
import fr.belrabex.daeau.job.model.{JobLog, JobState}
import javax.inject.Inject
import play.api.db.Database

import scala.util.{Failure, Success, Try}

class AnormJobExecutionDao @Inject()(implicit database: Database) extends JobExecutionDao {

  /**
   * Duration is checked before codestatut, so an execution that has both a duration and codestatut
   * 7 yields Some(3); neither yields None.
   */
  override def executionIsFinished(jobExecutionId: Long): Option[Int] = {
    database.withConnection { implicit c =>
      // Check if there is a duration (only present when job is finished)
      val res1 = SQL"""SELECT id from jobs_execution WHERE id=$jobExecutionId AND duration IS NOT NULL"""
        .as(scalar[Int].singleOpt)
      if (res1.isDefined)
        Some(3)
      else {
        val res2 = SQL"""SELECT id from jobs_execution WHERE id=$jobExecutionId AND codestatut=7"""
          .as(scalar[Int].singleOpt)
        if (res2.isDefined)
          Some(7)
        else
          None
      }
    }
  }

  override def abortAllWorkingJobs() = {
    database.withConnection { implicit c =>
      // Picks jobs that have a job_type and at least one execution still lacking a codestatut.
      val jobIds = SQL"select distinct j.id from jobs_execution je, jobs j WHERE j.id = je.job_id AND j.job_type IS NOT NULL AND je.codestatut is null"
        .as(scalar[Int].*)
      // Skipped when nothing is found, since an empty list would give "()", which is not valid in
      // an IN clause.
      if (jobIds.nonEmpty) {
        // The Int ids are joined as text, e.g. List(4, 9) gives "(4,9)", and #$ splices that text
        // into the SQL as-is rather than as a bound value.
        val ids = "(" + jobIds.mkString(",") + ")"
        SQL"""UPDATE jobs_execution SET codestatut=7 WHERE codestatut IS NULL and job_id IN #$ids"""
          .executeUpdate()
      }

      // The result is 1 whether or not any row was updated.
      1
    }
  }

  override def getQualitometerCode(jobExecutionId : Long) (implicit c : Connection) : Seq[String] = {
    SQL"""
            select distinct codebss
            from qualitometres_points_operations as o,
                 qualitometres as q
            where o.codequalitometre = q.codequalitometre
              and q.codebss notnull
              and o.jobexecutionid = $jobExecutionId
        """.as(scalar[String].*)
  }

  /**
   * Counts distinct stations touched by this execution; COUNT always returns one row, so single
   * does not fail on zero matches.
   */
  override def countStationWC(jobExecutionId : Long) (implicit c : Connection) : Int = {
    SQL"""
            select count(distinct codequalitometre)
            from qualitometres_points_operations
            where jobexecutionid=$jobExecutionId
        """.as(scalar[Int].single)
  }

  override def countOperationWC(jobExecutionId : Long)(implicit c : Connection) : Int = {
    SQL"""
            select count(codeoperation)
            from qualitometres_points_operations
            where jobexecutionid=$jobExecutionId
        """.as(scalar[Int].single)
  }

  override def countAnalyseWC(stations : Seq[String], jobExecutionId : Long) (implicit c : Connection) : Int = {
    stations.map { code =>
      Try {
        // Each of -, /, space and . becomes _, e.g. "AB-12/3" reads from table analyses_AB_12_3.
        val tableName = code.replace('-', '_')
          .replace('/', '_')
          .replace(' ', '_')
          .replace('.', '_')

        SQL"""
                    select count(numanalyse)
                    from analyses_#$tableName
                    where jobexecutionid = $jobExecutionId
                """.as(scalar[Int].single)
      } match {
        case Success(res) => res
        // if base match fail, then station has no analyse so return 0
        case Failure(e) => 0
      }
    }.sum
  }

  override def countParameterWC(stations : Seq[String], jobExecutionId : Long) (implicit c : Connection) : Int = {
    // Parameter codes from all stations are merged before distinct, so a parameter found in two
    // stations counts once.
    stations.flatMap { code =>
      Try {
        val tableName = code.replace('-', '_')
          .replace('/', '_')
          .replace(' ', '_')
          .replace('.', '_')

        SQL"""
                    select distinct codeparametre
                    from analyses_#$tableName
                    where jobexecutionid = $jobExecutionId
                """.as(scalar[String].*)
      } match {
        case Success(res) => res
        // if base match fail, then station has no parameter so return an empty seq
        case Failure(e) => Seq()
      }
    }.distinct.length
  }

  /**
   * Journal entries are matched on commentaire equal to JobState.ERROR and parsed with
   * JobLog.parser; getWarningWC does the same with WARNING.
   */
  override def getErrorWC(jobExecutionId : Long)(implicit c : Connection) : Seq[JobLog] = {
    SQL"""
            select *
            from jobs_journal
            where commentaire = ${JobState.ERROR}
              and job_execution_id = $jobExecutionId
        """.as(JobLog.parser.*)
  }

  override def getWarningWC(jobExecutionId : Long)(implicit c : Connection) : Seq[JobLog] = {
    SQL"""
            select *
            from jobs_journal
            where commentaire = ${JobState.WARNING}
              and job_execution_id = $jobExecutionId
        """.as(JobLog.parser.*)
  }
}
