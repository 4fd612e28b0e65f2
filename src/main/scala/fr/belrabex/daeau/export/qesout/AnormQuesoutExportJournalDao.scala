/*
 * Moves each station's exports through its journal row. updateJournal lowers or creates the
 * pending date, setSendDate moves it to the in-flight date and adds a numbered history row, and
 * positiveAck or negativeAck, matched on the send date, either clear the in-flight state or merge
 * it back into the pending one, stamping that history row. positiveAckHistory and
 * negativeAckHistory stamp only the history. updateJournal by piezometer id first resolves the BSS
 * code. Writes touching both tables run in one transaction, and WC variants use the caller's
 * connection.
 */
package fr.belrabex.daeau.export.qesout

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.job.model.JobLogFull
import org.joda.time.DateTime
import play.api.db.Database

/**
 * QESOUT export journal: qesout_journal holds, by BSS code and export kind (qualite), the oldest change
 * not yet sent (date_effet) and the one of the export waiting for its ack (date_effet_envoi);
 * qesout_historique holds every export, numbered by num.
 */
class AnormQuesoutExportJournalDao @Inject()(implicit database: Database) extends QuesoutJournalDao {

  /**
   * Runs the upsert in one transaction, so the update and a fallback insert commit together.
   */
  override def updateJournal(oldestUpdate: DateTime, bssCode: String, user: String, comment: String,
                             jobExecutionId: Option[Long], qualite: Boolean): Int = database.withTransaction { implicit c =>
    updateJournalWC(oldestUpdate, bssCode, user, comment, jobExecutionId, qualite)
  }

  override def updateJournalWC(oldestUpdate: DateTime, bssCode: String, user: String, comment: String,
                               jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): Int = {
    // In PostgreSQL, least ignores NULL, so a row emptied by setSendDate takes the new date;
    // otherwise the date only moves back: pending day 10 plus a change at day 5 gives day 5, and
    // one at day 20 keeps day 10.
    val updated = SQL"""UPDATE qesout_journal SET date_effet = least(date_effet, ${oldestUpdate.toDate}), loginmaj = $user,
              datemaj = now(), commentaire = $comment, jobexecutionid = $jobExecutionId
            WHERE identifiant = $bssCode AND qualite = $qualite""".executeUpdate()
    // No row yet for this code and kind, so one is created; the result is the count of rows
    // updated or inserted.
    if (updated > 0) updated else
      SQL"""INSERT INTO qesout_journal (identifiant, qualite, date_effet, loginmaj, datemaj, commentaire, jobexecutionid)
            VALUES ($bssCode, $qualite, ${oldestUpdate.toDate}, $user, now(), $comment, $jobExecutionId)""".executeUpdate()
  }

  override def updateJournal(oldestUpdate: DateTime, piezoId: Int, user: String, comment: String,
                             jobExecutionId: Option[Long], qualite: Boolean): Int = database.withTransaction { implicit c =>
    updateJournalWC(oldestUpdate, piezoId, user, comment, jobExecutionId, qualite)
  }

  override def updateJournalWC(oldestUpdate: DateTime, piezoId: Int, user: String, comment: String,
                               jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): Int =
    // singleOpt gives None for an unknown piezometer and flatten drops a NULL codebss; either way
    // nothing is written and 0 is returned.
    SQL"SELECT codebss FROM piezometres WHERE codepiezometre = $piezoId".as(scalar[Option[String]].singleOpt).flatten
      .map(updateJournalWC(oldestUpdate, _, user, comment, jobExecutionId, qualite)).getOrElse(0)

  override def updateJournalWithHistoric(piezoId: Int, user: String, comment: String,
                                         jobExecutionId: Option[Long], qualite: Boolean): Int = database.withTransaction { implicit c =>
    updateJournalWithHistoricWC(piezoId, user, comment, jobExecutionId, qualite)
  }

