/*
 * Tests the DAOs for industrial sites, borehole comments, drillings and boreholes with their
 * links. Each test runs inside withInstallations, given pairs of installation id and installation
 * type. Writes return row counts that the tests check, and reads are compared with the objects
 * written. updateLogin reads back the login that a write left on the installation. Rows the tests
 * add are removed in finally blocks or through deleteAll and empty updateAll calls.
 */
package fr.belrabex.daeau.installation

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.installation.Installations._
import fr.belrabex.daeau.installation.itf.IndustrialSiteDao
import fr.belrabex.daeau.installation.domain.BoreholeWithLinks
import fr.belrabex.daeau.installation.itf.borehole.{BoreholeCommentDao, DrillingDao, InstallationBoreholeDao}
import fr.belrabex.daeau.installation.links.borehole.management.BoreholeManagement
import fr.belrabex.daeau.installation.model.borehole.{BoreholeComment, Drilling}
import fr.belrabex.daeau.installation.model.industrialSite.IndustrialSite
import fr.belrabex.daeau.station.links.aquifer.StationAquifer
import fr.belrabex.daeau.station.links.lithology.Lithology
import fr.belrabex.daeau.station.links.usages.{StationUsageDao, Usage}
import fr.belrabex.utils.StationTypeUtil.INSTALLATION
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

import scala.language.implicitConversions

/** Industrial sites, boreholes, their comments and drillings (ids 908021 to 908030). */
class IndustrialSiteAndBoreholeDaoTest {
  /**
   * Lifts bare values into Options wherever an Option is expected in this class, as in familyCode
   * = 5 and staff = 20.
   */
  private implicit def some[T](value: T): Option[T] = Some(value)

  /**
   * 908024 has type 2 and the other ids type 1, which decides what getAllInstallationIndusSites
   * lists below.
   */
  @Test def industrialSites(): Unit = withInstallations(908021 -> 1, 908022 -> 1, 908023 -> 1, 908024 -> 2) {
    val dao = Start.instanceOf[IndustrialSiteDao]
    def site(id: Int) = IndustrialSite(id, None, None, s"A$id", true, false, 1, "B", "C", "D", 10, 2, s"SIRET$id", 3,
      true, false, new DateTime(2020, 1, 2, 0, 0), new DateTime(2021, 1, 2, 0, 0))
    try {
      // the family and SEVESO codes are not written
      assertEquals(1, dao.createIndustrialSite(site(908021).copy(familyCode = 5), 908021))
      // The site is built with id 0, yet it reads back as 908022: the installation id passed to
      // create is the one stored.
      assertEquals(1, dao.createIndustrialSite(site(0), 908022))
      assertEquals(Seq(Some(site(908021)), Some(site(0).copy(id = 908022))), Seq(908021, 908022).map(dao.get))
      assertEquals(1, dao.updateIndustrialSite(site(908021).copy(staff = 20, icpe = false)))
      assertEquals((Some(20), Some(false)), dao.get(908021).map(s => (s.staff, s.icpe)).get)
      // Updating a site that was never created returns 0 and adds no row.
      assertEquals(0, dao.updateIndustrialSite(site(908029)))
      assertEquals(None, dao.get(908029))
      assertTrue(Set(908021, 908022).subsetOf(dao.getAll().flatMap(_.id).toSet))
      // the industrial installations, with or without their site; other kinds are left out
      val sites = dao.getAllInstallationIndusSites().filter(s => s.id >= 908021 && s.id <= 908024).map(s => s.id -> s.siret)
      // 908023 has no site row but is still listed, with no SIRET; 908024, of type 2, is not
      // listed.
      assertEquals(Set(908021 -> Some("SIRET908021"), 908022 -> Some("SIRET0"), 908023 -> None), sites.toSet)
    } finally withConnection { implicit c =>
      SQL"DELETE FROM inst_sites_indus WHERE codeinstallation IN (908021, 908022)".executeUpdate()
    }
  }

  @Test def boreholeComments(): Unit = withInstallations(908025 -> 18) {
    val dao = Start.instanceOf[BoreholeCommentDao]
    val comments = Seq(1, 2).map(n => BoreholeComment(908025, n, n + 0.5, s"comment $n"))
    // updateAll returns the number of comments written.
    assertEquals(2, dao.updateAll(908025, comments))
    assertEquals(comments.toSet, dao.get(908025).toSet)
    // replaced, not added to
    assertEquals(1, dao.updateAll(908025, comments.take(1)))
    assertEquals(comments.take(1), dao.get(908025))
    // deleteAll records the login it is given on the installation, which updateLogin then reads.
    assertEquals(1, dao.deleteAll(908025, "eraser"))
    assertEquals((Nil, Some("eraser")), (dao.get(908025), updateLogin(908025)))
  }

