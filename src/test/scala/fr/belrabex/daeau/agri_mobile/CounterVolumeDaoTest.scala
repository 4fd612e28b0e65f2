/*
 * Seeds a point with a pump, the pump's counter, a reading coefficient of 2 for that counter, and
 * three index readings (100, 130 and 160 on 10 January, March and June 2023). It then checks the
 * total volume and the per-interval volumes that CounterVolumeDao derives for the point over a
 * period. cleaning removes the situations, readings and coefficient rows afterwards.
 */
package fr.belrabex.daeau.agri_mobile

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.referencial.counterVolume.CounterVolumeDao
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

/** Volumes read on the counters of a sampling point's pumps. */
class CounterVolumeDaoTest {
  private val (point, pump, counter) = (904801, 904802, 904803)
  private def day(month: Int) = new DateTime(2023, month, 10, 8, 0)

  @Test def volumesOfAPointsCounters(): Unit = cleaning(Seq(pump, counter), "mat_divers_situations" -> "id", "mat_chroniques" -> "idmateriel",
    "mat_comptages" -> "codeinstallation") {
    val dao = Start.instanceOf[CounterVolumeDao]
    withConnection { implicit c =>
      // Type 7 places the pump on the point, and type 8 places the counter on the pump; the volume
      // query goes from the point to the counter through these two rows.
      SQL"INSERT INTO mat_divers_situations (idsituation, codesite, typesite, id) VALUES (904811, $point, 7, $pump), (904812, $pump, 8, $counter)".executeUpdate()
      SQL"INSERT INTO mat_comptages (codeinstallation, coefflecture) VALUES ($counter, 2)".executeUpdate()
      Seq(1 -> 100, 3 -> 130, 6 -> 160).foreach { case (month, index) =>
        SQL"INSERT INTO mat_chroniques (typemateriel, idmateriel, typemesure, datemesure, mesure) VALUES ('divers', $counter, 1, ${day(month).toDate}, $index)".executeUpdate()
      }
    }
    // the index rose by 60, read with a coefficient of 2; the pump has no reading
    assertEquals(Some(120.0), dao.getVolumeM3(point, Some(day(1).minusDays(1)), Some(day(12))))
    // From 10 March, only the step from 130 to 160 counts: 30 × 2 = 60.
    assertEquals(Some(60.0), dao.getVolumeM3(point, Some(day(3)), Some(day(12))))
    // A point with no counter gives None rather than 0, and both period bounds may be left out.
    assertEquals(None, dao.getVolumeM3(point + 1))
    // one measure per interval between two readings, dated at its end
    assertEquals(Seq((day(3), Some(60.0)), (day(6), Some(60.0))), dao.getSamplesM3(point, Some(day(1)), Some(day(6))).map(m => (m.date, m.value)))
    // Starting at 10 March leaves one interval, ending 10 June; no end bound is needed.
    assertEquals(Seq(day(6)), dao.getSamplesM3(point, Some(day(3))).map(_.date))
    assertEquals(Nil, dao.getSamplesM3(point + 1))
  }
}
