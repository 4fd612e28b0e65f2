/*
 * Runs SieauParametersDao against the application's database, obtained through Start.instanceOf,
 * and checks each public behaviour in turn: the insert-update-read-delete cycle, update acting as
 * an upsert, getValue across modules, integer parsing in getInt, substring filtering in getAll,
 * and bulk writes. Each test writes under its own module name (TEST_CRUD, TEST_UPSERT and so on),
 * so no test reads another's rows. Each test also deletes what it wrote before it ends.
 */
package fr.belrabex.daeau.administration

import fr.belrabex.Start
import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.administration.model.SieauParameters
import org.junit.Assert._
import org.junit.Test

class SieauParametersDaoTest {
  /**
   * One DAO instance for the whole class, taken from the running application rather than built by
   * hand.
   */
  private val dao = Start.instanceOf[SieauParametersDao]

  @Test def insertUpdateGetGetAllDelete(): Unit = {
    val first = SieauParameters("TEST_CRUD", "first", Some("1"))
    val second = SieauParameters("TEST_CRUD", "second", Some("two"))
    // insert returns the number of rows written; the optional second argument is the login stored
    // with the row, which the update below replaces with its own.
    assertEquals(1, dao.insert(first, Some("tester")))
    assertEquals(1, dao.insert(second))
    assertEquals(1, dao.update(first.copy(value = Some("11")), Some("updater")))
    val read = dao.get("first", "TEST_CRUD").get
    assertEquals(Some("11"), read.value)
    assertEquals(Some("updater"), read.updateLogin)
    // With no filter, getAll returns every parameter of the module, here exactly the two just
    // inserted.
    assertEquals(Set("first", "second"), dao.getAll(None, "TEST_CRUD").map(_.parameter).toSet)
    assertEquals(1, dao.delete(first))
    assertEquals(1, dao.delete(second))
    assertEquals(None, dao.get("first", "TEST_CRUD"))
    assertTrue(dao.getAll(None, "TEST_CRUD").isEmpty)
  }

  @Test def updateOfAnUnknownParameterInsertsIt(): Unit = {
    val parameter = SieauParameters("TEST_UPSERT", "unknown", Some("value"))
    // The parameter does not exist yet, yet update still writes one row, so update also creates.
    assertEquals(1, dao.update(parameter))
    assertEquals(Some("value"), dao.getString("unknown", "TEST_UPSERT"))
    dao.delete(parameter)
  }

  @Test def getValueOfAParameterOfSeveralModulesIsTheSieauOne(): Unit = {
    // The same parameter name exists under two modules, and getValue, which takes no module, must
    // return the SIEAU row's value.
    val parameters = Seq(SieauParameters("TEST_928A", "value928A", Some("other")), SieauParameters("SIEAU", "value928A", Some("sieau")))
    parameters.foreach(dao.insert(_))
    try assertEquals(Some("sieau"), dao.getValue("value928A"))
    finally parameters.foreach(dao.delete)
  }

  @Test def getIntOfANonNumericValueIsNone(): Unit = {
    val numeric = SieauParameters("TEST_INT", "numeric", Some("42"))
    val text = SieauParameters("TEST_INT", "text", Some("forty-two"))
    dao.insert(numeric)
    dao.insert(text)
    assertEquals(Some(42), dao.getInt("numeric", "TEST_INT"))
    // A value that does not parse as an integer gives None rather than an exception.
    assertEquals(None, dao.getInt("text", "TEST_INT"))
    dao.delete(numeric)
    dao.delete(text)
  }

  @Test def getAllWithAFilterMatchesASubstring(): Unit = {
    val parameters = Seq(SieauParameters("TEST_FILTER", "mapCenter", Some("a")),
      SieauParameters("TEST_FILTER", "mapZoom", Some("b")), SieauParameters("TEST_FILTER", "previewSize", Some("c")))
    parameters.foreach(dao.insert(_))
    // The filter matches anywhere in the parameter name: "map" matches two names at their start,
    // and "viewS" matches previewSize in its middle.
    assertEquals(Set("mapCenter", "mapZoom"), dao.getAll(Some("map"), "TEST_FILTER").map(_.parameter).toSet)
    assertEquals(Seq("previewSize"), dao.getAll(Some("viewS"), "TEST_FILTER").map(_.parameter))
    parameters.foreach(dao.delete)
  }

  @Test def updateMultipleParametersReturnsTheRowsWritten(): Unit = {
    val existing = SieauParameters("TEST_MULTI", "existing", Some("old"))
    dao.insert(existing)
    val written = dao.updateMultipleParameters(Seq(existing.copy(value = Some("new")),
      SieauParameters("TEST_MULTI", "added", Some("added"))))
    // The result sums the rows written: one existing row updated plus one new row inserted gives
    // 2.
    assertEquals(2, written)
    assertEquals(Some("new"), dao.getString("existing", "TEST_MULTI"))
    assertEquals(Some("added"), dao.getString("added", "TEST_MULTI"))
    // Cleanup reads the module back, so it also deletes the row that the bulk call created.
    dao.getAll(None, "TEST_MULTI").foreach(dao.delete)
  }
}