  @Test def drillings(): Unit = withInstallations(908026 -> 18) {
    val dao = Start.instanceOf[DrillingDao]
    val drillings = Seq(1, 2).map(n => Drilling(908026, n, n + 0.25, n + 0.5, s"drilling $n"))
    assertEquals(2, dao.updateAll(908026, drillings))
    assertEquals(drillings.toSet, dao.get(908026).toSet)
    // An empty list writes 0 rows but still clears the stored drillings.
    assertEquals(0, dao.updateAll(908026, Nil))
    assertEquals(Nil, dao.get(908026))
    dao.updateAll(908026, drillings)
    // With two drillings stored, deleteAll returns 1, not the number of drillings removed.
    assertEquals(1, dao.deleteAll(908026, "eraser"))
    assertEquals((Nil, Some("eraser")), (dao.get(908026), updateLogin(908026)))
  }

  @Test def boreholes(): Unit = withInstallations(908027 -> 18, 908028 -> 18) {
    val dao = Start.instanceOf[InstallationBoreholeDao]
    def borehole(id: Int) = BoreholeWithLinks(id, nature = 1, superficialWaterIsolation = true, isolationComment = s"isolation $id",
      watershed = 2, hourWaterFlow = 1.5, pumpType = "pump", arrestDate = new DateTime(2019, 5, 6, 0, 0), operator = 3.0,
      depth = id + 0.5, overflowPresence = false, withdrawnFlowTest = 9.5,
      link_lithology = Seq(Lithology(id, 3, 1, 2.5, "clay")), link_casings = Some(Nil),
      link_aquifers = Seq(StationAquifer(id, 4, 1, 3.5, "aquifer")), link_boreholeComments = Seq(BoreholeComment(id, 1, 4.5, "comment")),
      link_drillings = Seq(Drilling(id, 1, 0.3, 5.5, "drilling")), link_managements = Seq(BoreholeManagement(id, true, None, None,
        None, None, 2L, None, None, None)), link_civilEngs = Some(Nil), link_equipments = Some(Nil))
    try {
      // The count 6 equals one borehole row plus one row for each of the five non-empty link
      // lists; the three Some(Nil) lists add nothing.
      assertEquals(6, dao.insert(borehole(908027)))
      // The second argument is the login, read back through updateLogin.
      dao.insert(borehole(908028), "creator")
      assertEquals(Seq(Some(borehole(908027)), Some(borehole(908028))), Seq(908027, 908028).map(dao.getWithLinks))
      assertEquals((Some("creator"), None), (updateLogin(908028), dao.get(908029)))
      assertTrue(Set(908027, 908028).subsetOf(dao.getAll().map(_.id).toSet))
      // links left out (None) are kept
      dao.update(borehole(908027).copy(depth = 1.5, link_aquifers = None, link_boreholeComments = Some(Nil)), "updater")
      val updated = dao.getWithLinks(908027).get
      assertEquals((Some(1.5), borehole(908027).link_aquifers, Some(Nil), Some("updater")),
        (updated.depth, updated.link_aquifers, updated.link_boreholeComments, updateLogin(908027)))
      Start.instanceOf[StationUsageDao].setUsages(INSTALLATION, 908028, Seq(Usage(908028, None, None, 5, "usage")))
      assertTrue(dao.getAllBoreholeUsages().contains(Usage(908028, None, None, 5, "usage")))
      assertEquals(2, dao.delete(908027))
      assertEquals(None, dao.getWithLinks(908027))
      // The deleted borehole's aquifer link is gone, and 908028's remains.
      assertEquals(Seq(StationAquifer(908028, 4, 1, 3.5, "aquifer")), dao.getAllBoreholeAquifers().filter(a => a.idStation >= 908027 && a.idStation <= 908028))
    } finally {
      // Both ids are deleted again even if the test already removed one.
      Seq(908027, 908028).foreach(dao.delete)
      Start.instanceOf[StationUsageDao].setUsages(INSTALLATION, 908028, Nil)
    }
  }
}
