/*
 * Declares job-execution queries and updates, bound by Guice to AnormJobExecutionDao unless
 * another binding is given. Methods with an implicit Connection parameter run on one the caller
 * supplies, so several counts and log lookups can share a single connection.
 */
package fr.belrabex.daeau.job.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.job.anorms.AnormJobExecutionDao
import fr.belrabex.daeau.job.model.JobLog

@ImplementedBy(classOf[AnormJobExecutionDao])
trait JobExecutionDao {
  def executionIsFinished(jobExecutionId: Long): Option[Int]
  def abortAllWorkingJobs(): Int
  def getQualitometerCode(jobExecutionId: Long)(implicit c: Connection): Seq[String]
  def countStationWC(jobExecutionId: Long)(implicit c: Connection): Int
  def countOperationWC(jobExecutionId: Long)(implicit c: Connection): Int
  def countAnalyseWC(stations: Seq[String], jobExecutionId: Long)(implicit c: Connection): Int
  def countParameterWC(stations: Seq[String], jobExecutionId: Long)(implicit c: Connection): Int
  def getErrorWC(jobExecutionId: Long)(implicit c: Connection): Seq[JobLog]
  def getWarningWC(jobExecutionId: Long)(implicit c: Connection): Seq[JobLog]
}
