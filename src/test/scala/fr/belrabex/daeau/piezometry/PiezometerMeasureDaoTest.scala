/*
 * Checks the piezometer measure DAO on the raw, typed and computed measure tables and on per-code
 * measure tables. measure builds a chronic input with the value, cote 2, job execution 15, status
 * 2 and qualification 1 by default. Its isNew of Some(true) makes an insert, while None turns the
 * same input into an update of the stored measure at that date. cleaning always removes every row
 * of the listed codes from the measure, deleted-measure, computed, landmark and altimetry tables.
 * Most write calls return a pair read as (updated, inserted).
 */
package fr.belrabex.daeau.piezometry

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.piezometry.domain.input.{PiezometerChronicMeasureInput, PiezometerMeasureInput, PiezometerSampleInput}
import fr.belrabex.daeau.piezometry.itf.PiezometerMeasureDao
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class PiezometerMeasureDaoTest {
  private val db = Start.instanceOf[Database]
  private val dao = Start.instanceOf[PiezometerMeasureDao]
  private val day = new DateTime(2021, 3, 10, 8, 0)

  private def measure(id: Int, date: DateTime, value: Double, isNew: Option[Boolean] = Some(true), dataType: Int = -1,
                      status: Option[Int] = Some(2), qualification: Option[Int] = Some(1)) =
    PiezometerChronicMeasureInput(id, dataType, date, None, None, Some(2), Some(value), None, None, status, qualification, None,
      None, None, None, None, None, None, Some(15), day, day, "t", isNew)

  private def sql(statements: String*): Unit = db.withConnection { implicit c => statements.foreach(SQL(_).executeUpdate()) }

  private def cleaning(ids: Int*)(test: => Unit): Unit = try test finally sql(
    Seq("chroniques_brutes", "chroniques_brutes_suppr", "chroniques_calcul", "reperes", "systemes_altimetriques")
      .map(t => s"DELETE FROM $t WHERE codepiezometre IN (${ids.mkString(",")})"): _*)

  @Test def rawMeasuresAreWrittenReadAndCorrected(): Unit = cleaning(151501, 151502) {
    // Three new measures on two piezometers: nothing updated and three inserted.
    assertEquals((0, 3), dao.updatePiezometerRawMeasures(Seq(measure(151501, day, 3.5), measure(151501, day.plusDays(1), 4.0),
      measure(151502, day, 1.0)), "raw"))
    // a correction keeps the initial value; an update of a measure that isn't stored changes nothing
    assertEquals((1, 0), dao.updatePiezometerRawMeasures(Seq(measure(151501, day, 3.5, None).copy(initialValue = Some(3.5),
      value = Some(3.2)), measure(151501, day.plusDays(9), 1.0, None)), "raw"))
    // Measures come back in date order: the corrected 3.2 with its kept initial value 3.5 comes
    // first.
    val read = dao.getPiezometerBruteMeasures(151501)
    assertEquals(Seq((Some(3.5), Some(3.2)), (Some(4.0), Some(4.0))), read.map(m => (m.initialValue, m.value)))
    assertEquals((Some(2.0), Some(15), Some("raw")), (read.head.cote, read.head.jobExecutionId, read.head.updateLogin))
    // With a start of day plus one hour, only the next-day measure is returned.
    assertEquals(Seq(day.plusDays(1)), dao.getPiezometerMeasuresFromType(151501, -1, Some(day.plusHours(1)), None).map(_.date))
    assertEquals(Seq(151501, 151501, 151502), dao.getPiezometersMeasuresFromType(Seq(151501, 151502), -1).map(_.piezoId))
    assertEquals(Some(day.plusDays(1)), dao.getLastMeasureDate(151501))
    // Here the date is an upper bound: the latest value up to day plus one hour is the corrected
    // 3.2, not the next day's 4.0.
    assertEquals(Some(3.2), dao.getLastValue(151501, -1, Some(day.plusHours(1))))
    // 151599 has no measure and is left out of the map.
    assertEquals(Map(151501 -> day.plusDays(1), 151502 -> day), dao.getLastDates(Seq(151501, 151502, 151599), -1))
    // replacing the period deletes what it held, measures outside it stay
    assertEquals((1, 1), dao.replacePiezometerRawMeasures(Seq(measure(151501, day.plusHours(2), 5.0)), day.minusHours(1),
      day.plusHours(3), "raw"))
    assertEquals(Seq(5.0, 4.0), dao.getPiezometerBruteMeasures(151501).flatMap(_.value))
  }

  @Test def deletedMeasuresComeBackOnResetAndGoOnPurge(): Unit = cleaning(151503) {
    dao.updatePiezometerTypedMeasures(Seq(measure(151503, day, 2.0), measure(151503, day.plusDays(1), 2.5)), "typed")
    // Corrects the typed measure at day to 1.8 with status 3, an update rather than an insert.
    assertEquals((1, 0), dao.updatePiezometerTypedMeasures(Seq(measure(151503, day, 2.0, None).copy(initialValue = Some(2.0),
      value = Some(1.8), status = Some(3))), "corrector"))
    assertEquals(1, dao.deletePiezometerTypedMeasures(Seq(measure(151503, day.plusDays(1), 2.5))))
    // Deleting a measure that is not stored returns 0.
    assertEquals(0, dao.deletePiezometerTypedMeasures(Seq(measure(151503, day.plusDays(5), 2.5))))
    assertEquals(Seq(1.8), dao.getPiezometerMeasuresFromType(151503, -1).flatMap(_.value))
    // getDeletedMeasures takes its connection in a second parameter list. It lists the next-day
    // measure deleted just before.
    assertEquals(Seq(day.plusDays(1)), db.withConnection(c => dao.getDeletedMeasures(151503, day, day.plusDays(2), -1, "u")(c)).map(_.date))
    // the reset puts the deleted measure back and drops every correction of the period
    assertEquals(2, dao.resetPiezometerTypedMeasures(151503, day, day.plusDays(2), -1, "resetter"))
    assertEquals(Seq((Some(2.0), Some(1), Some(4)), (Some(2.5), Some(1), Some(4))),
      dao.getPiezometerMeasuresFromType(151503, -1).map(m => (m.value, m.status, m.qualification)))
    dao.deletePiezometerTypedMeasures(Seq(measure(151503, day, 2.0)))
    // After the measure at day is deleted too, the purge counts 2 for the period. The reset that
    // follows finds nothing left to restore.
    assertEquals(2, dao.purgePiezometerAllMeasures(151503, day, day.plusDays(2), -1))
    assertEquals(0, dao.resetPiezometerTypedMeasures(151503, day, day.plusDays(2), -1, "resetter"))
  }

  @Test def newTypedMeasuresTakeTheLandmarkOfTheirDate(): Unit = cleaning(151504) {
    // Gives the piezometer two successive landmarks, 0.5 for the earlier period and an open-ended
    // 0.8 after it, and one altimetry system of 100.
    sql("INSERT INTO reperes (codepiezometre, datedebut, datefin, hauteur) VALUES (151504, '2000-01-01', '2020-12-31', 0.5), (151504, '2021-01-01', NULL, 0.8)",
      "INSERT INTO systemes_altimetriques (codepiezometre, datedebut, altitude) VALUES (151504, '1990-01-01', 100)")
    // The older measure falls under the 0.5 landmark and the one at day under 0.8. Both take the
    // altitude 100.
    dao.updatePiezometerTypedMeasures(Seq(measure(151504, day, 3.0), measure(151504, new DateTime(2015, 1, 1, 0, 0), 2.0)), "t")
    assertEquals(Seq((Some(0.5), Some(100.0)), (Some(0.8), Some(100.0))),
      dao.getPiezometerBruteMeasures(151504).map(m => (m.landmark, m.refAlti)))
    // A typed measure without a value is refused with an exception.
    assertThrows(classOf[Exception], () => dao.updatePiezometerTypedMeasures(Seq(measure(151504, day, 1.0).copy(value = None)), "t"))
    // a landmark moved: the measures it covers follow it, the others are left as they are
    sql("UPDATE reperes SET hauteur = 0.6 WHERE codepiezometre = 151504 AND hauteur = 0.8")
    // Only the measure under the moved landmark is rewritten, so 1 comes back. A second run finds
    // nothing to change and returns 0.
    assertEquals(1, dao.updateMeasuresLandmarksAndRefAltis(151504))
    assertEquals(Seq(Some(0.5), Some(0.6)), dao.getPiezometerBruteMeasures(151504).map(_.landmark))
    assertEquals(0, dao.updateMeasuresLandmarksAndRefAltis(151504))
  }

  @Test def badStatusAndQualificationCouplesAreFound(): Unit = cleaning(151505, 151506) {
    // 151505 has status and qualification pairs (2,1), (1,1) and (3,4). 151506 has (1,4), plus a
    // measure of data type 3 with (1,1) the day before.
    dao.updatePiezometerRawMeasures(Seq(measure(151505, day, 1), measure(151505, day.plusDays(1), 1, status = Some(1)),
      measure(151505, day.plusDays(2), 1, status = Some(3), qualification = Some(4)), measure(151506, day, 1, status = Some(1),
        qualification = Some(4)), measure(151506, day.minusDays(1), 1, dataType = 3, status = Some(1))), "t")
    // Only the (1,1) measure of data type -1 is reported, with its date. The same pair on data
    // type 3 is not reported.
    assertEquals(Some(day.plusDays(1)), dao.searchBadStatusAndQualification(151505))
    assertEquals(None, dao.searchBadStatusAndQualification(151506))
    assertEquals(Seq((151505, day.plusDays(1))), dao.searchBadStatusAndQualification(Seq(151505, 151506)))
    // The list form returns one (id, date) pair per piezometer with a finding, and an empty list
    // for no ids.
    assertEquals(Seq(), dao.searchBadStatusAndQualification(Seq()))
  }

  @Test def readsOfGroupedMeasures(): Unit = cleaning(151507) {
    dao.updatePiezometerRawMeasures(Seq(measure(151507, day, 3), measure(151507, day.plusHours(5), 2),
      measure(151507, day.plusDays(7), 4, status = Some(1), qualification = Some(4)), measure(151507, day.plusYears(1), 6)), "t")
    assertEquals(Seq(0, 0, 0, 0), dao.getAllPiezometerMeasure(151507).map(_.groupingType))
    // The minimum series keeps one value per day: 2 for the two measures of day, then 4 and 6.
    assertEquals(Seq(2.0, 4.0, 6.0), dao.getAllPiezometerMinMeasure(151507).flatMap(_.value))
    assertEquals(Some((2.0, 6.0)), dao.getMinMaxFromEnveloppe(151507, day, -1))
    assertEquals(None, dao.getMinMaxFromEnveloppe(151507, day.plusDays(7), -1))
    assertEquals(Some((4.0, 4.0)), dao.getMinMaxFromEnveloppe(151507, day.plusDays(7), -1, None))
    assertEquals(Some(4.5), dao.getAnnualAverage(151507, -1))
    // The last defined measure is the one a year later, with value 6.
    assertEquals(Some((day.plusYears(1), 6.0)), dao.getLastDefinedMeasureDate(151507).map(d => (d.date, d.value)))
    // a data type of the piezometry gives its label to its statistics
    try {
      // This row gives data type 151507 a label and a warning delay. It is removed in the finally
      // because cleaning covers only the measure tables.
      sql("INSERT INTO parametrage_data (id, libelle, projet, warningdelai) VALUES (151507, 'Temperature', 'SIES', 3)")
      dao.updatePiezometerRawMeasures(Seq(measure(151507, day, 12, dataType = 151507, status = Some(3))), "t")
      assertEquals(Some(Some(3)), dao.getPiezometryDataTypes().find(_.id == 151507).map(_.warningDelay))
      // Statistics come one row per data type. Type -1 spans its four measures and has a control
      // date but no validation; the single status 3 measure of 151507 gives that type a validation
      // date and no control.
      val stats = dao.getPiezometerMeasureStats(151507)
      assertEquals(Seq((-1, Some(4), Some(day), Some(day.plusYears(1)), Some(day.plusYears(1)), None),
        (151507, Some(1), Some(day), Some(day), None, Some(day))),
        stats.map(s => (s.typeId, s.countTotal, s.startDate, s.endDate, s.control, s.validation)))
      assertEquals(Some("Temperature"), stats(1).label)
    } finally sql("DELETE FROM parametrage_data WHERE id = 151507")
  }

  @Test def monthAveragesNeedHistoryAndRecentMeasures(): Unit = cleaning(151508) {
    // Wraps getAllMonthAverages for piezometer 151508, data type -1 and model 1508. It takes the
    // years of history, an optional max date and the predict flag, and returns a Try.
    def averages(years: Int, maxDate: Option[DateTime] = None, predict: Boolean = false) =
      dao.getAllMonthAverages(151508, maxDate, years, typeId = -1, usePredict = Some(predict), modelId = Some(1508))
    assertEquals("No measures found.", averages(1).failed.get.getMessage)
    dao.updatePiezometerRawMeasures(Seq(measure(151508, day, 2), measure(151508, day.plusHours(1), 4),
      measure(151508, day.plusDays(1), 1), measure(151508, day.plusYears(1), 9)), "t")
    // One value per month that has measures; the months in between are absent.
    assertEquals(Seq(("2021-03", 2.5), ("2022-03", 9.0)), averages(1).get.map(s => (s.month, s.value)))
    // Two years of history are requested, but the measures span only one.
    assertEquals("Need 2 years of history to calculate IPS.", averages(2).failed.get.getMessage)
    // A max date 31 days after the last measure makes that measure too old.
    assertEquals("Last measure is too old.", averages(1, Some(day.plusYears(1).plusDays(31))).failed.get.getMessage)
    // the model's values after the last measure come in when asked for
    sql("INSERT INTO chroniques_calcul (codepiezometre, typeid, datemesure, valeur, idmodele) VALUES " +
      "(151508, -1, '2022-04-02', 7, 1508), (151508, -1, '2021-03-10', 100, 1508)")
    // Without usePredict, the model rows change neither the months nor their values.
    assertEquals(Seq("2021-03", "2022-03"), averages(1).get.map(_.month))
    // With usePredict, the model value after the last measure adds a month of 7. The same max date
    // that failed above now succeeds, while the model value of 100 at day, before the last
    // measure, leaves the first month at 2.5.
    assertEquals(Seq(("2021-03", 2.5), ("2022-03", 9.0), ("2022-04", 7.0)),
      averages(1, Some(day.plusYears(1).plusDays(31)), predict = true).get.map(s => (s.month, s.value)))
  }

  @Test def maxMeasuresAndSamplesOfAPiezometerTable(): Unit = {
    // The per-code tables are named from the lowercased code, quoted because of the "/". They are
    // created here and dropped in the finally.
    sql("CREATE TABLE \"pz_bss15/09\" (datecreation TIMESTAMP, heure TIMESTAMP, valeur DOUBLE PRECISION, continuite INTEGER, " +
      "modeobtention VARCHAR, precision DOUBLE PRECISION, validite VARCHAR, qualification VARCHAR, naturemesure VARCHAR)",
      "CREATE TABLE \"piezometre_prelevement_bss15/09\" (dateprelevement TIMESTAMP, heureprelevement TIMESTAMP, valeur DOUBLE PRECISION, " +
        "usage VARCHAR, preleveur DOUBLE PRECISION)")
    try {
      val max = PiezometerMeasureInput(day.withTimeAtStartOfDay, day, Some(true), 12.5, Some(1), None, None, Some("1"), None, None)
      // Two hours on the same date make two rows, and both are inserted.
      assertEquals((0, 2), dao.updatePiezometerMaxMeasures("BSS15/09", Seq(max, max.copy(hour = day.plusHours(2)))))
      // isNew None updates the stored row with the same date and hour to 13.
      assertEquals((1, 0), dao.updatePiezometerMaxMeasures("BSS15/09", Seq(max.copy(isNew = None, value = 13))))
      // Only the row at day plus two hours exists, so 1 is deleted, and the table keeps the single
      // value 13.
      assertEquals(1, dao.deletePiezometerMaxMeasures("BSS15/09", Seq(max.copy(hour = day.plusHours(2)), max.copy(hour = day.plusHours(3)))))
      db.withConnection { implicit c =>
        assertEquals(Seq(13.0), SQL("SELECT valeur FROM \"pz_bss15/09\"").as(SqlParser.scalar[Double].*))
      }
      val sample = PiezometerSampleInput(day, day, None, None, Some(true), 0.5, Some("AEP"), None)
      assertEquals((0, 2), dao.updatePiezometerSampleMeasures("BSS15/09", Seq(sample, sample.copy(sampleDate = day.plusDays(1)))))
      // a sample moved to another day is found by its initial date
      assertEquals((1, 0), dao.updatePiezometerSampleMeasures("BSS15/09", Seq(sample.copy(sampleDate = day.plusDays(2),
        initialSampleDate = Some(day), isNew = None, value = 0.7))))
      assertEquals(1, dao.deletePiezometerSampleMeasures("BSS15/09", Seq(sample.copy(sampleDate = day.plusDays(1)))))
      db.withConnection { implicit c =>
        // The moved sample is stored on its new day at the start of the day, so only the date part
        // of sampleDate is kept.
        assertEquals(Seq((day.plusDays(2).withTimeAtStartOfDay, 0.7)), SQL("SELECT dateprelevement, valeur FROM \"piezometre_prelevement_bss15/09\"")
          .as((SqlParser.get[DateTime](1) ~ SqlParser.get[Double](2)).*).map { case d ~ v => (d, v) })
      }
      // A code with no table of its own makes the write throw.
      assertThrows(classOf[Exception], () => dao.updatePiezometerMaxMeasures("BSS15/99", Seq(max)))
    } finally sql("DROP TABLE \"pz_bss15/09\"", "DROP TABLE \"piezometre_prelevement_bss15/09\"")
  }
}
