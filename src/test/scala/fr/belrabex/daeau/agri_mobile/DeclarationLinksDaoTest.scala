/*
 * Exercises the DAOs that store the updates a declaration records for one survey and exploitation:
 * casings and tanks per installation, periods per tank, and materials, pumps and counters. Every
 * update method here replaces what is stored under its key, and where a count is asserted twice it
 * sums deleted and inserted rows. The get methods return exactly what was written. All rows use
 * survey 904101, which cleaning deletes from each table used.
 */
package fr.belrabex.daeau.agri_mobile

import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing.{DeclarationCasing, DeclarationCasingDao}
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.periodes.{DeclarationSampleTankPeriode, DeclarationSampleTankPeriodeDao}
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.{DeclarationTankDao, DeclarationTankWithLinks}
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial.{UpdatedMaterial, UpdatedMaterialDao}
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedCounter.{UpdatedCounter, UpdatedCounterDao}
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedPump.{UpdatedPump, UpdatedPumpDao}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

/** The updates a declaration carries for an installation: casings, tanks and their periods, materials, pumps, counters. */
class DeclarationLinksDaoTest {
  private val (survey, exploitation, installation) = (904101L, 904102L, 904103L)

  @Test def casingsReplaceThoseOfTheirInstallation(): Unit = cleaning(Seq(survey), "agri_declarations_ouvrages_maj" -> "enqueteid") {
    val dao = Start.instanceOf[DeclarationCasingDao]
    val casings = Seq(DeclarationCasing(survey, exploitation, installation, Some(true), comment = Some("a")),
      DeclarationCasing(survey, exploitation, installation, Some(false), copingHeight = Some(1.5)))
    // Two casings inserted for an empty key: 2.
    assertEquals(2, dao.updateUpdatedCasings(survey, exploitation, installation, casings))
    // The same survey and exploitation with another installation is a separate key, untouched by
    // the other installation's replacements.
    assertEquals(1, dao.updateUpdatedCasings(survey, exploitation, installation + 1, casings.take(1)))
    assertEquals(casings, dao.getUpdatedCasings(survey, exploitation, installation))
    // 2 deleted + 1 inserted; the other installation keeps its casing
    assertEquals(3, dao.updateUpdatedCasings(survey, exploitation, installation, casings.drop(1)))
    assertEquals(casings.drop(1), dao.getUpdatedCasings(survey, exploitation, installation))
    assertEquals(1, dao.getUpdatedCasings(survey, exploitation, installation + 1).size)
  }

  @Test def tanksWithTheirPeriods(): Unit = cleaning(Seq(survey), "agri_declarations_reservoirs_maj" -> "enqueteid",
    "agri_declarations_reservoirs_periodes_maj" -> "enqueteid") {
    val dao = Start.instanceOf[DeclarationTankDao]
    val periodes = Start.instanceOf[DeclarationSampleTankPeriodeDao]
    // Tank id, survey, then period id; the login is filled in, the last field left None.
    def period(tank: Long, id: Long) = DeclarationSampleTankPeriode(tank, survey, Some(id), Some(1), Some("tester"), None)
    // Capacity comes from the id, (904111 − 904110) × 100 = 100, and 200 for the second tank.
    val tanks = Seq(904111L, 904112L).map(id => DeclarationTankWithLinks(survey, exploitation, installation, Some(100.0 * (id - 904110)),
      idTank = Some(id), tankType = Some(3), link_periodes = Some(Seq(period(id, 1), period(id, 2)))))
    // a tank and its two periods, twice
    assertEquals(6, dao.updateUpdatedTanks(survey, exploitation, installation, tanks))
    val read = dao.getUpdatedTanks(survey, exploitation, installation)
    // Tanks are compared without their periods, whose ids are checked separately below.
    assertEquals(tanks.map(_.copy(link_periodes = None)), read.map(_.copy(link_periodes = None)))
    assertEquals(Seq(Seq(1L, 2L), Seq(1L, 2L)), read.map(_.link_periodes.get.flatMap(_.idPeriode)))
    // Through getAllBySurvey, the four periods of both tanks are visible at once.
    assertEquals(4, periodes.getAllBySurvey(survey).size)
    // Replacing one tank's periods with Nil deletes its two and inserts none, so the count is 2;
    // the other tank keeps its own.
    assertEquals(2, periodes.updateSampleTankPeriodes(904111, survey, Nil))
    assertEquals(Nil, periodes.getSampleTankPeriodes(904111, survey))
    assertEquals(2, periodes.getSampleTankPeriodes(904112, survey).size)
    // replacing by nothing deletes both tanks
    assertEquals(2, dao.updateUpdatedTanks(survey, exploitation, installation, Nil))
    assertEquals(Nil, dao.getUpdatedTanks(survey, exploitation, installation))
  }

  @Test def materialsPumpsAndCounters(): Unit = cleaning(Seq(survey), "agri_declarations_mat_maj" -> "enqueteid",
    "agri_declarations_pompes_maj" -> "enqueteid", "agri_declarations_comptages_maj" -> "enqueteid") {
    val materials = Start.instanceOf[UpdatedMaterialDao]
    val date = Some(new DateTime(2022, 3, 4, 0, 0))
    val mats = Seq(UpdatedMaterial(survey, exploitation, Some(installation), None, Some(904121), Some("a"), Some(50.0), date),
      UpdatedMaterial(survey, exploitation, Some(installation), Some(904121), Some(904122), Some("d")))
    // Two materials: one added with rate 50 and a date, and one with mode "d" attached to the
    // first.
    assertEquals(2, materials.updateUpdatedMaterials(survey, exploitation, installation, mats))
    assertEquals(mats, materials.getUpdatedMaterials(survey, exploitation, installation))
    // Materials are keyed by exploitation as well, so another exploitation reads Nil.
    assertEquals(Nil, materials.getUpdatedMaterials(survey, exploitation + 1, installation))

    val pumpDao = Start.instanceOf[UpdatedPumpDao]
    // Pumps are keyed only by survey and exploitation, and the installation is just a field.
    val pumps = Seq(904131L, 904132L).map(id => UpdatedPump(survey, exploitation, installation, id, Some(1), maxFlow = Some(id.toDouble), isShared = Some(true)))
    assertEquals(2, pumpDao.updateUpdatedPumps(survey, exploitation, pumps))
    assertEquals(pumps, pumpDao.getUpdatedPumps(survey, exploitation))
    // 2 deleted plus 1 inserted gives 3.
    assertEquals(3, pumpDao.updateUpdatedPumps(survey, exploitation, pumps.take(1)))

    val counterDao = Start.instanceOf[UpdatedCounterDao]
    val counters = Seq(904141L, 904142L).map(id => UpdatedCounter(survey, exploitation, installation, id, Some(2), Some("brand"),
      Some(s"S$id"), Some(1.5), Some(2010), rent = Some(false)))
    assertEquals(2, counterDao.updateUpdatedCounters(survey, exploitation, counters))
    assertEquals(counters, counterDao.getUpdatedCounters(survey, exploitation))
    // Counters are keyed by survey, so the next survey id reads Nil.
    assertEquals(Nil, counterDao.getUpdatedCounters(survey + 1, exploitation))
  }
}
