/*
 * Runs the watermass, watermass-state, watershed, hydrogeological-entity and aquifer DAOs from
 * Start against the shared database. Each test creates records under codes kept for it and checks
 * updates. Where a DAO has a synchro, the test checks that it updates known codes and inserts
 * unknown ones only when asked. Where stations link to the records, the test counts those links,
 * moves them to another record and deletes both records. exec runs raw setup and cleanup
 * statements and returns the affected-row count, which one check uses.
 */
package fr.belrabex.daeau.referentials

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.referentials.aquifer.itf.AquiferDao
import fr.belrabex.daeau.referentials.aquifer.model.AquiferInput
import fr.belrabex.daeau.referentials.hydroEntity.{HydroEntityDao, HydroEntityInput}
import fr.belrabex.daeau.referentials.watermass.domain.WaterMassSandre
import fr.belrabex.daeau.referentials.watermass.itf.{WatermassDao, WatermassStateDao}
import fr.belrabex.daeau.referentials.watermass.model.{Watermass, WatermassState}
import fr.belrabex.daeau.referentials.watershed.itf.WatershedDao
import fr.belrabex.daeau.referentials.watershed.model.{SsWaterShedSandre, WaterShedSandre, Watershed}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import play.api.libs.json.Json

/** Watermasses and their states, watersheds, hydrogeological entities and aquifers. */
class WatersDaoTest {
  private def exec(sql: String): Int = Start.instanceOf[Database].withConnection { implicit c => SQL(sql).executeUpdate() }

  @Test def watermassesCreateSynchroLinksDelete(): Unit = {
    val dao = Start.instanceOf[WatermassDao]
    // the creation skips a code that is stored in another case, and still returns it
    assertEquals(Seq("ME99A", "ME99B"), dao.createWatermasses(Seq(Watermass("ME99A", label = Some("A")), Watermass("ME99B"))))
    assertEquals(Seq("me99a"), dao.createWatermasses(Seq(Watermass("me99a"))))
    assertEquals(None, dao.get("me99a"))
    assertEquals(1, dao.update(dao.get("ME99B").get.copy(label = Some("B"), surface = Some(12.5))))
    assertEquals((Some("B"), Some(12.5)), dao.get("ME99B").map(w => (w.label, w.surface)).get)
    val sandre = WaterMassSandre(Some("ME99A"), Some("FRME99A"), Some("A2"))
    // The pair is (updated, inserted): ME99A exists and takes the European code and label, while
    // ME99C is new and is skipped while insertandupdate is false.
    assertEquals((1, 0), dao.synchro(Seq(sandre, sandre.copy(CdMasseDEau = Some("ME99C"))), insertandupdate = false))
    assertEquals(Some("FRME99A"), dao.get("ME99A").flatMap(_.europeanCode))
    assertEquals((0, 1), dao.synchro(Seq(sandre.copy(CdMasseDEau = Some("ME99C"))), insertandupdate = true))
    exec("insert into lien_piezo_masse_eau(codepiezometre, code_me) values (99901, 'ME99A')")
    exec("insert into lien_qualito_masse_eau(codequalitometre, code_me) values (99901, 'ME99A')")
    // One piezometer link and one quality link, both inserted just above.
    assertEquals(2, dao.getCountDelete("ME99A"))
    // replace moves both links to ME99B and returns how many it moved.
    assertEquals(2, dao.replace("ME99A", "ME99B"))
    assertEquals((0, 2), (dao.getCountDelete("ME99A"), dao.getCountDelete("ME99B")))
    Seq("ME99A", "ME99B", "ME99C").foreach(code => assertEquals(1, dao.delete(code)))
    // No piezometer link of station 99901 still carries a watermass code once the three are
    // deleted; the next line clears any row left.
    assertEquals(0, exec("delete from lien_piezo_masse_eau where code_me is not null and codepiezometre = 99901"))
    exec("delete from lien_piezo_masse_eau where codepiezometre = 99901")
    exec("delete from lien_qualito_masse_eau where codequalitometre = 99901")
  }

  @Test def watermassStatesJoinTheirStateLabels(): Unit = {
    val dao = Start.instanceOf[WatermassStateDao]
    // Only 99911 and 99912 get labels; 99919 stays unknown to the states table.
    exec("insert into etats(codeetat, libelle) values (99911, 'Good T'), (99912, 'Bad T')")
    assertEquals(1, dao.create(WatermassState("ME99S", Some(1), 99911, value = Some(1.0))))
    assertEquals(1, dao.create(WatermassState("ME99S", Some(1), 99912)))
    assertEquals(1, dao.create(WatermassState("ME99S", Some(1), 99919)))
    // a state whose code the states table doesn't hold is left out
    assertEquals(Seq("Bad T", "Good T"), dao.getStates("ME99S").flatMap(_.stateName).sorted)
    assertEquals(1, dao.update(WatermassState("ME99S", Some(1), 99911, value = Some(2.0), comment = Some("c"))))
    assertEquals(Some(2.0), dao.getStates("ME99S").find(_.stateId == 99911).flatMap(_.value))
    // The unlabelled state 99919 is still stored, so its delete counts one row too.
    Seq(99911, 99912, 99919).foreach(id => assertEquals(1, dao.delete("ME99S", id)))
    assertTrue(dao.getStates("ME99S").isEmpty)
    exec("delete from etats where codeetat in (99911, 99912)")
  }

