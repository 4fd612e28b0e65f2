/*
 * Integration tests of the piezometer situation, control and map situation DAOs, run against the
 * database that Start injects. A fixture method inserts two piezometers, their station links and
 * raw measures, runs the test body, then deletes those rows even when an assertion fails. The
 * situation tests read the last measures of both piezometers at chosen dates and compare counts,
 * levels and threshold labels. The control test builds its inputs in memory. The map test takes
 * one map situation through creation, launch and result dates to deletion.
 */
package fr.belrabex.daeau.piezometry

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.piezometry.domain.PiezometerWithLinks
import fr.belrabex.daeau.piezometry.domain.input.PiezometerChronicMeasureInput
import fr.belrabex.daeau.piezometry.itf._
import fr.belrabex.daeau.piezometry.model.mapSituation.MapSituation
import fr.belrabex.daeau.piezometry.model.situation.PiezoChronicSituation
import fr.belrabex.daeau.referentials.sandreCode.model.SandreCode
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.threshold.StationThreshold
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class PiezometerSituationsTest {
  private val db = Start.instanceOf[Database]
  private val situations = Start.instanceOf[PiezometerSituationDao]
  /**
   * Reference date of the fixture measures, and also the creation and update date of every input
   * built by measure.
   */
  private val day = new DateTime(2021, 5, 3, 10, 0)

  /**
   * Runs the statements in turn on a single connection, each through anorm's executeUpdate.
   */
  private def sql(statements: String*): Unit = db.withConnection { implicit c => statements.foreach(SQL(_).executeUpdate()) }

  /**
   * Writes the value and the NGF level into two fields each; dataType -1 and status 2 are the
   * defaults. For example, measure(151530, day, 3, Some(97)) gives a raw measure of value 3 at
   * level 97.
   */
  private def measure(id: Int, date: DateTime, value: Double, ngf: Option[Double], dataType: Int = -1, status: Int = 2) =
    PiezometerChronicMeasureInput(id, dataType, date, Some(value), ngf, Some(2), Some(value), ngf, None, Some(status), Some(1), None,
      None, None, None, None, None, None, None, day, day, "t", Some(true))

  private def withPiezometers(test: => Unit): Unit = {
    // Only 151531 gets a landmark, an altimetric system and a measure method, which is why its
    // control list below is empty and the other one is full.
    sql("INSERT INTO piezometres (codepiezometre, codebss) VALUES (151530, 'BSS1530A'), (151531, 'BSS1530B')",
      "INSERT INTO reperes (codepiezometre, datedebut, hauteur) VALUES (151531, '2000-01-01', 0.5)",
      "INSERT INTO systemes_altimetriques (codepiezometre, datedebut, altitude) VALUES (151531, '1990-01-01', 100)",
      "INSERT INTO modes_mesures (codepiezometre, datedebut) VALUES (151531, '2000-01-01')")
    // 151530 gets level 97 on day and level 98 with status 1 the next day; 151531 gets level 95.5
    // and, on the same date, a type 3 measure of value 7 with no level.
    Start.instanceOf[PiezometerMeasureDao].updatePiezometerRawMeasures(Seq(measure(151530, day, 3, Some(97)),
      measure(151530, day.plusDays(1), 2, Some(98), status = 1), measure(151531, day, 5, Some(95.5)),
      measure(151531, day, 7, None, dataType = 3)), "t")
    // The cleanup is in finally, so a failed assertion still removes every fixture row, keyed on
    // the two piezometer codes.
    try test finally sql(Seq("piezometres", "reperes", "systemes_altimetriques", "modes_mesures", "chroniques_brutes")
      .map(t => s"DELETE FROM $t WHERE codepiezometre IN (151530, 151531)"): _*)
  }

  /**
   * Read again on each use, so the piezometers are loaded after the fixture rows exist.
   */
  private def piezometers = Start.instanceOf[PiezometerDaeau].getAll(Seq(151530, 151531))

  @Test def situationsOfTheLastMeasures(): Unit = withPiezometers {
    // The first code is written in lower case, yet it applies to BSS1530A, as the '< alert' label
    // below shows; the second threshold only applies to type 3 measures.
    val thresholds = Seq(StationThreshold(code = Some("bss1530a"), name = Some("alert"), value = Some(97.5)),
      StationThreshold(code = Some("BSS1530B"), name = Some("typed"), value = Some(8), dataType = Some("3")))
    // At day+5 each piezometer reports its latest level: 98 over 2 measures for 151530, and 95.5
    // over 1 for 151531, since its type 3 measure isn't counted. 98 lies above the 97.5 alert, so
    // there is no label.
    val raw = situations.getPiezometerRawMeasuresSituation(piezometers, day.plusDays(5), 10, thresholds).sortBy(_.piezometerId)
    assertEquals(Seq((151530, Some(98.0), 2, None), (151531, Some(95.5), 1, None)),
      raw.map(s => (s.piezometerId, s.ngf, s.measuresCount, s.threshold)))
    // At day+1h the next-day measure isn't taken yet, so 151530 reports 97, which is below 97.5
    // and gets '< alert'.
    assertEquals(Seq((151530, Some(97.0), Some("< alert")), (151531, Some(95.5), None)), situations.getPiezometerRawMeasuresSituation(
      piezometers, day.plusHours(1), 10, thresholds).sortBy(_.piezometerId).map(s => (s.piezometerId, s.ngf, s.threshold)))
    // Only 151531 has a type 3 measure, and its value 7 is below the typed threshold of 8.
    assertEquals(Seq((151531, Some(7.0), Some("< typed"))), situations.getPiezometerTypeMeasuresSituation(piezometers, day.plusDays(5),
      10, thresholds, 3).map(s => (s.piezometerId, s.value, s.threshold)))
    // the controls: the first piezometer has neither altimetric system, landmark nor measure method, and a raw
    // measure that is qualified; the second has all it needs
    val controlled = situations.getPiezometerRawMeasuresSituation(piezometers, day.plusDays(5), 10, Nil, Some(true)).sortBy(_.piezometerId)
    // Error ids come in ascending order; 151531 has none.
    assertEquals(Seq(Seq(1, 2, 3, 6), Seq()), controlled.map(_.controlErrors.get.map(_.id)))
    // The last error of 151530 carries the date of its next-day measure.
    assertEquals(Some(day.plusDays(1)), controlled.head.controlErrors.get.last.date)
    // No piezometers give no situations.
    assertEquals(Seq(), situations.getPiezometerRawMeasuresSituation(Nil, day, 10, Nil))
    // The unknown 151599 still gets an entry, with an empty list of days.
    val days = situations.getPiezometersSituationDays(Seq(151530, 151599), -1, day.plusDays(1), 3)
    // Days are truncated to midnight, each with a status and a count: status 2 on day, and status
    // 1 the day after.
    assertEquals(Seq((151530, Seq((day.withTimeAtStartOfDay, Some(2), Some(1)), (day.plusDays(1).withTimeAtStartOfDay, Some(1), Some(1)))),
      (151599, Seq())), days.map(d => (d.piezoId, d.days.map(m => (m.date, m.status, m.count)))))
  }

  /**
   * The samples table name is built from the lower-cased BSS code of 151531.
   */
  @Test def situationsOfTheSamples(): Unit = withPiezometers {
    sql("CREATE TABLE piezometre_prelevement_bss1530b (dateprelevement TIMESTAMP, heureprelevement TIMESTAMP, valeur DOUBLE PRECISION)",
      "INSERT INTO piezometre_prelevement_bss1530b VALUES ('2020-12-01', '2020-12-01 08:00', 5), ('2021-01-04', '2021-01-04 08:00', 4), ('2021-05-01', '2021-05-01 08:00', 1), " +
        "('2021-05-01', '2021-05-01 18:00', 2), ('2021-06-01', '2021-06-01 08:00', 9)")
    // The table is dropped in finally, and withPiezometers' own cleanup then runs around it.
    try {
      // the first piezometer has no samples table: it is left out, and the other read
      val read = situations.getPiezometerSampleMeasuresSituation(piezometers, day, 5,
        Seq(StationThreshold(code = Some("BSS1530B"), name = Some("low"), value = Some(3), dataType = Some("P"))))
      // Of the five samples, the four dated up to day are counted. The last of these is the 18:00
      // sample of 2021-05-01, value 2, which is below the low threshold of 3.
      assertEquals(Seq((151531, new DateTime(2021, 5, 1, 18, 0), Some(2.0), 4, 5, Some("< low"))),
        read.map(s => (s.piezometerId, s.lastMeasureHour, s.value, s.measuresCount, s.allMeasuresCount, s.threshold)))
      // These are midnight sample dates, and the June one is included even though it falls after
      // day.
      assertEquals(Seq(new DateTime(2021, 5, 1, 0, 0), new DateTime(2021, 5, 1, 0, 0), new DateTime(2021, 6, 1, 0, 0)), read.head.lastMeasuresDates)
    } finally sql("DROP TABLE piezometre_prelevement_bss1530b")
  }

  /**
   * Needs no database rows: the piezometer, its links and its situation are all built in memory.
   */
  @Test def controlsOfAPiezometer(): Unit = {
    val control = Start.instanceOf[PiezometerControl]
    val date = (y: Int) => Some(new DateTime(y, 1, 1, 0, 0))
    // The start date is 2010, the date that error 3 carries below.
    val situation = PiezoChronicSituation(151532, date(2010), date(2020), None, None, None, None, None, None, None, 2)
    val piezo = PiezometerWithLinks(None, Some(151532),
      link_altimetrySystems = Some(Seq(AltimetrySystem(151532, startDate = date(2000), altitude = Some(10.0)))),
      link_landmarks = Some(Seq(Landmark(151532, date(2005), date(2015), Some(1.0)), Landmark(151532, date(1995), None, Some(1.0)))),
      link_measureMethod = Some(Seq(MeasureMethod(151532, date(2012), None, periodicityAcqui = Some(4)))))
    // A referential entry whose code 4 is the periodicity of the measure method.
    val long = Some(Seq(SandreCode("MODES_MESURES.PERIODICITE", 4, "Plus d'un jour")))
    // the measure method starts after the first measure, a landmark stands before the altimetric system, the
    // periodicity isn't one of the latest referential
    assertEquals(Seq((3, date(2010)), (4, date(1995)), (5, date(2012))), control.checkControlErrors(piezo, situation, long, Some(None))
      .controlErrors.get.map(e => (e.id, e.date)))
    // With an empty referential error 5 goes away, and passing a date as the last argument adds
    // error 6.
    assertEquals(Seq(3, 4, 6), control.checkControlErrors(piezo, situation, Some(Nil), Some(date(2011))).controlErrors.get.map(_.id))
    // Without landmarks, measure method and start date, the error list is present but empty.
    assertEquals(Seq(), control.checkControlErrors(piezo.copy(link_landmarks = None, link_measureMethod = None),
      situation.copy(startDate = None), long, Some(None)).controlErrors.get)
  }

  /**
   * A map is created under the types 'piezo' and '1', and both are then found under 'PIEZOMETRY';
   * getAll with an unknown type throws.
   */
  @Test def mapSituationsAreLaunchedThroughTheJobService(): Unit = {
    val maps = Start.instanceOf[MapSituationDao]
    val map = MapSituation(0, Some("map1515"), calculType = Some("daily"), indicatorType = Some(3), updateLogin = Some("u"))
    try {
      assertEquals(1, maps.create("piezo", map))
      assertEquals(1, maps.create("1", map.copy(name = Some("map1515b"), calculType = Some("manual")), launch = true))
      val created = maps.getAll("PIEZOMETRY").filter(_.name.exists(_.startsWith("map1515"))).sortBy(_.id)
      // Ids are given in creation order, one apart.
      val (first, second) = (created.head.id, created(1).id)
      assertEquals(first + 1, second)
      // Only the daily map is scheduled, while the manual one launched at creation waits alongside
      // it.
      assertEquals(Seq(first), maps.getScheduled("piezometry").map(_.id).filter(created.map(_.id).contains))
      assertEquals(Seq(first, second), maps.getWaiting("piezometry").map(_.id).filter(created.map(_.id).contains).sorted)
      assertEquals(1, maps.update("piezometry", created.head.toMapSituation.copy(status = Some(2), nbValues = Some(2))))
      // setProgressWC runs on a connection that the caller passes in.
      assertEquals(1, db.withConnection(c => maps.setProgressWC("piezometry", first, 50)(c)))
      // An unknown id updates nothing and returns 0 instead of failing.
      assertEquals(0, maps.update("piezometry", map.copy(id = -1)))
      assertEquals(1, maps.launch("piezometry", first))
      // Three results for the first map: two dated 2021-02-01, created 2021-03-01 and 2021-03-05,
      // and one dated 2021-04-01.
      sql(s"INSERT INTO chroniques_calcul (codepiezometre, typeid, idindicateur, datemesure, datecreation) VALUES " +
        s"(151533, $first, 3, '2021-02-01', '2021-03-01'), (151534, $first, 3, '2021-02-01', '2021-03-05'), (151533, $first, 3, '2021-04-01', '2021-04-02')")
      val read = maps.getAll("piezometry").find(_.id == first).get
      // After launch the status is back to 0 while progress and nbValues keep 50 and 2; startDate
      // is 2021-03-01, the earliest creation date among the results.
      assertEquals((Some(0), Some(50.0), Some(2), Some(new DateTime(2021, 3, 1, 0, 0))),
        (read.status, read.progress, read.nbValues, read.startDate))
      // With 2021-02-14 only 2021-02-01 comes back; with no date, both distinct dates come back.
      assertEquals(Seq(new DateTime(2021, 2, 1, 0, 0)), maps.getMapResultsDates("piezometry", first, Some(new DateTime(2021, 2, 14, 0, 0))))
      assertEquals(2, maps.getMapResultsDates("piezometry", first, None).size)
      // The count of 4 matches the map row plus its three results.
      assertEquals(4, maps.delete("piezometry", read.toMapSituation))
      assertThrows(classOf[Exception], () => maps.getAll("unknown"))
    } finally sql("DELETE FROM piezo_carte_situation WHERE nomcarte LIKE 'map1515%'", "DELETE FROM chroniques_calcul WHERE codepiezometre IN (151533, 151534)")
  }
}