  override def updateJournalWithHistoricWC(piezoId: Int, user: String, comment: String,
                                           jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): Int =
    // Marks the piezometer's whole raw chronicle as pending from its first measure; with no
    // measures nothing is written and 0 is returned.
    getOldestMeasureDateWC(piezoId).map(updateJournalWC(_, piezoId, user, comment, jobExecutionId, qualite)).getOrElse(0)

  override def getOldestMeasureDate(id: Int): Option[DateTime] = database.withConnection { implicit c =>
    getOldestMeasureDateWC(id)
  }

  override def getOldestMeasureDateWC(id: Int)(implicit c: Connection): Option[DateTime] =
    // min always returns one row, NULL when the piezometer has no measure, hence single with an
    // Option column.
    SQL"SELECT min(datemesure) FROM chroniques_brutes WHERE codepiezometre = $id".as(scalar[Option[DateTime]].single)

  /**
   * Spliced as raw text with #$; oldestupdatewithsent is the earlier of the pending and in-flight
   * dates, NULL only when both are.
   */
  private val journalColumns = "identifiant, date_effet, date_envoi, least(date_effet, date_effet_envoi) AS oldestupdatewithsent"

  override def getAllUnsent(qualite: Boolean): Seq[QuesoutJournal] = database.withConnection { implicit c =>
    // Entries with changes not yet exported, whether or not an earlier export still awaits its
    // ack.
    SQL"SELECT #$journalColumns FROM qesout_journal WHERE qualite = $qualite AND date_effet IS NOT NULL"
      .as(QuesoutJournal.parser.*)
  }

  override def getAllSentWaitingAck(qualite: Boolean): Seq[QuesoutJournal] = database.withConnection { implicit c =>
    // Entries whose last export awaits an ack; the ack methods match on this date_envoi.
    SQL"SELECT #$journalColumns FROM qesout_journal WHERE qualite = $qualite AND date_envoi IS NOT NULL"
      .as(QuesoutJournal.parser.*)
  }

  private def addHistory(code: String, startDate: DateTime, endDate: DateTime, sendDate: Option[DateTime],
                         failDate: Option[DateTime], user: String, comment: String, jobExecutionId: Option[Long],
                         qualite: Boolean)(implicit c: Connection): Double = {
    // Next history number, 1 on an empty table; it is returned so that acks can find the row.
    val num = SQL"SELECT coalesce(max(num) + 1, 1) FROM qesout_historique".as(scalar[Double].single)
    // codepiezometre is the smallest piezometer id carrying the BSS code, NULL when none does; the
    // two callers set exactly one of date_envoi and date_echec.
    SQL"""INSERT INTO qesout_historique (num, codebss, codepiezometre, qualite, date_debut, date_fin, date_envoi, date_echec,
            login, jobexecutionid, datemaj, commentaire)
          VALUES ($num, $code, (SELECT min(codepiezometre) FROM piezometres WHERE codebss = $code), $qualite,
            ${startDate.toDate}, ${endDate.toDate}, ${sendDate.map(_.toDate)}, ${failDate.map(_.toDate)},
            $user, $jobExecutionId, now(), $comment)""".executeUpdate()
    num
  }

  override def setExportFailed(code: String, startDate: DateTime, endDate: DateTime, failDate: DateTime, user: String,
                               comment: String, jobExecutionId: Option[Long], qualite: Boolean): Unit =
    // Only a history row is added; the journal row is left as it is, pending date included.
    database.withConnection { implicit c =>
      addHistory(code, startDate, endDate, None, Some(failDate), user, comment, jobExecutionId, qualite)
    }

