/*
 * Tests hydrometric stations, events, measures and chronic series against the database. The sql
 * helper runs raw statements for seeding, per-station tables and cleanup, and each test removes
 * what it wrote in a finally block. Values are traced from a fixed day, 2021-04-06 07:30. The
 * measure DAOs return (inserted, updated) pairs, and those pairs show whether a write created or
 * replaced a row.
 */
package fr.belrabex.daeau.hydrometry

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.hydrometry.chronic.{HydroChronicDao, HydroChronicMeasureInput}
import fr.belrabex.daeau.hydrometry.domain.input.{HydrologicalObservationInput, HydrologicalStationMeasureInput}
import fr.belrabex.daeau.hydrometry.domain.{HydroStationWithLinks, HydrologicalEvent}
import fr.belrabex.daeau.hydrometry.itf.{HydrologicalStationDao, HydrometryEventDao, HydrometryMeasureDao}
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class HydrometryTest {
  private val db = Start.instanceOf[Database]
  private val day = new DateTime(2021, 4, 6, 7, 30)

  /**
   * Runs each statement as an update, in order, on one connection.
   */
  private def sql(statements: String*): Unit = db.withConnection { implicit c => statements.foreach(SQL(_).executeUpdate()) }

  @Test def stationsAndTheirObservations(): Unit = {
    val dao = Start.instanceOf[HydrologicalStationDao]
    val station = HydroStationWithLinks(None, Some("HYD1515A"), Some("Pont de la Scie"), townCode = Some("15002"))
    // insert returns Some((1, id)). A second insert of the same code gives None.
    val Some((1, a)) = dao.insert(station)
    val Some((1, b)) = dao.insert(station.copy(code = Some("HYD1515B"), name = Some("Moulin")))
    try {
      assertEquals(None, dao.insert(station))
      assertEquals(Set("HYD1515A", "HYD1515B"), dao.getAll(Seq(a, b)).flatMap(_.code).toSet)
      assertEquals(Some(b), dao.get("HYD1515B").map(_.id))
      // The search text scie matches the name Pont de la Scie without regard to case, and only
      // within the given ids.
      assertEquals(Seq(a), dao.getAll(Some(GetAllQueryParams(None, Some("scie"), None, None, None)), Some(Seq(a.toInt, b.toInt))).map(_.id))
      assertEquals(Seq(), dao.getAll(Some(GetAllQueryParams(None, Some("scie"), None, None, None)), Some(Seq(b.toInt))))
      assertEquals(1, dao.update(dao.getWithLinks(a.toInt).get.copy(name = Some("Pont neuf"), link_landmarks = None)))
      assertEquals(Some("Pont neuf"), dao.get(a).flatMap(_.name))
      // Sets the coordinates and records the login as the update login.
      assertEquals(1, dao.updateLocalisation("locator", b, 1.5, 2.5, 2154))
      assertEquals((Some(1.5), Some("locator")), dao.get(b).map(s => (s.x, s.updateLogin)).get)
      // The station is found from its code inside a file name.
      assertEquals(Some(b), dao.getHydrometerIdByFileName("export_HYD1515B_2021.csv"))
      val observation = HydrologicalObservationInput(a.toInt, Some(day), Some(1), Some("ASS"))
      Seq(observation, observation.copy(observationDate = Some(day.plusDays(2))), observation.copy(siteCode = b.toInt))
        .foreach(o => assertEquals(1, dao.createObservation("observer", o)))
      assertEquals(2, dao.getObservationsByStation(a.toInt).size)
      // the last observation of each station
      assertEquals(Set((a.toInt, day.plusDays(2)), (b.toInt, day)), dao.getAllLastObservations()
        .filter(o => Seq(a, b).contains(o.siteCode.toDouble)).map(o => (o.siteCode, o.observationDate.get)).toSet)
      assertEquals(1, dao.delete(a.toInt))
      assertEquals(None, dao.get(a))
    } finally sql("DELETE FROM stations_hydro WHERE codehydro LIKE 'HYD1515%'", s"DELETE FROM hydro_observations WHERE codestation IN (${a.toInt}, ${b.toInt})")
  }

  @Test def eventsAreNumberedPerStation(): Unit = try {
    val dao = Start.instanceOf[HydrometryEventDao]
    assertEquals(1, dao.addTechnicalEvent(151540, "first"))
    assertEquals(1, dao.addTechnicalEvent(151541, "other station"))
    // Sets both stored event dates to the test day, so the replacing event below matches on date.
    sql("UPDATE evenements_hydro SET dateevenement = '2021-04-06 07:30' WHERE codestation IN (151540, 151541)")
    // an event of the station at a stored date replaces it, a new one takes the next number, one without a date is left out
    assertEquals(2, dao.updateEvents(151540, "u", Seq(HydrologicalEvent(151540, 0, Some(day), comment = Some("replaced")),
      HydrologicalEvent(151540, 0, Some(day.plusDays(1)), comment = Some("new")), HydrologicalEvent(151540, 0, None))))
    val events = db.withConnection { implicit c =>
      // The casts let the integer parsers read both code and number.
      SQL"SELECT codestation::int, numero::int, commentaires FROM evenements_hydro WHERE codestation IN (151540, 151541) ORDER BY 1, 2"
        .as((SqlParser.int(1) ~ SqlParser.int(2) ~ SqlParser.str(3)).*).map { case s ~ n ~ c => (s, n, c) }
    }
    assertEquals(Seq((151540, 1, "replaced"), (151540, 2, "new"), (151541, 1, "other station")), events)
  } finally sql("DELETE FROM evenements_hydro WHERE codestation IN (151540, 151541)")

  @Test def measuresOfAStationTable(): Unit = {
    val dao = Start.instanceOf[HydrometryMeasureDao]
    val columns = "datecreation TIMESTAMP, heure TIMESTAMP, valeur DOUBLE PRECISION, debit DOUBLE PRECISION, vitesse DOUBLE PRECISION, " +
      "analysepc VARCHAR, analysehb VARCHAR, continuite INTEGER, modeobtention VARCHAR, precision DOUBLE PRECISION, validite VARCHAR, " +
      "qualification VARCHAR, commentaire VARCHAR"
    // The DAO reads per-station tables named from the station id, so this test creates the raw
    // (brute) and typed (data) tables for 151542 and drops them at the end.
    sql(s"CREATE TABLE hydro_151542_brute ($columns)", s"CREATE TABLE hydro_151542_data ($columns, type VARCHAR)",
      "INSERT INTO hydro_151542_data (datecreation, heure, valeur, type) VALUES ('2021-04-06', '2021-04-06 08:00', 14.5, '7'), " +
        "('2021-04-07', '2021-04-07 08:00', 15.5, '8')")
    try {
      val m = HydrologicalStationMeasureInput(day.withTimeAtStartOfDay, day, Some(1.2), Some(1), Some(1), Some(2), None, None, None, Some(true))
      // Two measures with new hours are inserted, giving (2, 0).
      assertEquals((2, 0), dao.updateHydrologicalTypedMeasures(151542, 4, Seq(m, m.copy(date = day.plusDays(1).withTimeAtStartOfDay,
        hour = day.plusDays(1), value = Some(1.4)))))
      // Same date and hour with another value updates the existing row, giving (0, 1).
      assertEquals((0, 1), dao.updateHydrologicalTypedMeasures(151542, 4, Seq(m.copy(value = Some(1.3)))))
      assertEquals((1, 0), dao.updateHydrologicalTypedMeasures(151542, 5, Seq(m.copy(date = day.plusDays(3), value = Some(9)))))
      // The type 5 measure reads back with no value, and the two type 4 measures show the updated
      // 1.3 and 1.4.
      assertEquals(Seq(Some(1.3), Some(1.4), None), dao.getBruteMeasures("151542").sortBy(_.creationDate.getMillis).map(_.value))
      // A start date of day + 1 leaves out the day's measure.
      assertEquals(Seq(Some(1.4), None), dao.getBruteMeasures("151542", Some(day.plusDays(1).withTimeAtStartOfDay))
        .sortBy(_.creationDate.getMillis).map(_.value))
      assertEquals(Seq(), dao.getBruteMeasures("151542; DROP TABLE x"))
      // The last measure is the type 4 one at day + 1 with 1.4.
      assertEquals(Some((day.plusDays(1), 1.4)), dao.getLastMeasureDate(151542).map(d => (d.date, d.value)))
      // stations without a table are left out
      val situations = dao.getRawMeasuresSituation(Seq(151542, 151543), day.plusDays(2), 5, 4)
      assertEquals(Seq((151542, Some(1.4), 2, 2)), situations.map(s => (s.hydroId, s.value, s.measuresCount, s.allMeasuresCount)))
      // Only the data row of type 7 is returned, 14.5. A station without tables gives an empty
      // list.
      assertEquals(Seq(Some(14.5)), dao.getHydrologicalMeasuresFromType(151542, 7).map(_.value))
      assertEquals(Seq(), dao.getHydrologicalMeasuresFromType(151543, 7))
      // an update rewrites only the measure at its hour of the day
      val other = m.copy(hour = day.plusHours(2), value = Some(2.5))
      assertEquals((1, 0), dao.updateHydrologicalTypedMeasures(151542, 4, Seq(other)))
      assertEquals((0, 1), dao.updateHydrologicalTypedMeasures(151542, 4, Seq(other.copy(value = Some(2.6)))))
      // Between the start of day and day, the measures at 07:30 and 09:30 read back as 1.3 and
      // 2.6.
      assertEquals(Seq(Some(1.3), Some(2.6)), dao.getBruteMeasures("151542", Some(day.withTimeAtStartOfDay), Some(day)).map(_.value).sorted)
    } finally sql("DROP TABLE hydro_151542_brute", "DROP TABLE hydro_151542_data")
  }

  /**
   * Chronic measure for station 151544, type 4, with the value also as the initial value. It is
   * marked new by default with status 2.
   */
  private def chronic(date: DateTime, value: Double, isNew: Option[Boolean] = Some(true), status: Int = 2) =
    HydroChronicMeasureInput(151544, 4, date, Some(value), Some(value), None, Some(status), Some(1), None, None, None, None, None, None,
      None, None, None, isNew)

  @Test def chronicMeasuresAreCorrectedDeletedAndReset(): Unit = try {
    val dao = Start.instanceOf[HydroChronicDao]
    // The seeded row carries project T1515 so the cleanup can find it.
    sql("INSERT INTO parametrage_data (id, libelle, projet) VALUES (151544, 'other', 'T1515')")
    assertEquals((2, 0), dao.updateMeasures(Seq(chronic(day, 1.0), chronic(day.plusDays(1), 2.0, status = 3)), "u"))
    // Without the new flag the measure updates the stored one. The value becomes 1.1 while the
    // initial value stays 1.0.
    assertEquals((0, 1), dao.updateMeasures(Seq(chronic(day, 1.0, None).copy(value = Some(1.1))), "corrector"))
    // A measure without a value makes updateMeasures throw.
    assertThrows(classOf[Exception], () => dao.updateMeasures(Seq(chronic(day.plusDays(5), 1).copy(value = None)), "u"))
    assertEquals(Seq((Some(1.0), Some(1.1)), (Some(2.0), Some(2.0))),
      dao.getMeasures(151544, 4).sortBy(_.date.getMillis).map(m => (m.initialValue, m.value)))
    assertEquals(Some(day.plusDays(1)), dao.getLastMeasureDate(151544))
    assertEquals(Some(2.0), dao.getLastMeasure(151544).flatMap(_.value))
    val stats = dao.getMeasuresStats(151544).map(s => (s.typeId, s.label, s.control, s.validation))
    // The status 2 measure at day gives the control date, and the status 3 one at day + 1 gives
    // the validation date.
    assertEquals(Seq((4, Some("Hauteur"), Some(day), Some(day.plusDays(1)))), stats)
    assertEquals(Some((2.0, 1.1)), dao.getMinMaxFromEnveloppe(151544, day, 4))
    // The month averages fail with this message when the series is too short.
    assertEquals("Need 10 years of history to calculate IPS.", dao.getAllMonthAverages(151544, typeId = 4).failed.get.getMessage)
    // Deleting the corrected measure at day leaves only day + 1.
    assertEquals(1, dao.deleteMeasures(Seq(chronic(day, 1.0).copy(value = Some(1.1)))))
    assertEquals(Seq(day.plusDays(1)), dao.getAllTypes(151544).map(_.date))
    // the reset puts back the deleted measure and drops the corrections
    dao.resetMeasures(151544, day.minusDays(1), day.plusDays(2), 4, "resetter")
    // After the reset, both measures show their initial values with status 1 and qualification 4.
    assertEquals(Seq((Some(1.0), Some(1), Some(4)), (Some(2.0), Some(1), Some(4))),
      dao.getMeasures(151544, 4).sortBy(_.date.getMillis).map(m => (m.value, m.status, m.qualification)))
    dao.purgeMeasures(151544, day.minusDays(1), day.plusDays(2), 4)
    // Purging the range removes every measure of the station.
    assertEquals(Seq(), dao.getAllTypes(151544))
  } finally sql("DELETE FROM chroniques_hydro WHERE codestation = 151544", "DELETE FROM chroniques_hydro_suppr WHERE codestation = 151544",
    "DELETE FROM parametrage_data WHERE projet = 'T1515'")
}
