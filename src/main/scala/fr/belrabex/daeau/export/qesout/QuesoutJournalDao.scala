/*
 * Declares the storage contract for an export journal, which Guice binds by default to
 * AnormQuesoutExportJournalDao. Its methods update journal entries keyed by a string code or an
 * integer id, and list entries either not yet sent or sent and awaiting acknowledgement. Others
 * record send dates, failures and positive or negative acknowledgements, and query history, job
 * logs and per-station overviews. Most methods take a qualite flag along with the user, a comment
 * and an optional job execution id. Methods ending in WC also take the caller's implicit
 * java.sql.Connection.
 */
package fr.belrabex.daeau.export.qesout

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.job.model.JobLogFull
import org.joda.time.DateTime

/**
 * Guice's default binding: injecting this trait without an explicit module binding gives an
 * AnormQuesoutExportJournalDao.
 */
@ImplementedBy(classOf[AnormQuesoutExportJournalDao])
trait QuesoutJournalDao {

  /**
   * Keyed by a String code; the overload below takes an Int id with the same other arguments.
   */
  def updateJournal(oldestUpdate: DateTime, bssCode: String, user: String, comment: String,
                    jobExecutionId: Option[Long], qualite: Boolean): Int

  def updateJournalWC(oldestUpdate: DateTime, bssCode: String, user: String, comment: String,
                      jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): Int

  def updateJournal(oldestUpdate: DateTime, piezoId: Int, user: String, comment: String,
                    jobExecutionId: Option[Long], qualite: Boolean): Int

  def updateJournalWC(oldestUpdate: DateTime, piezoId: Int, user: String, comment: String,
                      jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): Int

  /**
   * Unlike updateJournal, it takes no oldestUpdate date.
   */
  def updateJournalWithHistoric(piezoId: Int, user: String, comment: String,
                                jobExecutionId: Option[Long], qualite: Boolean): Int

  def updateJournalWithHistoricWC(piezoId: Int, user: String, comment: String,
                                  jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): Int

  def getOldestMeasureDate(id: Int): Option[org.joda.time.DateTime]

  def getOldestMeasureDateWC(id: Int)(implicit c: Connection): Option[org.joda.time.DateTime]

  def getAllUnsent(qualite: Boolean): Seq[QuesoutJournal]

  def getAllSentWaitingAck(qualite: Boolean): Seq[QuesoutJournal]

  def setExportFailed(code: String, startDate: DateTime, endDate: DateTime, failDate: DateTime, user: String,
                      comment: String, jobExecutionId: Option[Long], qualite: Boolean): Unit

  /**
   * Returns a Double, the same type that the acknowledgement methods, findHistory and
   * isAdesQualite take as num.
   */
  def setSendDate(code: String, journalOpt: Option[QuesoutJournal], startDate: DateTime, endDate: DateTime,
                  sendDate: DateTime, user: String, comment: String, jobExecutionId: Option[Long], qualite: Boolean): Double

  def positiveAck(code: String, num: Double, sendDate: DateTime, user: String,
                  comment: String, jobExecutionId: Option[Long], qualite: Boolean): Int

  /**
   * Takes the same arguments as positiveAck; negativeAckHistory mirrors negativeAck in the same
   * way.
   */
  def positiveAckHistory(code: String, num: Double, sendDate: DateTime, user: String,
                         comment: String, jobExecutionId: Option[Long], qualite: Boolean): Int

  def negativeAck(code: String, num: Double, sendDate: DateTime, user: String,
                  comment: String, jobExecutionId: Option[Long], qualite: Boolean): Int

  def negativeAckHistory(code: String, num: Double, sendDate: DateTime, user: String,
                         comment: String, jobExecutionId: Option[Long], qualite: Boolean): Int

  def getHistory(startDate: DateTime, endDate: DateTime, qualite: Boolean) : Seq[QesoutHistory]

  def getExportLog(jobExecutionId: Long, stationCode: String): Seq[JobLogFull]

  /**
    * Get stations export overview on a date range
    * @param startDate Min date for exports
    * @param endDate Max date for exports
    * @param stationIds A sequence of station ids
    * @param network network id
    * @return A sequence corresponding to export overview, by station
    */
  def getExportOverview(startDate: DateTime, endDate: DateTime, stationIds: Option[Seq[Int]] = None,
                        network: Option[Int] = None): Seq[ExportOverviewSQL]

  def findHistory(num: Double): Option[QesoutHistory]

  /**
   * Returns an Int rather than a Boolean for the given num.
   */
  def isAdesQualite(num: Double): Int
}
