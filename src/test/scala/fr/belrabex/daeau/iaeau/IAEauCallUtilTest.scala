/*
 * Tests IAEauCallUtil on an instance from Start. A request whose data field is an array of rows
 * comes back as one named result, with each cell turned into an IAVal. An error payload, or a data
 * field that is not rows, gives None instead. Each such failure writes a jobs_journal row under
 * the job execution id passed in. The failure test reads those rows back and deletes the rows of
 * both ids before its last assertion.
 */
package fr.belrabex.daeau.iaeau

import anorm.SqlParser._
import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.iaeau.model.IAVal
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import play.api.libs.json.Json

/** Calls of the scheduler's chains, on its stand-in (stubs/standins/WebServices.scala). */
class IAEauCallUtilTest {
  private val iaeau = Start.instanceOf[IAEauCallUtil]

  @Test def aChainRunsOnTheScheduler(): Unit = {
    val request = Json.obj("data" -> Json.arr(Json.arr(1.5, "a")))
    // Each cell maps by its JSON type: the number 1.5 fills the first IAVal field, and the string
    // "a" fills the second while the first stays None.
    val expected = Some(Seq((Some("CHAIN1907"), Some(1907), Seq(Seq(IAVal(Some(1.5)), IAVal(None, Some("a")))))))
    // The async call takes the job execution id in a second parameter list. The sync call below
    // takes none and must give the same result.
    assertEquals(expected, iaeau.callIAEau("CHAIN1907", request, "1907", "log1907")(190701L).map(_.map(d => (d.name, d.station, d.data))))
    assertEquals(expected, iaeau.callIAEauSync("CHAIN1907", request, "1907", "log1907").map(_.map(d => (d.name, d.station, d.data))))
    assertEquals(Some(Seq(Json.obj("chainCode" -> "CHAIN1907"))), iaeau.callIAEauBindings("CHAIN1907").map(_.map(_.binding)))
  }

  @Test def aFailedChainLogsAJobError(): Unit = {
    assertEquals(None, iaeau.callIAEau("CHAIN1907", Json.obj("error" -> Json.arr("No model")), "1907", "log1907")(190702L))
    // A data field that is a string rather than an array of rows also yields None and logs its own
    // error.
    assertEquals(None, iaeau.callIAEau("CHAIN1907", Json.obj("data" -> "not rows"), "1907", "log1907")(190702L))
    assertEquals(None, iaeau.callIAEauSync("CHAIN1907", Json.obj("error" -> Json.arr("No model")), "1907", "log1907"))
    val logs = Start.instanceOf[Database].withConnection { implicit c =>
      // Each row is joined as comment|value|station so that one string compare checks all three
      // columns. Ordering by id keeps the order of the two calls that used 190702.
      val logs = SQL"SELECT commentaire || '|' || valeur || '|' || station FROM jobs_journal WHERE job_execution_id = 190702 ORDER BY id"
        .as(scalar[String].*)
      SQL"DELETE FROM jobs_journal WHERE job_execution_id IN (190701, 190702)".executeUpdate()
      logs
    }
    assertEquals(Seq("error|Error on chain execution : No model|log1907", "error|Error during IAEau call (No 200 received)|log1907"), logs)
  }
}
