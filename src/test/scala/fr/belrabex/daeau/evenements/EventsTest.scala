/*
 * Tests the action and solution DAOs of the event module against the database. Actions are created
 * through the DAO and found back by reading their ids from evt_interventions. Solutions are seeded
 * by direct SQL. Both tests delete their rows and check that a second delete returns 0.
 */
package fr.belrabex.daeau.evenements

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.evenements.evtAction.input.EvtActionInput
import fr.belrabex.daeau.evenements.evtAction.itf.EvtActionDao
import fr.belrabex.daeau.evenements.evtSolutions.itf.EvtSolutionsDao
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class EventsTest {
  private val db = Start.instanceOf[Database]
  private val actions = Start.instanceOf[EvtActionDao]
  private val solutions = Start.instanceOf[EvtSolutionsDao]

  /**
   * Numbers restart per piezometer: the two actions on 180731 get 1 and 2, and the one on 180732
   * gets 1.
   */
  @Test def actionsAreNumberedByPiezometer(): Unit = {
    val input = EvtActionInput(180731, None, Some(2), Some(3), Some(1.5), Some(4), Some(5L), None, None)
    // Only this call passes a login, so only the first action reads back loginmaj tester.
    assertEquals(1, actions.create(input, Some("tester")))
    assertEquals(1, actions.create(input.copy(valeur = Some(2.5))))
    assertEquals(1, actions.create(input.copy(codepiezometre = 180732)))
    // create returns a row count, not an id, so the ids are read straight from the table in
    // creation order.
    val ids = db.withConnection { implicit c =>
      SQL"SELECT idintervention FROM evt_interventions WHERE codepiezometre IN (180731, 180732) ORDER BY idintervention"
        .as(SqlParser.scalar[Int].*)
    }
    // Expects three consecutive ids, which holds only if nothing else inserts meanwhile.
    assertEquals(Seq(ids.head, ids.head + 1, ids.head + 2), ids)
    val first = actions.get(ids.head).get
    assertEquals((180731, 1, Some(3), Some(1.5), Some(4), Some(5L), Some("tester")),
      (first.codepiezometre, first.numero, first.codesolution, first.valeur, first.idmateriel, first.jobExecutionId, first.loginmaj))
    // The update date is set on creation even though the input has none.
    assertTrue(first.datemaj.isDefined)
    assertEquals((2, None), actions.get(ids(1)).map(a => (a.numero, a.loginmaj)).get)
    assertEquals(1, actions.get(ids(2)).get.numero)
    ids.foreach(id => assertEquals(1, actions.delete(id)))
    assertEquals(None, actions.get(ids.head))
    assertEquals(0, actions.delete(ids.head))
  }

  @Test def solutionsByCodeOrRule(): Unit = {
    db.withConnection { implicit c =>
      SQL"""INSERT INTO evt_solutions (codesolution, description, actif, regledegestion)
            VALUES (180733, 'replace', '1', 'R1807A'), (180734, 'clean', '0', 'R1807B')""".executeUpdate()
    }
    assertEquals(Some("replace"), solutions.get(180733).flatMap(_.description))
    // getByRègle finds a solution by its management rule. An unknown rule gives None.
    assertEquals(Some(180734), solutions.getByRègle("R1807B").map(_.codesolution))
    assertEquals(None, solutions.getByRègle("R1807C"))
    assertEquals(1, solutions.delete(180733))
    assertEquals(1, solutions.delete(180734))
    assertEquals(None, solutions.get(180733))
    assertEquals(0, solutions.delete(180733))
  }
}
