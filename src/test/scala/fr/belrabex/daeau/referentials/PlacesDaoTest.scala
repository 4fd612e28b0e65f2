/*
 * Exercises the city, country, department and management-unit DAOs against a live database using
 * test codes. The city test goes through creation, SANDRE and geographic synchronisation with
 * postal codes, bulk creation and the bulk setters, and the station-city lookup. Names written
 * through the city and country DAOs come back upper-cased. The management-unit test links yearly
 * volumes and stations to a unit, then shows that its update replaces both link lists as a whole.
 * Cleanup is done with raw SQL on the underlying tables.
 */
package fr.belrabex.daeau.referentials

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.referentials.city.domain.CityInput
import fr.belrabex.daeau.referentials.city.itf.CityDao
import fr.belrabex.daeau.referentials.city.model.{City, CityGeo, CitySandre}
import fr.belrabex.daeau.referentials.country.itf.CountryDao
import fr.belrabex.daeau.referentials.country.model.Country
import fr.belrabex.daeau.referentials.department.itf.DepartmentDao
import fr.belrabex.daeau.referentials.managementUnits.itf.{ManagementUnitsAUPDao, ManagementUnitsDao, ManagementUnitsStationLinkDao}
import fr.belrabex.daeau.referentials.managementUnits.model.{ManagementUnitAUP, ManagementUnitInput, ManagementUnitStationLink}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import play.extras.geojson.{LngLat, Point}

/** Cities, countries, departments and management units. */
class PlacesDaoTest {
  /**
   * Runs one raw SQL update on its own connection and returns the affected-row count.
   */
  private def exec(sql: String): Int = Start.instanceOf[Database].withConnection { implicit c => SQL(sql).executeUpdate() }

  @Test def citiesCreateSynchroWithPostalCodesAndSetters(): Unit = {
    val dao = Start.instanceOf[CityDao]
    assertEquals(("99A01", 1), dao.create(CityInput("99A01", Some("Town a"), departmentNumber = Some("99"))))
    // Inserting from SANDRE returns two counts, both 1 for this city.
    assertEquals((1, 1), dao.insert(CitySandre("99A02", Some("Town b"))))
    // The name given as "Town b" is stored upper-cased.
    assertEquals(Some("TOWN B"), dao.get("99A02").flatMap(_.name))
    // An unknown city code updates nothing.
    assertEquals(0, dao.update(City("99A09", Some("none"))))
    assertEquals(1, dao.update(City("99A01", Some("Town a2"), population = Some(10))))
    // the SANDRE geography rewrites the known city with its postal codes, and adds the other only when asked
    val geo = CityGeo("99A01", "Geo a", "R", "99", Seq("99001", "99002"), Some(20), 3.5, Point(LngLat(1.5, 45.5)))
    // Only the known 99A01 is rewritten; 99A03 is skipped while insertandupdate is false.
    assertEquals((1, 0), dao.synchro(Seq(geo, geo.copy(code = "99A03")), insertandupdate = false))
    val city = dao.get("99A01").get
    // The point's longitude and latitude become the city's x and y, and its two postal codes are
    // linked to it.
    assertEquals((Some("GEO A"), Some(1.5), Some(45.5), Seq("99001", "99002")), (city.name, city.x, city.y, city.link_postalCode.sorted))
    assertEquals((0, 1), dao.synchro(Seq(geo.copy(code = "99A03", postalCodes = Seq())), insertandupdate = true))
    // Both codes come back, yet the existing 99A01 keeps its name, as the next check shows.
    assertEquals(Seq("99A01", "99A04"), dao.createCities(Seq(City("99A01", Some("ignored")), City("99A04", Some("Town d")))))
    assertEquals(Some("GEO A"), dao.getWithId("99A01").flatMap(_.name))
    // Three cities are given and 2 rows change; the unknown 99A09 matches nothing, while 99A04 is
    // counted even without an email or phone.
    assertEquals(2, dao.setEmailAndPhone(Seq(City("99A01", email = Some("a@t"), phone = Some("01")), City("99A04"), City("99A09"))))
    assertEquals(Some("a@t"), dao.get("99A01").flatMap(_.email))
    assertEquals(1, dao.setPopulationAndName(Seq(City("99A04", Some("Town d"), population = Some(5)))))
    assertEquals(Some("Town d"), dao.getAllLight().find(_.code == "99A04").flatMap(_.name))
    assertEquals(1, dao.setAgency(Seq(City("99A04", agency = Some(3)))))
    assertTrue(Set("99A01", "99A02", "99A03", "99A04").subsetOf(dao.getAll().map(_.id).toSet))
    // The postal-code rows are deleted before the cities they belong to.
    exec("delete from communes_cp where codecommune like '99A0%'")
    exec("delete from communes where codecommune like '99A0%'")
  }

