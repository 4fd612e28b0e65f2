/*
 * Checks the piezometry event DAOs on piezometer codes from 151510 to 151519. cleaning always
 * deletes those events afterwards, along with the campaign, Sandre code, user and intervention
 * rows the tests insert. The tests cover technical events numbered per piezometer, campaign events
 * a user may see, light events that skip exact repeats, and diagnostic interventions. sql runs raw
 * setup statements on one connection.
 */
package fr.belrabex.daeau.piezometry

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.piezometry.domain.{EventInterventionInput, PiezometerEvent}
import fr.belrabex.daeau.piezometry.itf.{PiezometerDiagnosticDao, PiezometerEventDao, PiezometryEventDao}
import fr.belrabex.daeau.piezometry.model.PiezometryEvent
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class PiezometerEventsTest {
  private val db = Start.instanceOf[Database]
  private val events = Start.instanceOf[PiezometryEventDao]
  private val piezometerEvents = Start.instanceOf[PiezometerEventDao]
  private val day = new DateTime(2022, 2, 1, 9, 0)

  private def sql(statements: String*): Unit = db.withConnection { implicit c => statements.foreach(SQL(_).executeUpdate()) }

  private def cleaning(test: => Unit): Unit = try test finally sql("DELETE FROM evenements WHERE codepiezometre BETWEEN 151510 AND 151519",
    "DELETE FROM campagnes WHERE codecampagne = 151510", "DELETE FROM campagnes_sites WHERE codecampagne = 151510",
    "DELETE FROM codes_sandre WHERE champ = 'EVENEMENTS' AND code = 151510", "DELETE FROM utilisateurs WHERE login = 'user1515'",
    "DELETE FROM evt_interventions WHERE codepiezometre = 151510")

  @Test def eventsAreNumberedPerPiezometerAndReplacedWhole(): Unit = cleaning {
    // Each call takes the piezometer's next number, so 151510 gets 1 then 2 and 151511 starts
    // again at 1. The optional flag is stored as graph "1", and its absence as "0".
    assertEquals(1, events.addTechnicalEvent(151510, "first"))
    assertEquals(1, events.addTechnicalEvent(151510, "second", Some(true)))
    assertEquals(1, events.addTechnicalEvent(151511, "other"))
    assertEquals(Seq((1.0, Some("0")), (2.0, Some("1"))), events.getEvents(151510).sortBy(_.number).map(e => (e.number, e.graph)))
    assertEquals(Some("second"), events.get(151510, 2).flatMap(_.comment))
    assertEquals(None, events.get(151510, 3))
    assertEquals(Set(151510.0, 151511.0), events.getEventsWithIds(Seq(151510, 151511)).map(_.code).toSet)
    // An empty id list gives an empty result.
    assertEquals(Seq(), events.getEventsWithIds(Seq()))
    // Replaces every event of the piezometer with the given ones and renumbers them 1 and 2 in
    // order, ignoring their own numbers 7 and 9. It returns how many were written.
    assertEquals(2, events.setPiezometerEvents(Seq(PiezometryEvent(151510, 7, Some(day), comment = Some("a")),
      PiezometryEvent(151510, 9, Some(day), comment = Some("b"))), 151510))
    assertEquals(Seq((1.0, Some("a")), (2.0, Some("b"))), events.getEvents(151510).sortBy(_.number).map(e => (e.number, e.comment)))
  }

  @Test def campaignEventsAreThoseTheUserMaySee(): Unit = cleaning {
    // Campaign 151510 is managed by contributor 1515, the contributor of user1515, and covers
    // sites 151512 and 151513. Of the four events, 151512/2 belongs to campaign 1, 151513/1 has
    // type P and no campaign, and 151514/1 is tied to the campaign on a site outside it.
    sql("INSERT INTO codes_sandre (champ, code, mnemonique) VALUES ('EVENEMENTS', 151510, 'K')",
      "INSERT INTO campagnes (codecampagne, typecampagne, codegestionnaire) VALUES (151510, 151510, 1515)",
      "INSERT INTO campagnes_sites (codecampagne, codesite) VALUES (151510, 151512), (151510, 151513)",
      "INSERT INTO utilisateurs (login, isadmin, codeintervenant) VALUES ('user1515', '0', 1515)",
      "INSERT INTO evenements (codepiezometre, numero, type, codecampagne) VALUES (151512, 1, 'K', 151510), (151512, 2, 'K', 1), " +
        "(151513, 1, 'P', NULL), (151514, 1, 'K', 151510)")
    // The event of campaign 1 and the one on site 151514 are left out. The event with no campaign
    // on a site of the campaign is kept.
    assertEquals(Set((151512.0, 1.0), (151513.0, 1.0)), events.getCampaignEvent(151510, "user1515").map(e => (e.code, e.number)).toSet)
    // A login with no user row sees nothing.
    assertEquals(Seq(), events.getCampaignEvent(151510, "nobody"))
  }

  @Test def lightEventsAreNotWrittenTwice(): Unit = cleaning {
    // Returns the number given to the event, as a double. The same piezometer, type, date and
    // comment a second time gives 0 and writes nothing, even without the job id. The next day
    // counts as new and gets number 2.
    assertEquals(1.0, piezometerEvents.insertEventLigth(151515, "T", day, "tool change", Some(1515L)), 0)
    assertEquals(0.0, piezometerEvents.insertEventLigth(151515, "T", day, "tool change", None), 0)
    assertEquals(2.0, piezometerEvents.insertEventLigth(151515, "T", day.plusDays(1), "tool change", None), 0)
    val full = PiezometerEvent(PiezometryEvent(151515, 0, Some(day), eventType = Some("T"), problem = Some("toolbox"),
      startDate = Some(day), comment = Some("full")), Some("transmission"), Some(1516L))
    // The full event takes the next number, 3. The same event with only its problem changed is
    // written as number 4.
    assertEquals(3, piezometerEvents.insert(full, "u"))
    assertEquals(4, piezometerEvents.insert(full.copy(event = full.event.copy(problem = Some("battery"))), "u"))
    val read = piezometerEvents.findEventsByType("T").filter(_.code == 151515).sortBy(_.number)
    // Number 2 came from a call without a job id; both full inserts carry 1516.
    assertEquals(Seq(Some(1515L), None, Some(1516L), Some(1516L)), read.map(_.jobexecutionid))
    assertEquals((Some("transmission"), Some("u")), (read(2).commentairetransmission, read(2).updateLogin))
    // only the technical events of a tool within the period go
    assertEquals(1, piezometerEvents.resetTechnicalEvents(151515, day.minusDays(1), day.plusDays(1)))
    assertEquals(Seq(1.0, 2.0, 4.0), events.getEvents(151515).map(_.number).sorted)
  }

  @Test def diagnosticActionsTakeTheNextIntervention(): Unit = cleaning {
    val action = EventInterventionInput(Some(151510), Some(1), None, Some(3), Some(4), Some(1.5), None)
    // createActions takes its connection implicitly, so both calls run on this connection. Each
    // inserts one intervention with its value, and the second id directly follows the first.
    db.withConnection { implicit c =>
      Start.instanceOf[PiezometerDiagnosticDao].createActions(action)
      Start.instanceOf[PiezometerDiagnosticDao].createActions(action.copy(value = Some(2.5)))
      val ids = SQL"SELECT idintervention, valeur FROM evt_interventions WHERE codepiezometre = 151510 ORDER BY idintervention"
        .as((SqlParser.int(1) ~ SqlParser.double(2)).*).map { case id ~ v => (id, v) }
      assertEquals(Seq(1.5, 2.5), ids.map(_._2))
      assertEquals(ids.head._1 + 1, ids(1)._1)
    }
  }
}
