/*
 * Tests the referential DAOs for resources, activities, agricultural uses, cultures with their
 * families, ventilations and users, driving modes, indicators, zones and rotation rules. exec runs
 * raw SQL on the Start database to add the link rows these DAOs read, and to remove test rows.
 * Each test deletes what it created at the end of its body; only the ventilation test does this in
 * a finally block.
 */
package fr.belrabex.daeau.referentials

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.referentials.activity.itf.ActivityDao
import fr.belrabex.daeau.referentials.activity.model.Activity
import fr.belrabex.daeau.referentials.agri.itf.AgriculturalUseDao
import fr.belrabex.daeau.referentials.agri.model.UsageInput
import fr.belrabex.daeau.referentials.cultures.itf.{CulturesDao, CulturesFamilyDao, CulturesVentilationDao, UtilisateursCulturesDao}
import fr.belrabex.daeau.referentials.cultures.model.input.CultureInput
import fr.belrabex.daeau.referentials.cultures.model.{CultureFamily, CultureVentilation}
import fr.belrabex.daeau.referentials.drivingMode.itf.{ModesConduitesDao, UtilisateursModesConduitesDao}
import fr.belrabex.daeau.referentials.drivingMode.model.ModesConduitesInput
import fr.belrabex.daeau.referentials.indicator.itf.{IndicateursDao, UtilisateursIndicateursDao}
import fr.belrabex.daeau.referentials.indicator.model.Indicateurs
import fr.belrabex.daeau.referentials.resource.domain.ResourceInput
import fr.belrabex.daeau.referentials.resource.itf.ResourceDao
import fr.belrabex.daeau.referentials.rotationRule.itf.{ReglesRotationABDao, ReglesRotationEcoDao}
import fr.belrabex.daeau.referentials.rotationRule.model.ReglesRotation
import fr.belrabex.daeau.referentials.zone.itf.{UtilisateursZonesDao, ZonesDao}
import fr.belrabex.daeau.referentials.zone.model.{Zones, ZonesInput}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

/** Resources, activities, agricultural uses and the referentials of the agricultural territories. */
class AgriReferentialsDaoTest {
  /**
   * Each call opens its own connection and returns the number of rows changed.
   */
  private def exec(sql: String): Int = Start.instanceOf[Database].withConnection { implicit c => SQL(sql).executeUpdate() }

  @Test def resourcesActivitiesAndUses(): Unit = {
    val dao = Start.instanceOf[ResourceDao]
    def input(code: String) = ResourceInput(Some(code), None, Some("tester"), Some(s"Resource $code"), None, None, None, None, None, None, None)
    // insert returns (rows written, new id).
    val (_, first) = dao.insert(input("RES-T1"))
    val (inserted, second) = dao.insert(input("RES-T2"))
    // A single row is written, and the second id directly follows the first.
    assertEquals((1, first + 1), (inserted, second))
    // update also takes the login, which is stored as loginMaj.
    assertEquals(1, dao.update(dao.getResource(first).get.copy(nature = Some("river")), "updater"))
    assertEquals((Some("river"), Some("updater")), dao.getResource(first).map(r => (r.nature, r.loginMaj)).get)
    assertEquals(Set(first, second), dao.getAll(Seq(first.toInt, second.toInt)).map(_.id).toSet)
    assertTrue(dao.getAll(Seq()).isEmpty)
    exec("insert into lien_stations(idstation, typestation) values ('RES-T1', 1)")
    // Counts the station links recorded under the resource's code.
    assertEquals(1, dao.getCountDelete("RES-T1"))
    // the deletion takes the resource's station links with it
    Seq(first, second).foreach(id => assertEquals(1, dao.delete(id)))
    assertEquals(0, dao.getCountDelete("RES-T1"))

    val activityDao = Start.instanceOf[ActivityDao]
    assertEquals(1, activityDao.insert(Activity("A99.01", None, Some("Activity 1"), Some(1), None)))
    assertEquals(1, activityDao.insert(Activity("A99.02", Some("99.02"), Some("Activity 2"), None, None)))
    assertEquals(Some("Activity 2"), activityDao.get("A99.02").flatMap(_.libelle))
    // Maps the NAF rev1 code N99 to the activity code 99.02.
    exec("insert into inst_activites_codes(nafrev1, codeactivite) values ('N99', '99.02')")
    // a code found at the end of an activity code, else the activity that its NAF rev1 code names
    assertEquals(Some("A99.01"), activityDao.getWithHistoric("99.01").map(_.codeactivite))
    assertEquals(Some("A99.02"), activityDao.getWithHistoric("N99").map(_.codeactivite))
    assertEquals(None, activityDao.getWithHistoric("N98"))
    // The duplicated code in the list does not count twice: 2 rows are deleted.
    assertEquals(2, activityDao.deleteMultiple(Seq("A99.01", "A99.02", "A99.01")))
    exec("delete from inst_activites_codes where nafrev1 = 'N99'")

    val useDao = Start.instanceOf[AgriculturalUseDao]
    def use(description: String) = UsageInput(Some(description), Some(1), Some(true), None, None, None, None, None, None, None,
      None, None, None, None, None)
    // create returns (new id, rows written), the reverse order of the resource insert.
    val (firstUse, _) = useDao.create(use("Use T1"), "tester")
    val (secondUse, created) = useDao.create(use("Use T2"), "tester")
    assertEquals((firstUse + 1, 1), (secondUse, created))
    assertEquals(1, useDao.update(useDao.get(firstUse.toInt).get.copy(order = Some(5)), "updater"))
    assertEquals((Some(5), Some("updater")), useDao.get(firstUse.toInt).map(u => (u.order, u.updateLogin)).get)
    Seq(firstUse, secondUse).foreach(id => assertEquals(1, useDao.delete(id.toInt)))
    // A second delete of the same id finds nothing.
    assertEquals(0, useDao.delete(firstUse.toInt))
  }