  /**
   * Records the export and, when it comes from a journal entry, moves that entry's pending changes to the
   * export waiting for its ack.
   */
  override def setSendDate(code: String, journalOpt: Option[QuesoutJournal], startDate: DateTime, endDate: DateTime,
                           sendDate: DateTime, user: String, comment: String, jobExecutionId: Option[Long],
                           qualite: Boolean): Double = database.withTransaction { implicit c =>
    journalOpt.foreach { journal =>
      // Folds an export still awaiting its ack into the new one: with the in-flight date at day 2
      // and pending day 5, date_effet_envoi becomes day 2; orElse falls back to oldestUpdate when
      // the combined date is absent.
      SQL"""UPDATE qesout_journal SET date_effet = NULL, date_envoi = ${sendDate.toDate},
              date_effet_envoi = ${journal.oldestUpdateWithSent.orElse(journal.oldestUpdate).map(_.toDate)},
              loginmaj = $user, datemaj = now(), commentaire = $comment, jobexecutionid = $jobExecutionId
            WHERE identifiant = $code AND qualite = $qualite""".executeUpdate()
    }
    // Returns the new history number that the ack methods take as num.
    addHistory(code, startDate, endDate, Some(sendDate), None, user, comment, jobExecutionId, qualite)
  }

  private def ackHistory(column: String, code: String, num: Double, user: String, comment: String,
                         jobExecutionId: Option[Long], qualite: Boolean)(implicit c: Connection): Int =
    // column is spliced raw and is only ever date_integration or date_annulation here; the row
    // must match num, BSS code and kind, and the result is the number of history rows updated.
    SQL"""UPDATE qesout_historique SET #$column = now(), ackexecutionid = $jobExecutionId, login = $user,
            commentaire = $comment, datemaj = now()
          WHERE num = $num AND codebss = $code AND qualite = $qualite""".executeUpdate()

  override def positiveAck(code: String, num: Double, sendDate: DateTime, user: String,
                           comment: String, jobExecutionId: Option[Long], qualite: Boolean): Int =
    database.withTransaction { implicit c =>
      // Matching on date_envoi means an ack for an older export leaves a newer export's in-flight
      // state alone; the journal update count is not part of the result.
      SQL"""UPDATE qesout_journal SET date_envoi = NULL, date_effet_envoi = NULL
            WHERE identifiant = $code AND qualite = $qualite AND date_envoi = ${sendDate.toDate}""".executeUpdate()
      ackHistory("date_integration", code, num, user, comment, jobExecutionId, qualite)
    }

  override def positiveAckHistory(code: String, num: Double, sendDate: DateTime, user: String,
                                  comment: String, jobExecutionId: Option[Long], qualite: Boolean): Int =
    database.withConnection { implicit c =>
      ackHistory("date_integration", code, num, user, comment, jobExecutionId, qualite)
    }

  /**
   * The changes of the refused export go back to the journal, to be sent again.
   */
  override def negativeAck(code: String, num: Double, sendDate: DateTime, user: String,
                           comment: String, jobExecutionId: Option[Long], qualite: Boolean): Int =
    database.withTransaction { implicit c =>
      // least skips NULLs, so the refused changes' date is restored or lowers the pending one:
      // refused from day 2 with pending day 5 gives day 2.
      SQL"""UPDATE qesout_journal SET date_effet = least(date_effet, date_effet_envoi), date_envoi = NULL,
              date_effet_envoi = NULL
            WHERE identifiant = $code AND qualite = $qualite AND date_envoi = ${sendDate.toDate}""".executeUpdate()
      ackHistory("date_annulation", code, num, user, comment, jobExecutionId, qualite)
    }

  override def negativeAckHistory(code: String, num: Double, sendDate: DateTime, user: String,
                                  comment: String, jobExecutionId: Option[Long], qualite: Boolean): Int =
    database.withConnection { implicit c =>
      ackHistory("date_annulation", code, num, user, comment, jobExecutionId, qualite)
    }

  override def getHistory(startDate: DateTime, endDate: DateTime, qualite: Boolean): Seq[QesoutHistory] =
    database.withConnection { implicit c =>
      // A row counts by its send date, or by its failure date when it was never sent; BETWEEN
      // includes both bounds.
      SQL"""SELECT * FROM qesout_historique WHERE qualite = $qualite
              AND coalesce(date_envoi, date_echec) BETWEEN ${startDate.toDate} AND ${endDate.toDate} ORDER BY num"""
        .as(QesoutHistory.parser.*)
    }

