/*
 * Integration tests of the pluviometer, event and chronic measure DAOs against the injected
 * database. Each test inserts its own rows under 1515xx codes or the PLU1515 prefix and deletes
 * them in a finally block, so a failed assertion leaves nothing behind. Campaigns, sites, events
 * and users are inserted in SQL to set up the current campaign and event readings. Chronic
 * measures go through insertion, correction, deletion, reset and purge in that order, with each
 * step checked on the state the previous one left.
 */
package fr.belrabex.daeau.pluviometry

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.pluviometry.domain.PluviometerWithLinks
import fr.belrabex.daeau.pluviometry.domain.input.PluviometryEventInput
import fr.belrabex.daeau.pluviometry.itf.{PluvioChronicDao, PluviometerDao, PluviometryEventDao}
import fr.belrabex.daeau.pluviometry.model.chronic.PluvioChronicMeasureInput
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class PluviometryTest {
  private val db = Start.instanceOf[Database]
  private val day = new DateTime(2021, 9, 14, 6, 0)

  private def sql(statements: String*): Unit = db.withConnection { implicit c => statements.foreach(SQL(_).executeUpdate()) }

  @Test def pluviometersAreWrittenReadAndDeleted(): Unit = {
    val dao = Start.instanceOf[PluviometerDao]
    // The (1, a) pattern throws a MatchError unless exactly one row is written; the second element
    // is the new id.
    val (1, a) = dao.create(PluviometerWithLinks(None, Some("Pluvio des Crêtes"), code = Some("PLU1515A")))
    val (1, b) = dao.create(PluviometerWithLinks(None, Some("Pluvio du Lac"), code = Some("PLU1515B")))
    val (ia, ib) = (a.toInt, b.toInt)
    try {
      // Ids are consecutive; they are compared as numbers with a zero delta.
      assertEquals(a + 1, b, 0)
      assertEquals(Some(ib), dao.get("PLU1515B").map(_.id))
      assertEquals(Seq(ia, ib), dao.getAll(Seq(ia, ib)).map(_.id).sorted)
      // The search text matches the name regardless of case, so 'crêtes' finds 'Pluvio des
      // Crêtes'.
      assertEquals(Seq(ia), dao.getAll(Some(GetAllQueryParams(None, Some("crêtes"), None, None, None)), Some(Seq(ia, ib))).map(_.id))
      // 'plu1515' matches both codes in lower case, but the last argument narrows the result to
      // ib.
      assertEquals(Seq(ib), dao.getAll(Some(GetAllQueryParams(Some(1), Some("plu1515"), None, None, None)), Some(Seq(ib))).map(_.id))
      assertEquals(Seq("PLU1515A", "PLU1515B"), dao.getCodes(Some(Seq(ia, ib))).map(_.code).sorted)
      assertEquals(1, dao.update(dao.getWithLinks(ia).get.copy(name = Some("Crêtes hautes"))))
      // The login passed first becomes the update login, as the next assertion reads back.
      assertEquals(1, dao.updateContact("contact", a, Some(15)))
      assertEquals((Some("Crêtes hautes"), Some(15), Some("contact")), dao.get(ia).map(p => (p.name, p.contactCode, p.updateLogin)).get)
      // The pluviometer is found from a file name that starts with its code.
      assertEquals(Some(ib), dao.getPluviometerIdByFileName("PLU1515B-2021.txt"))
      // A pluvio_<id> table is created so that the next delete can be seen dropping it.
      sql(s"CREATE TABLE pluvio_$ib (x INTEGER)")
      assertEquals(1, dao.delete(ib))
      assertEquals(None, dao.get(ib))
      // pg_tables is the PostgreSQL table catalog, so a count of 0 shows the table is gone.
      db.withConnection { implicit c => assertEquals(Some(0), SQL"SELECT count(*) FROM pg_tables WHERE tablename = ${"pluvio_" + ib}".as(SqlParser.scalar[Int].singleOpt)) }
    } finally sql("DELETE FROM pluviometres WHERE identifiant LIKE 'PLU1515%'")
  }

  @Test def currentCampaignsAndEventsOfThePluviometers(): Unit = try {
    val dao = Start.instanceOf[PluviometerDao]
    // Campaign dates are written as dd/MM/yyyy text, so the open campaign starts three days before
    // the run.
    val today = DateTime.now
    sql("INSERT INTO pluviometres (codepluviometre, identifiant) VALUES (151550, 'PLU1550'), (151551, 'PLU1551')",
      s"INSERT INTO campagnes (codecampagne, datedebutapplication, datefinapplication) VALUES (151550, '${today.minusDays(3).toString("dd/MM/yyyy")}', NULL), " +
        s"(151551, '01/01/2000', '31/12/2000')",
      "INSERT INTO campagnes_sites (codecampagne, codesite) VALUES (151550, 151550), (151551, 151551)",
      s"INSERT INTO evenements_pluvio (codepluviometre, numero, type, dateevenement, datefin) VALUES (151550, 4, 'C', now() - interval '1 day', NULL), " +
        "(151550, 5, 'S', '2000-01-01', '2000-02-01'), (151551, 1, 'S', now() - interval '1 day', now() + interval '1 day')")
    // Only the two fixture pluviometers are kept, sorted by id.
    val read = dao.getAllPluviometerWithCampaignsAndEvents().filter(p => Seq(151550, 151551).contains(p.id)).sortBy(_.id)
    // 151550 has an open campaign and an open 'C' event 4, read as current campaign and comments;
    // its 2000 'S' event is over. The campaign of 151551 ended in 2000, but its 'S' event 1 spans
    // now and is read as monitoring.
    assertEquals(Seq((Some(151550.0), Some(4.0), None), (None, None, Some(1.0))),
      read.map(p => (p.currentCampaign, p.currentComments, p.currentMonitoring)))
  } finally sql("DELETE FROM pluviometres WHERE codepluviometre IN (151550, 151551)", "DELETE FROM campagnes WHERE codecampagne IN (151550, 151551)",
    "DELETE FROM campagnes_sites WHERE codecampagne IN (151550, 151551)", "DELETE FROM evenements_pluvio WHERE codepluviometre IN (151550, 151551)")

  @Test def eventsOfAPluviometer(): Unit = try {
    val dao = Start.instanceOf[PluviometryEventDao]
    // The campaign is tied to the pluviometer through campagnes_sites, and its update login
    // user1552 ties it to one of the two users.
    sql("INSERT INTO pluviometres (codepluviometre) VALUES (151552)", "INSERT INTO campagnes (codecampagne, loginmaj) VALUES (151552, 'user1552')",
      "INSERT INTO campagnes_sites (codecampagne, codesite) VALUES (151552, 151552)",
      "INSERT INTO utilisateurs (login, isadmin) VALUES ('user1552', '0'), ('other1552', '0')")
    // insert returns the event number, 1 and then 2 for the same pluviometer.
    assertEquals(1, dao.insert(PluviometryEventInput(151552, Some(day), comment = Some("first"), campaignCode = Some(151552)), "u"))
    assertEquals(2, dao.insert(PluviometryEventInput(151552, Some(day.plusDays(1)), comment = Some("second")), "u"))
    // A technical event is accepted for 151553, which has no pluviometer row.
    assertEquals(1, dao.addTechnicalEvent(151553, "elsewhere"))
    assertEquals(Seq(1, 2), dao.getAllByStation(151552).map(_.number).sorted)
    assertEquals(Set(151552, 151553), dao.getAllWithIds(Seq(151552, 151553)).map(_.code).toSet)
    // events of unknown pluviometers are left out
    assertEquals(Seq(151552, 151552), dao.getAll().map(_.code).filter(c => c == 151552 || c == 151553))
    assertEquals(1, dao.update(PluviometryEventInput(151552, Some(day), comment = Some("changed")), 2, "v"))
    assertEquals(Some("changed"), dao.get(151552, 2).flatMap(_.comment))
    // Updating an event number that doesn't exist returns 0.
    assertEquals(0, dao.update(PluviometryEventInput(151552, Some(day)), 9, "v"))
    // Only the event tied to the campaign of user1552 is returned; other1552 gets none.
    assertEquals(Seq(1), dao.getCampaignEvent(151552, "user1552").map(_.number))
    assertEquals(Seq(), dao.getCampaignEvent(151552, "other1552"))
    // The arguments are the event number first, then the pluviometer code.
    assertEquals(1, dao.delete(1, 151552))
    assertEquals(None, dao.get(151552, 1))
  } finally sql("DELETE FROM evenements_pluvio WHERE codepluviometre IN (151552, 151553)", "DELETE FROM pluviometres WHERE codepluviometre = 151552",
    "DELETE FROM campagnes WHERE codecampagne = 151552", "DELETE FROM campagnes_sites WHERE codecampagne = 151552",
    "DELETE FROM utilisateurs WHERE login IN ('user1552', 'other1552')")

  /**
   * A type 1 measure of pluviometer 151554 whose value is also written as its initial value; isNew
   * defaults to Some(true).
   */
  private def chronic(date: DateTime, value: Double, isNew: Option[Boolean] = Some(true)) =
    PluvioChronicMeasureInput(151554, 1, date, Some(value), Some(value), None, Some(2), Some(1), None, None, None, None, None, None, None,
      None, None, isNew)

  @Test def chronicMeasuresAreCorrectedDeletedAndReset(): Unit = try {
    val dao = Start.instanceOf[PluvioChronicDao]
    // The pair counts inserted measures, then updated ones.
    assertEquals((2, 0), dao.updateMeasures(Seq(chronic(day, 1.0), chronic(day.plusDays(1), 2.0)), "u"))
    // With isNew None the measure at day is updated: its value becomes 0.5 while the initial value
    // stays 1.0, as the next check shows.
    assertEquals((0, 1), dao.updateMeasures(Seq(chronic(day, 1.0, None).copy(value = Some(0.5))), "corrector"))
    assertEquals(Seq((Some(1.0), Some(0.5)), (Some(2.0), Some(2.0))),
      dao.getMeasures(151554, 1).sortBy(_.date.getMillis).map(m => (m.initialValue, m.value)))
    // Only measures after the given date are read.
    assertEquals(Seq(day.plusDays(1)), dao.getMeasures(151554, 1, Some(day)).map(_.date))
    assertEquals(Some(day.plusDays(1)), dao.getLastMeasureDate(151554))
    // Type 1 reports day+1, its last measure date, as control.
    assertEquals(Seq((1, Some(day.plusDays(1)))), dao.getMeasuresStats(151554).map(s => (s.typeId, s.control)))
    // Deleting with the corrected value removes the day measure; the second call finds nothing
    // left at day and returns 0.
    assertEquals(1, dao.deleteMeasures(Seq(chronic(day, 1.0).copy(value = Some(0.5)))))
    assertEquals(0, dao.deleteMeasures(Seq(chronic(day, 1.0))))
    // The reset over day-1 to day+2 brings both measures back, the deleted one included, at their
    // initial values 1.0 and 2.0, with status 1 and qualification 4.
    dao.resetMeasures(151554, day.minusDays(1), day.plusDays(2), 1, "resetter")
    assertEquals(Seq((Some(1.0), Some(1), Some(4)), (Some(2.0), Some(1), Some(4))),
      dao.getAllTypes(151554).sortBy(_.date.getMillis).map(m => (m.value, m.status, m.qualification)))
    // A purge over the same range leaves no last measure of type 1.
    dao.purgeMeasures(151554, day.minusDays(1), day.plusDays(2), 1)
    assertEquals(None, dao.getLastMeasure(151554, 1))
  } finally sql("DELETE FROM chroniques_pluvio WHERE codepluviometre = 151554", "DELETE FROM chroniques_pluvio_suppr WHERE codepluviometre = 151554")
}