  @Test def culturesFamiliesVentilationsAndUsers(): Unit = {
    val dao = Start.instanceOf[CulturesDao]
    val familyDao = Start.instanceOf[CulturesFamilyDao]
    // insert returns an Option of the new id.
    val family = familyDao.insert(CultureFamily(0, Some("Family T"))).get.toInt
    val first = dao.insert(CultureInput(Some("Wheat T"), referentiel = Some(true), idFamille = Some(family))).get.toInt
    val second = dao.insert(CultureInput(Some("Maize T"))).get.toInt
    assertEquals(first + 1, second)
    assertEquals(1, dao.update(dao.get(second).get.copy(legumineuse = Some(true))))
    // Only the first culture was inserted with referentiel set; the filter ignores other cultures
    // in the table.
    assertEquals(Seq(first), dao.getReferencials().map(_.id).filter(Set(first, second)))
    // the family keeps exactly the given cultures: the first leaves it, the second joins it
    assertEquals(1 + 1, dao.updateCulturesFamily(family, Seq(second), "tester"))
    // The first culture is left without a family, and the second now belongs to it.
    assertEquals((None, Some(family)), (dao.get(first).get.idFamille, dao.get(second).get.idFamille))
    assertEquals(1, familyDao.update(CultureFamily(family, Some("Family T2"))))
    assertEquals(Some("Family T2"), familyDao.get(family).flatMap(_.name))
    // Links the first culture to territory 99, which makes it count as used.
    exec(s"insert into agri_territoires_cultures(tid, cid) values (99, $first)")
    assertEquals(Seq(first), dao.getByTerritoryId(99))
    assertEquals(Seq(first), dao.areUsed(Seq(first, second)))

    val ventilationDao = Start.instanceOf[CulturesVentilationDao]
    val ventilation = CultureVentilation(first, Some(1L), 2020, None, Some(10.0), None, None, None, None, None, None, None,
      None, None, None, None, None, None, Some("tester"), None, None, None, Some(1L))
    // The same ventilation is stored for 2020 and 2021.
    assertEquals(2, ventilationDao.insertMultiple(Seq(ventilation, ventilation.copy(year = 2021))))
    // a ventilation with the keys of a stored one and other values rewrites it
    assertEquals(1, ventilationDao.insert(ventilation.copy(requirement = Some(20.0))))
    // Sorted by year: 2020 holds the rewritten requirement of 20, and 2021 keeps 10.
    assertEquals(Seq(20.0, 10.0), ventilationDao.getByCulture(first).sortBy(_.year).flatMap(_.requirement))
    // No ventilation exists for 1999, so the update touches nothing.
    assertEquals(0, ventilationDao.update(ventilation.copy(year = 1999)))
    assertEquals(None, ventilationDao.get(first, 1999))

    val usersDao = Start.instanceOf[UtilisateursCulturesDao]
    Seq(("user-t1", first), ("user-t1", second), ("user-t2", first)).foreach { case (l, id) => assertEquals(1, usersDao.insert(l, id)) }
    // The first culture, linked to both logins, appears only once.
    assertEquals(Seq(first, second), usersDao.getByMultipleLogin(Seq("user-t1", "user-t2")).sorted)
    // Removes both logins' links to the first culture.
    assertEquals(2, usersDao.deleteByCultureId(first))
    // user-t1 has only its link to the second culture left.
    assertEquals(1, usersDao.deleteByLogin("user-t1"))
    // No links remain, so nothing is deleted.
    assertEquals(0, usersDao.deleteMultipleCultures(Seq(first, second)))

    assertEquals(2, dao.deleteMultiple(Seq(first, second)))
    assertEquals(1, familyDao.deleteMultiple(Seq(family)))
    exec(s"delete from agri_cultures_ventilations where cid = $first")
    exec("delete from agri_territoires_cultures where tid = 99")
  }

