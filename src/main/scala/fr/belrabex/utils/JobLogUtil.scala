/*
 * Writes log entries for job executions through the injected DAOs, stamping each entry with the
 * current time. It also lets a running job check whether its execution was stopped, and it records
 * and lists the files processed under each execution id.
 */
package fr.belrabex.utils

import javax.inject.Inject

import fr.belrabex.daeau.job.itf.{JobFileDao, JobExecutionDao, JobLogsDao}
import fr.belrabex.daeau.job.model.JobLog
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class JobLogUtil @Inject()(jobLogsDao: JobLogsDao, JobExecutionDao: JobExecutionDao, jobFileDao: JobFileDao)  {
  private val dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss")

  /**
   * An empty fileName is stored as None. status, value and station are wrapped with Option, so a
   * null becomes None.
   */
  def log(jobExecutionId : Long, status : String, value : String, station : String, fileName : String = "") : Unit =
    jobLogsDao.insert(JobLog(0, Option(status), Option(value), Option(new DateTime()), Option(station), jobExecutionId,
      if(fileName == "") None else Some(fileName)))

  /**
   * Formats value with the dd/MM/yyyy HH:mm:ss pattern and logs it through the string overload,
   * with no file name.
   */
  def log(jobExecutionId : Long, comment : String, value : DateTime, station : String) : Unit =
    log(jobExecutionId, comment, dateFormatter.print(value), station)

  // Execution states 3 and 7 both stop the current job
  def checkExecutionAbort(jobExecutionId : Long): Unit =
    // Only state 3 writes an aborted log entry before throwing; state 7 throws without logging.
    // Any other result, including None, returns normally, so callers must be ready to catch
    // InterruptedException.
    JobExecutionDao.executionIsFinished(jobExecutionId) match {
      case Some(3) =>
        log(jobExecutionId, "aborted", "aborted", "")
        throw new InterruptedException("Execution aborted")
      case Some(7) =>
        throw new InterruptedException("Execution aborted")
      case _ =>
    }

  def setFileProcessed(fileName : String, jobExecutionId: Long) : Unit = jobFileDao.add(jobExecutionId, fileName)

  def getProcessedFileNames(jobExecutionId: Long) : Seq[String] = jobFileDao.getFilesName(jobExecutionId)
}