  override def getExportLog(jobExecutionId: Long, stationCode: String): Seq[JobLogFull] =
    database.withConnection { implicit c =>
      // The journal lines of one job execution for one station, each with its job id, oldest
      // first.
      SQL"""SELECT je.job_id, jj.job_execution_id, jj.execution_timestamp, jj.valeur, jj.commentaire, jj.station, jj.nomfichier
            FROM jobs_journal jj JOIN jobs_execution je ON je.id = jj.job_execution_id
            WHERE jj.job_execution_id = $jobExecutionId AND jj.station = $stationCode ORDER BY jj.execution_timestamp"""
        .as(JobLogFull.parser.*)
    }

  override def getExportOverview(startDate: DateTime, endDate: DateTime, stationIds: Option[Seq[Int]] = None,
                                 network: Option[Int] = None): Seq[ExportOverviewSQL] =
    database.withConnection { implicit c =>
      // Filter clauses appear only when their option is set, and WHERE true lets each begin with
      // AND; their values are bound either way, with stationIds as an empty Seq when absent.
      val filters = stationIds.map(_ => " AND p.codepiezometre IN ({stationIds})").getOrElse("") + network.map(_ =>
        " AND EXISTS (SELECT 1 FROM lien_piezo_reseaux r WHERE r.codepiezometre = p.codepiezometre AND r.codereseau = {network})")
        .getOrElse("")
      // For each piezometer: its latest history row (highest num) sent in the range, with the
      // status of its send and ack executions, and its latest jobs_journal line in the range, with
      // that execution's status. LEFT JOIN LATERAL ... ON true keeps piezometers with neither,
      // filling NULLs.
      SQL(s"""SELECT p.codepiezometre, p.codebss, p.nom, p.codecommune, h.num::integer, h.date_debut, h.date_fin,
                h.jobexecutionid, h.date_envoi, je.codestatut, h.ackexecutionid, h.date_integration, ja.codestatut,
                l.job_execution_id, l.execution_timestamp, jl.codestatut
              FROM piezometres p
              LEFT JOIN LATERAL (SELECT * FROM qesout_historique WHERE codebss = p.codebss
                AND date_envoi BETWEEN {startDate} AND {endDate} ORDER BY num DESC LIMIT 1) h ON true
              LEFT JOIN jobs_execution je ON je.id = h.jobexecutionid
              LEFT JOIN jobs_execution ja ON ja.id = h.ackexecutionid
              LEFT JOIN LATERAL (SELECT job_execution_id, execution_timestamp FROM jobs_journal WHERE station = p.codebss
                AND execution_timestamp BETWEEN {startDate} AND {endDate} ORDER BY execution_timestamp DESC LIMIT 1) l ON true
              LEFT JOIN jobs_execution jl ON jl.id = l.job_execution_id
              WHERE true$filters ORDER BY p.codepiezometre""")
        .on("startDate" -> startDate.toDate, "endDate" -> endDate.toDate, "stationIds" -> stationIds.getOrElse(Seq[Int]()),
          "network" -> network)
        .as(ExportOverviewSQL.parser.*)
    }

  override def findHistory(num: Double): Option[QesoutHistory] = database.withConnection { implicit c =>
    SQL"SELECT * FROM qesout_historique WHERE num = $num".as(QesoutHistory.parser.singleOpt)
  }

  override def isAdesQualite(num: Double): Int = database.withConnection { implicit c =>
    // Counts rows with this num whose qualite is true, so 0 also covers an unknown num.
    SQL"SELECT count(*)::integer FROM qesout_historique WHERE num = $num AND qualite".as(scalar[Int].single)
  }
}
