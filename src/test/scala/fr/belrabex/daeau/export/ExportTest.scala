/*
 * Tests temporary exports and the export journal of piezometer data against the database.
 * withPiezometers seeds three piezometers, their raw measure dates and one network link, runs a
 * test, and then deletes what the tests produced. The journal test follows one change through
 * send, acknowledgement and history. The overview test reads history, job logs and per-station
 * overviews from seeded job executions. Each sending returns a number, and the acknowledgement and
 * history calls take that number with the BSS code.
 */
package fr.belrabex.daeau.export

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.export.exportTmp.{ExportTmp, ExportTmpDao}
import fr.belrabex.daeau.export.qesout.QuesoutJournalDao
import fr.belrabex.daeau.job.itf.JobLogsDao
import fr.belrabex.daeau.job.model.JobLog
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class ExportTest {
  private val db = Start.instanceOf[Database]
  private val exports = Start.instanceOf[ExportTmpDao]
  private val journal = Start.instanceOf[QuesoutJournalDao]

  @Test def exportsAreCreatedFollowedAndDeleted(): Unit = {
    val tmp = ExportTmp(0, "csv", Some("xlsx"), None, "tester1807", new DateTime(), None, 0, None, None, Some("{}"),
      Some("piezometry"), Some(true), None)
    // create returns the new id. The 0 in the input is not kept, since the second export gets
    // first + 1.
    val first = exports.create(tmp)
    val second = exports.create(tmp.copy(stationType = Some("quality")))
    try {
      assertEquals(first + 1, second)
      val created = exports.get("Piezometry", "tester1807")
      // The type is matched without regard to case and stored in upper case. A new export reads
      // back with status 1 and progress 0.0.
      assertEquals(Seq((first, Some("PIEZOMETRY"), 1, Some(0.0))), created.map(e => (e.id, e.stationType, e.status, e.progress)))
      assertTrue(exports.getWaitingExports().map(_.id).toSet.contains(second))
      assertEquals(1, exports.setProgress(first, 50))
      // update writes every field of the record it is given, including its stale progress 0.0, so
      // the 50 just set is overwritten.
      assertEquals(1, exports.update(created.head.copy(status = 2, filePath = Some("/tmp/x.csv"), jobExecutionId = Some(18070))))
      val updated = exports.getAll().find(_.id == first).get
      assertEquals((2, Some("/tmp/x.csv"), Some(18070L), Some(0.0)), (updated.status, updated.filePath, updated.jobExecutionId, updated.progress))
      assertTrue(updated.updateDate.isDefined)
      // Status 2 takes the export out of the waiting list.
      assertFalse(exports.getWaitingExports().exists(_.id == first))
      // Updating an id with no row returns 0.
      assertEquals(0, exports.update(tmp.copy(id = -1807)))
    } finally {
      assertEquals(1, exports.delete(first))
      assertEquals(1, exports.delete(second))
    }
    assertEquals(0, exports.delete(first))
  }

  private def withPiezometers(test: => Unit): Unit = {
    db.withConnection { implicit c =>
      SQL"""INSERT INTO piezometres (codepiezometre, codebss, nom, codecommune)
            VALUES (180711, 'BSS1807A', 'A', '18001'), (180712, 'BSS1807B', 'B', '18002'), (180713, NULL, 'C', NULL)""".executeUpdate()
      SQL"""INSERT INTO chroniques_brutes (codepiezometre, datemesure)
            VALUES (180711, '2020-03-01'), (180711, '2020-01-15'), (180712, '2021-01-01')""".executeUpdate()
      SQL"INSERT INTO lien_piezo_reseaux (codepiezometre, codereseau) VALUES (180712, 18071)".executeUpdate()
    }
    // The cleanup removes journal, history, job log and job execution rows before the link,
    // measure and piezometer rows.
    try test finally db.withConnection { implicit c =>
      SQL"DELETE FROM qesout_journal WHERE identifiant LIKE 'BSS1807%'".executeUpdate()
      SQL"DELETE FROM qesout_historique WHERE codebss LIKE 'BSS1807%'".executeUpdate()
      SQL"DELETE FROM jobs_journal WHERE job_execution_id = 180719".executeUpdate()
      SQL"DELETE FROM jobs_execution WHERE id IN (180719, 180718)".executeUpdate()
      SQL"DELETE FROM lien_piezo_reseaux WHERE codepiezometre = 180712".executeUpdate()
      SQL"DELETE FROM chroniques_brutes WHERE codepiezometre IN (180711, 180712)".executeUpdate()
      SQL"DELETE FROM piezometres WHERE codepiezometre IN (180711, 180712, 180713)".executeUpdate()
    }
  }

  /**
   * Unsent non-quality journal entry for one BSS code, if any.
   */
  private def unsent(code: String) = journal.getAllUnsent(qualite = false).find(_.bssCode == code)

  @Test def journalKeepsTheOldestChangeUntilItIsAcknowledged(): Unit = withPiezometers {
    val day = new DateTime(2022, 5, 10, 0, 0)
    // A change can be recorded by BSS code or by piezometer id.
    assertEquals(1, journal.updateJournal(day, "BSS1807A", "u", "c", None, qualite = false))
    // A later change does not move the oldest update, which stays at day.
    assertEquals(1, journal.updateJournal(day.plusDays(3), 180711, "u", "later", None, qualite = false))
    // The historic variant takes its oldest update from the piezometer's oldest measure,
    // 2021-01-01 for 180712.
    assertEquals(1, journal.updateJournalWithHistoric(180712, "u", "historic", Some(1L), qualite = false))
    // Piezometer 180713 has no BSS code and nothing is written. An unknown id behaves the same
    // way.
    assertEquals(0, journal.updateJournal(day, 180713, "u", "no bss code", None, qualite = false))
    assertEquals(0, journal.updateJournalWithHistoric(180799, "u", "unknown", None, qualite = false))
    assertEquals(Some(day), unsent("BSS1807A").flatMap(_.oldestUpdate))
    assertEquals(Some(new DateTime(2021, 1, 1, 0, 0)), unsent("BSS1807B").flatMap(_.oldestUpdate))
    assertEquals(Some(new DateTime(2020, 1, 15, 0, 0)), journal.getOldestMeasureDate(180711))
    assertEquals(None, journal.getOldestMeasureDate(180799))
    // Entries written with qualite = false never show in the quality journal.
    assertTrue(journal.getAllUnsent(qualite = true).forall(!_.bssCode.startsWith("BSS1807")))

    val sent = day.plusDays(5)
    // setSendDate returns the sending number. B's number is A's plus one.
    val numA = journal.setSendDate("BSS1807A", unsent("BSS1807A"), day, sent, sent, "u", "sent", Some(180718L), qualite = false)
    val numB = journal.setSendDate("BSS1807B", unsent("BSS1807B"), day, sent, sent, "u", "sent", Some(180718L), qualite = false)
    // The third argument is the allowed difference, 0 here.
    assertEquals(numA + 1, numB, 0)
    assertEquals(None, unsent("BSS1807A"))
    assertEquals(Set("BSS1807A", "BSS1807B"), journal.getAllSentWaitingAck(qualite = false).map(_.bssCode).filter(_.startsWith("BSS1807")).toSet)
    journal.updateJournal(day.plusDays(10), "BSS1807A", "u", "new change", None, qualite = false)
    // A change made after sending keeps oldestUpdateWithSent at the date that was sent.
    assertEquals(Some(day), unsent("BSS1807A").flatMap(_.oldestUpdateWithSent))

    assertEquals(1, journal.positiveAck("BSS1807A", numA, sent, "u", "ok", Some(180719L), qualite = false))
    assertEquals(1, journal.negativeAck("BSS1807B", numB, sent, "u", "refused", Some(180719L), qualite = false))
    // An acknowledgement whose code does not match the sending number writes nothing.
    assertEquals(0, journal.positiveAck("BSS1807B", numA, sent, "u", "wrong code", None, qualite = false))
    assertTrue(journal.getAllSentWaitingAck(qualite = false).forall(!_.bssCode.startsWith("BSS1807")))
    // After A's positive acknowledgement, the oldest pending change is the one made after sending,
    // day + 10.
    assertEquals(Some(day.plusDays(10)), unsent("BSS1807A").flatMap(_.oldestUpdateWithSent))
    // After B's refusal, its unsent entry is back at its original oldest date.
    assertEquals(Some(new DateTime(2021, 1, 1, 0, 0)), unsent("BSS1807B").flatMap(_.oldestUpdate))

    val historyA = journal.findHistory(numA).get
    assertEquals((Some("BSS1807A"), Some(180711), Some(180719L)), (historyA.code, historyA.stationId, historyA.ackExecutionId))
    // A positive acknowledgement sets the integration date, and a negative one sets the cancel
    // date.
    assertTrue(historyA.integrationDate.isDefined && historyA.cancelDate.isEmpty)
    assertTrue(journal.findHistory(numB).get.cancelDate.isDefined)
    assertEquals(1, journal.negativeAckHistory("BSS1807A", numA, sent, "u", "late refusal", None, qualite = false))
    assertTrue(journal.findHistory(numA).get.cancelDate.isDefined)
    // A quality acknowledgement of a non-quality sending writes nothing, and isAdesQualite gives
    // 0.
    assertEquals(0, journal.positiveAckHistory("BSS1807A", numA, sent, "u", "quality", None, qualite = true))
    assertEquals(0, journal.isAdesQualite(numA))
    assertEquals(None, journal.findHistory(-1))
  }

  @Test def historyOverviewAndLogsOfExports(): Unit = withPiezometers {
    val day = new DateTime(2022, 6, 1, 0, 0)
    db.withConnection { implicit c =>
      // Job 18071 gets two executions: 180719 with status 1 and 180718 with status 0.
      SQL"INSERT INTO jobs_execution (id, job_id, codestatut) VALUES (180719, 18071, 1), (180718, 18071, 0)".executeUpdate()
    }
    val logs = Start.instanceOf[JobLogsDao]
    logs.insert(JobLog(0, Some("error"), Some("refused"), Some(day.plusHours(2)), Some("BSS1807A"), 180719, None))
    logs.insert(JobLog(0, Some("success"), Some("exported"), Some(day.plusHours(1)), Some("BSS1807A"), 180719, Some("f.xml")))
    logs.insert(JobLog(0, Some("success"), Some("other"), Some(day), Some("BSS1807B"), 180719, None))
    // With no unsent entry, the sending is recorded directly in the quality journal.
    val num = journal.setSendDate("BSS1807A", None, day.minusYears(1), day, day, "u", "sent", Some(180719L), qualite = true)
    journal.setExportFailed("BSS1807B", day.minusYears(1), day, day.plusDays(1), "u", "failed", Some(180718L), qualite = true)
    journal.positiveAckHistory("BSS1807A", num, day, "u", "ack", Some(180718L), qualite = true)
    assertEquals(1, journal.isAdesQualite(num))
    assertEquals(Seq("BSS1807A", "BSS1807B"), journal.getHistory(day.minusDays(1), day.plusDays(2), qualite = true)
      .flatMap(_.code).filter(_.startsWith("BSS1807")))
    // The same period read with qualite = false shows none of the quality sendings.
    assertEquals(Seq(), journal.getHistory(day.minusDays(1), day.plusDays(2), qualite = false).flatMap(_.code).filter(_.startsWith("BSS1807")))
    // Logs of an execution for one code come in date order: exported at +1h, then refused at +2h.
    assertEquals(Seq(Some("exported"), Some("refused")), journal.getExportLog(180719, "BSS1807A").map(_.comment))
    assertEquals(Some(18071), journal.getExportLog(180719, "BSS1807A").headOption.map(_.jobId))

    val overview = journal.getExportOverview(day.minusDays(1), day.plusDays(1), Some(Seq(180711, 180712, 180713)))
    // The overview has one row per requested station, in order, including 180713, which has no
    // journal.
    assertEquals(Seq(180711, 180712, 180713), overview.map(_.stationId))
    val a = overview.head
    assertEquals((Some(num.toInt), Some(180719L), Some(1), Some(180718L), Some(0)),
      (a.num, a.exportExecId, a.exportStatus, a.ackExecId, a.ackStatus))
    // The last execution is the one with the latest log for the code, 180719 at +2h.
    assertEquals((Some(180719L), Some(day.plusHours(2))), (a.lastExecId, a.lastExecDate))
    assertEquals(None, overview(1).num)
    // Restricting to network 18071 keeps only 180712, the one piezometer linked to it.
    assertEquals(Seq(180712), journal.getExportOverview(day, day, Some(Seq(180711, 180712)), Some(18071)).map(_.stationId))
    assertEquals(None, journal.getExportOverview(day.plusYears(1), day.plusYears(2), Some(Seq(180711))).head.num)
  }
}
