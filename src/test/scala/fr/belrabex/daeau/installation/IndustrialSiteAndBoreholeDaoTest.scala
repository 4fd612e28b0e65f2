package fr.belrabex.daeau.installation

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.installation.Installations._
import fr.belrabex.daeau.installation.itf.IndustrialSiteDao
import fr.belrabex.daeau.installation.itf.borehole.{BoreholeCommentDao, DrillingDao}
import fr.belrabex.daeau.installation.model.borehole.{BoreholeComment, Drilling}
import fr.belrabex.daeau.installation.model.industrialSite.IndustrialSite
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

import scala.language.implicitConversions

/** Industrial sites, borehole comments and drillings (ids 908021 to 908030). */
class IndustrialSiteAndBoreholeDaoTest {
  private implicit def some[T](value: T): Option[T] = Some(value)

  @Test def industrialSites(): Unit = withInstallations(908021 -> 1, 908022 -> 1, 908023 -> 1, 908024 -> 2) {
    val dao = Start.instanceOf[IndustrialSiteDao]
    def site(id: Int) = IndustrialSite(id, None, None, s"A$id", true, false, 1, "B", "C", "D", 10, 2, s"SIRET$id", 3,
      true, false, new DateTime(2020, 1, 2, 0, 0), new DateTime(2021, 1, 2, 0, 0))
    try {
      // the family and SEVESO codes are not written
      assertEquals(1, dao.createIndustrialSite(site(908021).copy(familyCode = 5), 908021))
      assertEquals(1, dao.createIndustrialSite(site(0), 908022))
      assertEquals(Seq(Some(site(908021)), Some(site(0).copy(id = 908022))), Seq(908021, 908022).map(dao.get))
      assertEquals(1, dao.updateIndustrialSite(site(908021).copy(staff = 20, icpe = false)))
      assertEquals((Some(20), Some(false)), dao.get(908021).map(s => (s.staff, s.icpe)).get)
      assertEquals(0, dao.updateIndustrialSite(site(908029)))
      assertEquals(None, dao.get(908029))
      assertTrue(Set(908021, 908022).subsetOf(dao.getAll().flatMap(_.id).toSet))
      // the industrial installations, with or without their site; other kinds are left out
      val sites = dao.getAllInstallationIndusSites().filter(s => s.id >= 908021 && s.id <= 908024).map(s => s.id -> s.siret)
      assertEquals(Set(908021 -> Some("SIRET908021"), 908022 -> Some("SIRET0"), 908023 -> None), sites.toSet)
    } finally withConnection { implicit c =>
      SQL"DELETE FROM inst_sites_indus WHERE codeinstallation IN (908021, 908022)".executeUpdate()
    }
  }

  @Test def boreholeComments(): Unit = withInstallations(908025 -> 18) {
    val dao = Start.instanceOf[BoreholeCommentDao]
    val comments = Seq(1, 2).map(n => BoreholeComment(908025, n, n + 0.5, s"comment $n"))
    assertEquals(2, dao.updateAll(908025, comments))
    assertEquals(comments.toSet, dao.get(908025).toSet)
    // replaced, not added to
    assertEquals(1, dao.updateAll(908025, comments.take(1)))
    assertEquals(comments.take(1), dao.get(908025))
    assertEquals(1, dao.deleteAll(908025, "eraser"))
    assertEquals((Nil, Some("eraser")), (dao.get(908025), updateLogin(908025)))
  }

  @Test def drillings(): Unit = withInstallations(908026 -> 18) {
    val dao = Start.instanceOf[DrillingDao]
    val drillings = Seq(1, 2).map(n => Drilling(908026, n, n + 0.25, n + 0.5, s"drilling $n"))
    assertEquals(2, dao.updateAll(908026, drillings))
    assertEquals(drillings.toSet, dao.get(908026).toSet)
    assertEquals(0, dao.updateAll(908026, Nil))
    assertEquals(Nil, dao.get(908026))
    dao.updateAll(908026, drillings)
    assertEquals(1, dao.deleteAll(908026, "eraser"))
    assertEquals((Nil, Some("eraser")), (dao.get(908026), updateLogin(908026)))
  }
}
