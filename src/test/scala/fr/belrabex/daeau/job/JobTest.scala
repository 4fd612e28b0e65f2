/*
 * Exercises the job DAOs and the JobLogUtil and JobUtil helpers. withExecutions inserts one job
 * and its executions as (id, codestatut, duration), runs the body, then deletes journal entries,
 * execution files, executions and the job in that order, the first two before the rows they point
 * to. qualityImportCounts instead seeds its own qualitometer stations, operations and a
 * per-station analyses table. The tests cover journal reads by status, execution state and abort
 * checks, file statuses taken from the journal, import counts, and parameter parsing with the
 * errors it logs.
 */
package fr.belrabex.daeau.job

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.job.itf.{JobExecutionDao, JobFileDao, JobLogsDao}
import fr.belrabex.daeau.job.model.{JobLog, JobParameters, JobState}
import fr.belrabex.utils.{JobLogUtil, JobUtil}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class JobTest {
  private val db = Start.instanceOf[Database]
  private val executions = Start.instanceOf[JobExecutionDao]
  private val files = Start.instanceOf[JobFileDao]
  private val logs = Start.instanceOf[JobLogsDao]
  private val jobLogUtil = Start.instanceOf[JobLogUtil]

  /**
   * None in a tuple is written as SQL NULL for codestatut or duration.
   */
  private def withExecutions(job: Int, ids: (Int, Option[Int], Option[Int])*)(test: => Unit): Unit = {
    db.withConnection { implicit c =>
      SQL"INSERT INTO jobs (id, nom, job_type) VALUES ($job, 'test', 'import')".executeUpdate()
      ids.foreach { case (id, status, duration) =>
        SQL"INSERT INTO jobs_execution (id, job_id, codestatut, duration) VALUES ($id, $job, $status, $duration)".executeUpdate()
      }
    }
    try test finally db.withConnection { implicit c =>
      // Journal rows reference executions rather than the job, so they are removed by execution
      // id.
      SQL"DELETE FROM jobs_journal WHERE job_execution_id IN (${ids.map(_._1)})".executeUpdate()
      SQL"DELETE FROM jobs_execution_files WHERE jobid = $job".executeUpdate()
      SQL"DELETE FROM jobs_execution WHERE job_id = $job".executeUpdate()
      SQL"DELETE FROM jobs WHERE id = $job".executeUpdate()
    }
  }

  @Test def logsAreReadBackByStatus(): Unit = withExecutions(180701, (1807011, None, None)) {
    assertEquals(1, logs.insert(JobLog(0, Some(JobState.ERROR), Some("bad"), None, Some("S1"), 1807011, Some("f1"))))
    assertEquals(1, logs.insert(JobLog(0, Some(JobState.WARNING), Some("odd"), None, None, 1807011, None)))
    // jobLogUtil.log also writes an ERROR entry, so getErrorWC sees "bad" and "worse" while
    // getWarningWC sees only "odd".
    jobLogUtil.log(1807011, JobState.ERROR, "worse", "S2")
    db.withConnection { implicit c =>
      assertEquals(Seq("bad", "worse"), executions.getErrorWC(1807011).flatMap(_.value).sorted)
      val warning = executions.getWarningWC(1807011)
      assertEquals(Seq(Some("odd")), warning.map(_.value))
      assertTrue(warning.head.date.isDefined)
      // An unknown execution gives an empty sequence rather than a failure.
      assertEquals(Seq(), executions.getErrorWC(1807019))
    }
  }

  @Test def executionStateAndAbort(): Unit =
    withExecutions(180702, (1807021, Some(7), Some(5)), (1807022, Some(7), None), (1807023, None, None)) {
      // Expected: Some(3) for status 7 with duration 5, Some(7) for status 7 without a duration,
      // None for no status or an unknown execution.
      assertEquals(Some(3), executions.executionIsFinished(1807021))
      assertEquals(Some(7), executions.executionIsFinished(1807022))
      assertEquals(None, executions.executionIsFinished(1807023))
      assertEquals(None, executions.executionIsFinished(1807029))
      // No status returns quietly; both status-7 executions throw InterruptedException, but only
      // 1807021, the one with a duration, gets an 'aborted' journal entry.
      jobLogUtil.checkExecutionAbort(1807023)
      try { jobLogUtil.checkExecutionAbort(1807022); fail() } catch { case _: InterruptedException => }
      try { jobLogUtil.checkExecutionAbort(1807021); fail() } catch { case _: InterruptedException => }
      db.withConnection { implicit c =>
        assertEquals(Seq(1807021L), SQL"SELECT job_execution_id FROM jobs_journal WHERE job_execution_id IN (1807021, 1807022) AND commentaire = 'aborted'"
          .as(SqlParser.scalar[Long].*))
      }
      // Exactly one execution is expected to change, 1807023, which then reports Some(7).
      assertEquals(1, executions.abortAllWorkingJobs())
      assertEquals(Some(7), executions.executionIsFinished(1807023))
    }

  @Test def filesTakeTheirStatusFromTheJournal(): Unit =
    withExecutions(180703, (1807031, None, None), (1807032, None, None)) {
      // Expected statuses: a.txt 2 after its SUCCESS and WARNING entries, b.txt 6 when add is
      // given no status, c.txt 4 as given.
      jobLogUtil.log(1807031, JobState.SUCCESS, "ok", "", "a.txt")
      jobLogUtil.log(1807031, JobState.WARNING, "hmm", "", "a.txt")
      jobLogUtil.setFileProcessed("a.txt", 1807031)
      assertEquals(1, files.add(1807032, "b.txt"))
      assertEquals(1, files.add(1807032, "c.txt", 4))
      assertEquals(Map("a.txt" -> 2, "b.txt" -> 6, "c.txt" -> 4), files.getFiles(180703).map(f => f.fileName -> f.status).toMap)
      // After an ERROR entry and a second add, a.txt reads status 0, and the add on an existing
      // file still reports 1.
      jobLogUtil.log(1807031, JobState.ERROR, "ko", "", "a.txt")
      assertEquals(1, files.add(1807031, "a.txt"))
      assertEquals(Some(0), files.getFiles(180703).find(_.fileName == "a.txt").map(_.status))
      // The names span the whole job: a.txt was only recorded under execution 1807031.
      assertEquals(Seq("a.txt", "b.txt", "c.txt"), jobLogUtil.getProcessedFileNames(1807032).sorted)
      assertEquals(1, files.delete(1807032, "b.txt"))
      // A second delete of the same file finds nothing and reports 0.
      assertEquals(0, files.delete(1807032, "b.txt"))
      // Execution 1807031 only touched a.txt, through setFileProcessed and add, yet two entries
      // are expected.
      assertEquals(2, files.getFilesName(1807031).size)
      // Adding a file to an execution that does not exist must throw.
      try { files.add(1807039, "x.txt"); fail() } catch { case _: Exception => }
    }

  /**
   * Station code '1807-X/1' is expected to lead the counts to table analyses_1807_X_1, which the
   * test creates itself.
   */
  @Test def qualityImportCounts(): Unit = db.withConnection { implicit c =>
    SQL"INSERT INTO qualitometres (codequalitometre, codebss) VALUES (1807041, '1807-X/1'), (1807042, NULL)".executeUpdate()
    SQL"""INSERT INTO qualitometres_points_operations (codequalitometre, codeoperation, jobexecutionid)
          VALUES (1807041, 1, 1807040), (1807041, 2, 1807040), (1807042, 1, 1807040)""".executeUpdate()
    SQL"CREATE TABLE analyses_1807_X_1 (numanalyse INTEGER, codeparametre VARCHAR, jobexecutionid BIGINT)".execute()
    SQL"INSERT INTO analyses_1807_X_1 VALUES (1, '1340', 1807040), (2, '1340', 1807040), (3, '1301', 1807040), (4, '1301', 1)"
      .executeUpdate()
    try {
      // Only stations with a codebss are returned; 1807042 has NULL.
      val stations = executions.getQualitometerCode(1807040)
      assertEquals(Seq("1807-X/1"), stations)
      // Both stations count, including 1807042, which has no codebss.
      assertEquals(2, executions.countStationWC(1807040))
      assertEquals(3, executions.countOperationWC(1807040))
      // Rows 1 to 3 carry execution 1807040 and row 4 carries 1, giving 3 analyses and 2 distinct
      // parameters ('1340', '1301'); "1807-NONE" has no table and adds nothing.
      assertEquals(3, executions.countAnalyseWC(stations :+ "1807-NONE", 1807040))
      assertEquals(2, executions.countParameterWC(stations :+ "1807-NONE", 1807040))
    } finally {
      // The table is dropped in finally because nothing else removes it.
      SQL"DROP TABLE analyses_1807_X_1".execute()
      SQL"DELETE FROM qualitometres_points_operations WHERE jobexecutionid = 1807040".executeUpdate()
      SQL"DELETE FROM qualitometres WHERE codequalitometre IN (1807041, 1807042)".executeUpdate()
    }
  }

  @Test def jobParametersAreReadAndErrorsLogged(): Unit = withExecutions(180705, (1807051, None, None)) {
    val params = JobParameters(1807051, "key", None, "import", None, None, None,
      Some(Seq("1", "\"x\"", "2")), None, None, None, None, None, fileContent = None)
    // "\"x\"" cannot be read as an Int, so 1 and 2 remain and one error is logged.
    assertEquals(Seq(1, 2), JobUtil.getParameters[Int](params, 1807051, jobLogUtil).sorted)
    // No filters with isOptionnal true returns the default 7 without logging, so the error count
    // below is still 1.
    assertEquals(7, JobUtil.getFilters[Int](params, 1807051, jobLogUtil, 7, isOptionnal = true))
    assertEquals(5, JobUtil.getFilters[Int](params.copy(filters = Some(Seq("5"))), 1807051, jobLogUtil, 7))
    db.withConnection { implicit c => assertEquals(1, executions.getErrorWC(1807051).size) }
    // Missing filters when not optional and missing parameters each log one more error: 1 + 1 + 1
    // = 3.
    assertEquals(7, JobUtil.getFilters[Int](params, 1807051, jobLogUtil, 7))
    assertEquals(Seq(), JobUtil.getParameters[Int](params.copy(parameters = None), 1807051, jobLogUtil))
    db.withConnection { implicit c => assertEquals(3, executions.getErrorWC(1807051).size) }
    // * matches any run of characters and the whole name must match, so "data.csv" rejects
    // "data_2020.csv".
    assertTrue(JobUtil.fileMatchFilter("data*.csv", "data_2020.csv"))
    assertFalse(JobUtil.fileMatchFilter("data*.csv", "data_2020.txt"))
    assertFalse(JobUtil.fileMatchFilter("data.csv", "data_2020.csv"))
  }
}
