/*
 * Builds an exploitation with one point, a pump situated on the point, a counter situated on the
 * pump and a 2023 survey. It then checks how AgriMatChronicleDao finds these materials and reads,
 * replaces and deletes their readings. withPumpAndCounter nests three cleaning calls, so the point
 * link, the situations, the readings and the survey are deleted when each test ends, whatever the
 * test does. Every reading is built by reading, as a 'divers' materiel with measure type 1.
 */
package fr.belrabex.daeau.agri_mobile

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.links.declaration.chronicle.{AgriMatChronicleDao, MaterielChronicleInput}
import fr.belrabex.daeau.materiel.domain.model.MaterielChronicle
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

/** The readings of an exploitation's pumps (situations of type 7 on its points) and counters (type 8 on its pumps). */
class ChronicleDaoTest {
  /**
   * pump and counter are Int because the id lists compared below hold Int; point is Long and is
   * converted with toInt where a DAO takes an Int.
   */
  private val (exploitation, point, pump, counter, survey) = (904501L, 904502L, 904503, 904504, 904505L)
  private val dao = Start.instanceOf[AgriMatChronicleDao]
  /**
   * Every date is the first of a month at 10:00; the pump-day test adds hours to stay on the same
   * day.
   */
  private def day(year: Int, month: Int) = new DateTime(year, month, 1, 10, 0)
  private def reading(mat: Int, date: DateTime, value: Double) = MaterielChronicle("divers", mat, 1, Some(date), Some(value), None, None)

  /**
   * Cleaning is listed outermost, so every row inserted inside is removed after test runs or
   * fails.
   */
  private def withPumpAndCounter(test: => Unit): Unit = cleaning(Seq(exploitation), "agri_exploitations_points_prelevements" -> "codeexploitation") {
    cleaning(Seq(pump, counter), "mat_divers_situations" -> "id", "mat_chroniques" -> "idmateriel") {
      cleaning(Seq(survey), "agri_enquetes" -> "id") {
        withConnection { implicit c =>
          SQL"INSERT INTO agri_exploitations_points_prelevements (codeexploitation, codeinstallation) VALUES ($exploitation, $point)".executeUpdate()
          // The pump's situation is dated 2020 and the counter's 2021, both before the 2023 survey
          // year.
          SQL"""INSERT INTO mat_divers_situations (idsituation, codesite, typesite, id, datesituation) VALUES
                (904511, $point, 7, $pump, ${day(2020, 1).toDate}), (904512, $pump, 8, $counter, ${day(2021, 1).toDate})""".executeUpdate()
          SQL"INSERT INTO agri_enquetes (id, annee) VALUES ($survey, 2023)".executeUpdate()
          // One pump reading of 1 on 1 June 2023, written through the connection already open
          // here.
          dao.setChroniclesPumpDayWC(exploitation, Seq(reading(pump, day(2023, 6), 1)))
        }
        // Five counter readings take their value from their index, ×10: 0 (March 2021), 10
        // (September 2021), 20 (May 2022), 30 (May 2023) and 40 (May 2024). With the pump reading,
        // that makes the 6 readings getChronicles returns.
        dao.updateChronicles(exploitation, Seq(day(2021, 3), day(2021, 9), day(2022, 5), day(2023, 5), day(2024, 5)).zipWithIndex.map { case (date, i) =>
          new MaterielChronicleInput(reading(counter, date, i * 10.0)) })
        test
      }
    }
  }

  @Test def materielsOfAnExploitationAndOfAPoint(): Unit = withPumpAndCounter {
    withConnection { implicit c =>
      // Both materials come back, pump first: the pump reaches the exploitation through the point
      // (type 7), and the counter through the pump (type 8).
      assertEquals(Seq(Some(pump), Some(counter)), dao.getAllMatsIdByExploitation(exploitation).map(_.idVarious))
      assertEquals(Seq(pump), dao.getPumpMatsIdByExploitation(exploitation))
      assertEquals(Seq(counter), dao.getCountersMatsIdByExploitation(exploitation))
      assertEquals(Seq(pump, counter), dao.getAllMatsIdBySamplingPoint(point.toInt))
      assertEquals(Seq(counter), dao.getCountersMatsIdBySamplingPoint(point.toInt))
      // The 2023 period finds both materials and 2019 finds none, although their situations date
      // from 2020 and 2021.
      assertEquals(Seq(pump, counter), dao.getMatsIdByExploitationInPeriod(exploitation, 2023))
      assertEquals(Nil, dao.getMatsIdByExploitationInPeriod(exploitation, 2019))
      // An exploitation with no points has no materials.
      assertEquals(Nil, dao.getAllMatsIdByExploitation(exploitation + 1))
    }
    assertEquals(6, dao.getChronicles(exploitation).size)
  }

