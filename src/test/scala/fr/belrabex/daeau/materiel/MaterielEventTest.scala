/*
 * Tests the materiel event type and materiel event DAOs against the database through instances
 * from Start. Event types go through add, read, list, update and delete. Events are added for two
 * materiels, then read per materiel, in full, and per exploitation. The exploitation lookup only
 * works once a sampling-point row and a situation row are inserted by SQL, and a finally block
 * removes those rows.
 */
package fr.belrabex.daeau.materiel

import fr.belrabex.Start
import anorm._
import fr.belrabex.daeau.materiel.domain.model.events.input.{MaterielEventInput, MaterielEventTypeInput}
import fr.belrabex.daeau.materiel.itf.events.{MaterielEventDao, MaterielEventTypeDao}
import org.joda.time.DateTime
import play.api.db.Database
import org.junit.Assert._
import org.junit.Test

class MaterielEventTest {
  @Test def eventTypes(): Unit = {
    val types = Start.instanceOf[MaterielEventTypeDao]
    // The first type carries a reference code and the second none, so the read-back at the next
    // assertions shows which fields were stored.
    val first = types.addMaterielEventType(MaterielEventTypeInput(Some(18090), "panne1807", None, None), "tester")
    val second = types.addMaterielEventType(MaterielEventTypeInput(None, "vol1807", None, None), "tester")
    // Two adds in a row are expected to get consecutive ids.
    assertEquals(first + 1, second)
    val read = types.getMaterielsEventsType(first).get
    assertEquals((Some(18090L), "panne1807", Some("tester")), (read.referenceCode, read.name, read.updateLogin))
    // The table may hold other types, so the listing is narrowed to the two ids created here.
    assertEquals(Set(first, second), types.getAllMaterielsEventsTypes().map(_.id).filter(Set(first, second)).toSet)
    // The update writes every field of the first type onto the second, so the second also takes
    // reference code 18090, as the next assertion confirms.
    assertEquals(1, types.updateMaterielEventType(second, read.copy(name = "theft1807"), "updater"))
    assertEquals(Some(("theft1807", Some(18090L), Some("updater"))), types.getMaterielsEventsType(second).map(t => (t.name, t.referenceCode, t.updateLogin)))
    // An id that matches no row updates nothing and returns 0 instead of failing.
    assertEquals(0, types.updateMaterielEventType(-1807, read, "updater"))
    assertEquals(1, types.deleteMaterielEventType(first))
    assertEquals(1, types.deleteMaterielEventType(second))
    assertEquals(None, types.getMaterielsEventsType(first))
  }

  @Test def eventsOfMaterielsAndOfTheMaterielsOfAnExploitation(): Unit = {
    val events = Start.instanceOf[MaterielEventDao]
    val day = new DateTime(2022, 1, 10, 0, 0)
    def event(materiel: Long, date: Option[DateTime]) = MaterielEventInput(Some("variousMateriel"), Some(materiel), Some(1), date,
      Some(2), Some("c"), None, None, None)
    // Materiel 180901 gets one event dated after the situation date (day + 5), one before it (day
    // - 5) and one with no date; materiel 180902 gets a single event.
    val inSituation = events.addMaterielEvent(event(180901, Some(day.plusDays(5))), "tester")
    val before = events.addMaterielEvent(event(180901, Some(day.minusDays(5))), "tester")
    val undated = events.addMaterielEvent(event(180901, None), "tester")
    val other = events.addMaterielEvent(event(180902, Some(day)), "tester")
    val db = Start.instanceOf[Database]
    db.withConnection { implicit c =>
      // Links exploitation 180903 to installation 180904, the site the next insert places materiel
      // 180901 on.
      SQL"INSERT INTO agri_exploitations_points_prelevements (codeexploitation, codeinstallation) VALUES (180903, 180904)".executeUpdate()
      SQL"""INSERT INTO mat_divers_situations (idsituation, id, codesite, typesite, codeetat, datesituation)
            VALUES (180905, 180901, 180904, 7, 1, ${day.toDate})""".executeUpdate()
    }
    try {
      assertEquals(Seq(inSituation, before, undated).sorted, events.getMaterielsEvents(180901).map(_.id).sorted)
      assertEquals(Set(inSituation, other), events.getAllMaterielsEvents().map(_.id).filter(Set(inSituation, other)).toSet)
      // Of the three events of 180901, the one dated before the situation (day - 5) is expected to
      // be left out, while the undated event is kept.
      assertEquals(Seq(inSituation, undated), events.getMaterielsEventsByExploitation(180903).map(_.id).sorted)
      assertEquals(Seq(), events.getMaterielsEventsByExploitation(180909))
      val read = events.getMaterielsEvents(180902).head
      assertEquals((Some("variousMateriel"), Some(day), Some("tester")), (read.materielType, read.eventDate, read.updateLogin))
      assertEquals(1, events.updateMaterielEvent(other, read.copy(comment = Some("changed")), "updater"))
      assertEquals(Seq((Some("changed"), Some("updater"))), events.getMaterielsEvents(180902).map(e => (e.comment, e.updateLogin)))
      assertEquals(1, events.deleteMaterielEvent(other))
      assertEquals(0, events.deleteMaterielEvent(other))
      // The three remaining events of materiel 180901 are deleted in one call, which returns 3.
      assertEquals(3, events.deleteAllMaterielEvents(180901))
      assertEquals(Seq(), events.getMaterielsEvents(180901))
    } finally db.withConnection { implicit c =>
      SQL"DELETE FROM agri_exploitations_points_prelevements WHERE codeexploitation = 180903".executeUpdate()
      SQL"DELETE FROM mat_divers_situations WHERE idsituation = 180905".executeUpdate()
    }
  }
}