  /**
   * The whole body is wrapped in try, so the finally block removes culture 928201's ventilations
   * even when an assertion fails.
   */
  @Test def aVentilationLeavesTheOtherManagementUnitsOfItsCultureAndYear(): Unit = try {
    val dao = Start.instanceOf[CulturesVentilationDao]
    val ventilation = CultureVentilation(928201, Some(928201L), 2020, None, Some(10.0), None, None, None, None, None, None, None,
      None, None, None, None, None, None, Some("tester"), None, None, None, Some(1L))
    // Two ventilations that differ only by management code.
    assertEquals(2, dao.insertMultiple(Seq(ventilation, ventilation.copy(managementCode = Some(928202L)))))
    // Only the ventilation with management code 928201 gets the new requirement.
    assertEquals(1, dao.insert(ventilation.copy(requirement = Some(20.0))))
    // a stored ventilation given again is left as it is
    assertEquals(0, dao.insert(dao.getByCulture(928201).find(_.managementCode.contains(928202L)).get))
    assertEquals(Seq((Some(928201L), Some(20.0)), (Some(928202L), Some(10.0))), dao.getByCulture(928201).map(v => (v.managementCode, v.requirement)).sorted)
  } finally exec("delete from agri_cultures_ventilations where cid = 928201")

  @Test def drivingModesIndicatorsZonesAndTheirUsers(): Unit = {
    val modeDao = Start.instanceOf[ModesConduitesDao]
    val first = modeDao.insert(ModesConduitesInput(None, Some("Mode T1"), Some(true))).get.toInt
    val second = modeDao.insert(ModesConduitesInput(Some(first), Some("Mode T2"))).get.toInt
    assertEquals(1, modeDao.update(modeDao.get(second).get.copy(name = Some("Mode T2b"))))
    // The unknown id 99999 is skipped, and the two known modes come back.
    assertEquals(Seq(Some("Mode T1"), Some("Mode T2b")), modeDao.getMultiple(Seq(first, 99999, second)).map(_.name))
    exec(s"insert into agri_territoires_modes_conduites(tid, mcid) values (99, $second)")
    assertEquals(Seq(second), modeDao.areUsed(Seq(first, second)))
    // deleteMultiple returns an Option of the count. The second mode stays for the user links
    // below.
    assertEquals(Some(1), modeDao.deleteMultiple(Seq(first)))
    val modeUsers = Start.instanceOf[UtilisateursModesConduitesDao]
    assertEquals(2, Seq(first, second).map(modeUsers.insert("user-t3", _)).sum)
    assertEquals(Seq(first, second), modeUsers.getByLogin("user-t3").sorted)
    assertEquals(2, modeUsers.deleteMultipleModesConduites(Seq(first, second)))

    val indicatorDao = Start.instanceOf[IndicateursDao]
    val indicator = indicatorDao.insert(Indicateurs(0, Some(1), Some("Indicator T1"))).get.toInt
    val other = indicatorDao.insert(Indicateurs(0, None, Some("Indicator T2"), Some(true))).get.toInt
    assertEquals(1, indicatorDao.update(Indicateurs(indicator, Some(2), Some("Indicator T1b"))))
    assertEquals(Some(Some(2)), indicatorDao.get(indicator).map(_.icid))
    // Links the second indicator to matrix 99, which makes it count as used.
    exec(s"insert into agri_mindicators(mid, iid) values (99, $other)")
    assertEquals(Seq(other), indicatorDao.getByMatriceId(99))
    assertEquals(Seq(other), indicatorDao.areUsed(Seq(indicator, other)))
    val indicatorUsers = Start.instanceOf[UtilisateursIndicateursDao]
    indicatorUsers.insert("user-t4", indicator)
    indicatorUsers.insert("user-t5", indicator)
    // The indicator linked to both logins is listed once.
    assertEquals(Seq(indicator), indicatorUsers.getByMultipleLogin(Seq("user-t4", "user-t5")))
    assertEquals(2, indicatorUsers.deleteByIndicateurId(indicator))
    assertEquals(Some(2), indicatorDao.deleteMultiple(Seq(indicator, other)))

    val zoneDao = Start.instanceOf[ZonesDao]
    // insertWithId returns the zone as it was given, keeping the chosen id.
    assertEquals(Zones(99001, Some("Zone T1")), zoneDao.insertWithId(Zones(99001, Some("Zone T1"))))
    // The generated id is expected to come after 99001.
    val zone = zoneDao.insert(ZonesInput(Some("Zone T2"), Some(true))).get.toInt
    assertTrue(zone > 99001)
    assertEquals(1, zoneDao.update(Zones(99001, Some("Zone T1b"), Some(true))))
    assertEquals(Set(99001, zone), zoneDao.getReferencials().map(_.id).filter(Set(99001, zone)).toSet)
    exec("insert into agri_territoires_zones(tid, zid) values (99, 99001)")
    assertEquals(Seq(99001), zoneDao.getByTerritoryId(99))
    // the purge deletes the zones that no territory uses
    assertTrue(zoneDao.purge().contains(zone))
    // Zone 99001 survives the purge because territory 99 uses it.
    assertEquals((true, false), (zoneDao.get(99001).isDefined, zoneDao.get(zone).isDefined))
    val zoneUsers = Start.instanceOf[UtilisateursZonesDao]
    zoneUsers.insert("user-t6", 99001)
    // The purged zone can still be linked to a user.
    zoneUsers.insert("user-t6", zone)
    assertEquals(2, zoneUsers.deleteByLogin("user-t6"))
    assertEquals(Some(1), zoneDao.deleteMultiple(Seq(99001)))
    exec("delete from agri_territoires_modes_conduites where tid = 99")
    exec("delete from agri_mindicators where mid = 99")
    exec("delete from agri_territoires_zones where tid = 99")
    // Removes rows keyed by the second mode's id.
    exec(s"delete from agri_technics where tid = $second")
  }

  @Test def rotationRulesStopAtNine(): Unit = {
    // The same checks run against both rule tables through their DAO methods.
    def check(insert: ReglesRotation => Option[Int], update: ReglesRotation => Int, get: Int => Option[ReglesRotation],
              table: String): Unit = {
      // Seeds id 7, so new rules take 8 and then 9, and a third insert gives None.
      exec(s"insert into $table(id, min) values (7, 1)")
      assertEquals(Some(8), insert(ReglesRotation(0, Some(2), Some(3))))
      assertEquals(Some(9), insert(ReglesRotation(0, Some(4))))
      assertEquals(None, insert(ReglesRotation(0)))
      assertEquals(1, update(ReglesRotation(8, Some(5), Some(6), Some(true))))
      assertEquals(Some(Some(true)), get(8).map(_.ensemble))
      exec(s"delete from $table where id in (7, 8, 9)")
    }
    val ab = Start.instanceOf[ReglesRotationABDao]
    val eco = Start.instanceOf[ReglesRotationEcoDao]
    check(ab.insert, ab.update, ab.get, "agri_constraints_ab")
    check(eco.insert, eco.update, eco.get, "agri_constraints_eco")
  }
}