  @Test def aSurveyReadsItsTwoYearsAndTheLastReadingBefore(): Unit = withPumpAndCounter {
    val read = dao.getChroniclesForSurvey(exploitation, survey).map(c => (c.idMat, c.value))
    // For the 2023 survey, the result is the pump's 2023 reading, the counter's 2022 and 2023
    // readings (20, 30) and the last one before them (10). The readings of March 2021 (0) and 2024
    // (40) are left out, so 4 in all.
    assertEquals(Set((pump.toLong, Some(1.0)), (counter.toLong, Some(10.0)), (counter.toLong, Some(20.0)), (counter.toLong, Some(30.0))), read.toSet)
    assertEquals(4, read.size)
    // an undated reading does not hide the last one before
    withConnection { implicit c => SQL"INSERT INTO mat_chroniques (typemateriel, idmateriel, typemesure, mesure) VALUES ('divers', $counter, 1, 5)".executeUpdate() }
    // The undated 5 is returned as well, alongside the three dated counter readings.
    assertEquals(Set(Some(5.0), Some(10.0), Some(20.0), Some(30.0)), dao.getChroniclesForSurvey(exploitation, survey).filter(_.idMat == counter).map(_.value).toSet)
  }

  @Test def updatesInsertReplaceAndDelete(): Unit = withPumpAndCounter {
    // The readings are sorted by id, so first and second name the same rows on every run.
    val stored = dao.getChronicles(exploitation).filter(_.idMat == counter).sortBy(_.idChronicle)
    val (first, second) = (stored.head, stored(1))
    // Both readings carry an id, so both are rewritten: first keeps its id with value 99, and
    // second, given mode "d", is deleted, as the checks below show; the count is 2.
    assertEquals(2, dao.updateChronicles(exploitation, Seq(first.copy(value = Some(99)), second.copy(mode = Some("d")))))
    // A reading without an id is inserted: count 1.
    assertEquals(1, dao.updateChronicles(exploitation, Seq(first.copy(idChronicle = None, value = Some(7)))))
    val after = dao.getChronicles(exploitation).filter(_.idMat == counter)
    // Five readings were stored; one is deleted and one added, which leaves 5.
    assertEquals(5, after.size)
    assertTrue(after.exists(c => c.idChronicle == first.idChronicle && c.value.contains(99.0)))
    assertFalse(after.exists(_.idChronicle == second.idChronicle))
    // the new reading takes the next id of the whole table
    assertEquals(after.flatMap(_.idChronicle).max, after.find(_.value.contains(7.0)).get.idChronicle.get)
  }

  @Test def aPumpDayIsReplacedAndAnExploitationWithoutPumpFails(): Unit = withPumpAndCounter {
    // The same day five hours later replaces the stored pump reading: the count is 1, and only the
    // new value 4 remains.
    assertEquals(1, dao.setChroniclesPumpDay(exploitation, Seq(reading(pump, day(2023, 6).plusHours(5), 4))))
    assertEquals(Seq(Some(4.0)), dao.getChronicles(exploitation).filter(_.idMat == pump).map(_.value))
    // An exploitation with no pump on its points makes setChroniclesPumpDay throw an Exception
    // with this exact message, so fail() must not be reached.
    try { dao.setChroniclesPumpDay(exploitation + 1, Seq(reading(pump, day(2023, 6), 1))); fail() }
    catch { case e: Exception => assertEquals(s"No pump found for exploitation ${exploitation + 1}", e.getMessage) }
  }
}