  @Test def stationCitiesAreListedOnceWithTheirCode(): Unit = {
    // 99A06 is used by no station, so it must not appear in the result.
    exec("insert into communes(codecommune, nom, agencebassin) values ('99A05', 'Town e', 2), ('99A06', 'Town f', null)")
    exec("insert into piezometres(codepiezometre, codecommune) values (99405, '99A05')")
    exec("insert into aep_installations(codeinstallation, codecommune) values (99405, '99A05')")
    // 99A05 is used by both a piezometer and an installation but is expected once, with its
    // agency.
    try assertEquals(Seq(City("99A05", Some("Town e"), agency = Some(2))),
      Start.instanceOf[CityDao].getStationCities().filter(_.id.startsWith("99A0")))
    finally {
      exec("delete from piezometres where codepiezometre = 99405")
      exec("delete from aep_installations where codeinstallation = 99405")
      exec("delete from communes where codecommune in ('99A05', '99A06')")
    }
  }

  @Test def countriesAndDepartments(): Unit = {
    val dao = Start.instanceOf[CountryDao]
    // The count is read first, so the check after the two creations holds whatever countries
    // already exist.
    val count = dao.getCount
    assertEquals(("Z1", 1), dao.create(Country(Some("Z1"), Some(991), Some("Zland"), None, None, None, None)))
    assertEquals(("Z2", 1), dao.create(Country(Some("Z2"), Some(992), Some("Yland"), None, None, None, Some(1L))))
    assertEquals(count + 2, dao.getCount)
    assertEquals(Some("ZLAND"), dao.getByCode("Z1").flatMap(_.name))
    assertEquals(1, dao.update(Country(Some("Z2"), Some(992), Some("Yland2"), Some("Y"), None, None, Some(2L))))
    // The update replaces the name, which is upper-cased, and the RGPD level.
    assertEquals((Some("YLAND2"), Some(2L)), dao.getByCode("Z2").map(c => (c.name, c.rgpdLevel)).get)
    assertEquals(0, dao.update(Country(Some("Z9"), None, None, None, None, None, None)))
    exec("delete from pays where codepays in ('Z1', 'Z2')")

    exec("insert into depart_region(code_depart, nomdepartement, nom_region) values ('D98', 'Dept T1', 'Region T'), ('D99', 'Dept T2', 'Region T')")
    assertEquals(Seq(Some("Dept T1"), Some("Dept T2")),
      Start.instanceOf[DepartmentDao].getAll().filter(_.nameRegion.contains("Region T")).map(_.name).sortBy(_.toString))
    exec("delete from depart_region where code_depart in ('D98', 'D99')")
  }

  @Test def managementUnitsWithTheirVolumesAndStations(): Unit = {
    val dao = Start.instanceOf[ManagementUnitsDao]
    val aupDao = Start.instanceOf[ManagementUnitsAUPDao]
    val stationDao = Start.instanceOf[ManagementUnitsStationLinkDao]
    // createManagementUnit returns (new code, inserted rows), the reverse of the contact DAO's
    // order.
    val (first, inserted) = dao.createManagementUnit(ManagementUnitInput(Some("UGE-T1"), Some("Unit T1"), annualBreakdown = Some(true)))
    val (second, _) = dao.createManagementUnit(ManagementUnitInput(Some("UGE-T2"), Some("Unit T2"), parent = Some(first.toLong)))
    assertEquals((1, first + 1), (inserted, second))
    val aup = ManagementUnitAUP(first, Some(2020), Some(100.0), None, None, None, Some(1.0), None, None, None, None, None,
      None, None, None, None, None, Some(12.0))
    // Each yearly volume row written is counted, giving 2.
    assertEquals(2, aupDao.updateManagementUnitsAUP(first, Seq(aup, aup.copy(year = Some(2021)))))
    val link = ManagementUnitStationLink(first, 1, 99401, Some(true), Some(0.5), None, None)
    assertEquals(1, stationDao.updateManagementUnitsStationLink(first, Seq(link)))
    val unit = dao.getManagementUnit(first).get
    assertEquals((Some("Unit T1"), Some(Seq(Some(2020), Some(2021))), Some(Seq(99401L))),
      (unit.name, unit.link_aup.map(_.map(_.year).sortBy(_.toString)), unit.linkStations.map(_.map(_.stationId))))
    // The twelfth monthly value is read back from the volume row.
    assertEquals(Some(12.0), aupDao.getManagementUnitAUP(first).head.month12)
    // the update rewrites the unit and replaces both link lists: 1 + (2 deleted + 1) + (1 deleted + 0)
    assertEquals(5, dao.updateManagementUnit(unit.copy(name = Some("Unit T1b"), link_aup = Some(Seq(aup)), linkStations = Some(Seq()))))
    assertEquals((Some("Unit T1b"), 1, 0), dao.getAllManagementUnits().find(_.managementCode == first)
      .map(u => (u.name, u.link_aup.get.size, u.linkStations.get.size)).get)
    // The second unit keeps the first as its parent.
    assertEquals(Some(Some(first.toLong)), dao.getManagementUnit(second).map(_.parent))
    assertEquals(None, dao.getManagementUnit(99999))
    // After the update replaced the volumes, only one row is left to delete.
    assertEquals(1, aupDao.deleteManagementUnitsAUP(first))
    // The update emptied the station links, so nothing is left to delete.
    assertEquals(0, stationDao.deleteManagementUnitsStationLink(first))
    // Only the unit rows need deleting, because their volume and station links are already gone.
    exec(s"delete from aep_uge where codeuge in ($first, $second)")
  }
}
