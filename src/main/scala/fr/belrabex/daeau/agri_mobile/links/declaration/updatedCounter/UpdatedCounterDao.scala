/*
 * Contract for reading and replacing the updated counters of one exploitation in a survey; the WC
 * variants run on a connection supplied by the caller.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedCounter

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice injects AnormUpdatedCounterDao by default.
 */
@ImplementedBy(classOf[AnormUpdatedCounterDao])
trait UpdatedCounterDao {
  def getUpdatedCounters(idSurvey: Long, idExploitation: Long): Seq[UpdatedCounter]
  def getUpdatedCountersWC(idSurvey: Long, idExploitation: Long)(implicit c: Connection): Seq[UpdatedCounter]
  def updateUpdatedCounters(idSurvey: Long, idExploitation: Long, updatedCounters: Seq[UpdatedCounter]): Int
  def updateUpdatedCountersWC(idSurvey: Long, idExploitation: Long, updatedCounters: Seq[UpdatedCounter])(implicit c: Connection): Int
}
