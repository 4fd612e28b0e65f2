/*
 * Declares job log insertion, bound by default to AnormJobLogDao.
 */
package fr.belrabex.daeau.job.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.job.anorms.AnormJobLogDao
import fr.belrabex.daeau.job.model.JobLog

@ImplementedBy(classOf[AnormJobLogDao])
trait JobLogsDao {
  def insert(jobLog: JobLog): Int
}