  @Test def watershedsCreateAndSynchroBasinsAndSubBasins(): Unit = {
    val dao = Start.instanceOf[WatershedDao]
    val first = dao.create(Watershed(0, Some("BV99A"), Some("Basin A"))).get
    val second = dao.create(Watershed(0, Some("BV99B"), Some("Basin B"))).get
    // Ids are given in order, so the second watershed's id is the first one's plus one.
    assertEquals(first + 1, second)
    assertEquals(1, dao.update(dao.get(first).get.copy(startMonthLowWater = Some(6))))
    assertEquals(Some(6), dao.getbyCode("BV99A").flatMap(_.startMonthLowWater))
    // An id with no row updates nothing.
    assertEquals(0, dao.update(Watershed(99999, None)))
    val basins = Seq(WaterShedSandre("1", Some("BV99A"), Some("Basin A2")), WaterShedSandre("2", Some("BV99C"), Some("Basin C")))
    // Basins and sub-basins are synchronised together: only BV99A exists and is updated, while
    // BV99C and sub-basin BV99D are skipped.
    assertEquals((1, 0), dao.synchro(basins, Seq(SsWaterShedSandre("BV99D", Some("Sub D"))), insertandupdate = false))
    assertEquals(Some("Basin A2"), dao.get(first).flatMap(_.name))
    // With insertandupdate true, BV99C and BV99D are both inserted.
    assertEquals((0, 2), dao.synchro(basins.tail, Seq(SsWaterShedSandre("BV99D", Some("Sub D"))), insertandupdate = true))
    // the watersheds written without a code take the next ones
    assertEquals(Set(second + 1, second + 2), Set("BV99C", "BV99D").flatMap(dao.getbyCode(_).map(_.id.toLong)))
    exec("delete from bassins_versants where code like 'BV99%'")
  }

  @Test def hydrogeologicalEntitiesAndAquifers(): Unit = {
    val dao = Start.instanceOf[HydroEntityDao]
    // Builds the input through the JSON Reads of HydroEntityInput; as throws if the object doesn't
    // match them.
    def input(code: Int) = Json.obj("code" -> code, "name" -> s"Entity $code", "superficie" -> 1.5).as[HydroEntityInput]
    // create returns the code it was given, with the inserted-row count.
    assertEquals((99921, 1), dao.create(input(99921)))
    assertEquals((99922, 1), dao.create(input(99922)))
    assertEquals(1, dao.update(dao.get(99921).get.copy(status = Some(2))))
    assertEquals(Some(2), dao.get(99921).flatMap(_.status))
    exec("insert into lien_piezo_entite_hydro(codepiezometre, codeentitehydro) values (99921, 99921)")
    exec("insert into lien_qualito_entite_hydro(codequalitometre, codeentitehydro) values (99921, 99921)")
    assertEquals(2, dao.getCountDelete(99921))
    assertEquals(2, dao.replace(99921, 99922))
    assertEquals(1, dao.delete(99921))
    assertEquals(1, dao.delete(99922))
    // After its delete, 99922 no longer counts the two links moved to it.
    assertEquals(0, dao.getCountDelete(99922))

    val aquiferDao = Start.instanceOf[AquiferDao]
    // The returned code is the decimal text of the number, 99931.0 for 99931, while the calls
    // below take 99931.
    assertEquals(("99931.0", 1), aquiferDao.create(AquiferInput(99931, Some("Aquifer A"), None, None, None, None, None, None)))
    assertEquals(("99932.0", 1), aquiferDao.create(AquiferInput(99932, Some("Aquifer B"), None, None, Some(3.0), None, None, None)))
    assertEquals(1, aquiferDao.update(aquiferDao.getAquifer("99931").get.copy(margatCode = Some("M1"))))
    assertEquals(Some("M1"), aquiferDao.getAquifer("99931").flatMap(_.margatCode))
    exec("insert into lien_forages_aquifere(codeinstallation, codeaquifere) values (99931, 99931)")
    // One borehole link, from installation 99931.
    assertEquals(1, aquiferDao.getCountDelete("99931"))
    assertEquals(1, aquiferDao.replace("99931", "99932"))
    assertEquals((0, 1), (aquiferDao.getCountDelete("99931"), aquiferDao.getCountDelete("99932")))
    Seq("99931", "99932").foreach(code => assertEquals(1, aquiferDao.delete(code)))
    exec("delete from lien_forages_aquifere where codeinstallation = 99931")
  }
}
