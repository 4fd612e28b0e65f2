/*
 * Declares reads and writes of the files tied to a job or a job execution, with Guice defaulting
 * to AnormJobFileDao.
 */
package fr.belrabex.daeau.job.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.job.anorms.AnormJobFileDao
import fr.belrabex.daeau.job.model.JobFile

@ImplementedBy(classOf[AnormJobFileDao])
trait JobFileDao {
  def getFiles(jobId: Long): Seq[JobFile]
  def getFilesWC(jobId: Long)(implicit c: Connection): Seq[JobFile]
  def getFilesName(jobExecutionId: Long): Seq[String]
  def getFilesNameWC(jobExecutionId: Long)(implicit c: Connection): Seq[String]
  /**
   * Callers that omit status pass -1.
   */
  def add(jobExecutionId: Long, fileName: String, status: Int = -1): Int
  def delete(jobExecutionId: Long, fileName: String): Int
}
