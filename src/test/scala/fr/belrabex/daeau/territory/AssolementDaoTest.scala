/*
 * Exercises the assolement and zone-surface DAOs against the database reached through Start's
 * injector, each test on its own territory id (914101, 914102). Every test inserts, reads, updates
 * and deletes its rows in sequence, so later assertions count on the rows left by earlier steps.
 */
package fr.belrabex.daeau.territory

import fr.belrabex.Start
import fr.belrabex.daeau.territory.assolement.itf.{AssolementDao, ZoneSurfaceDao}
import fr.belrabex.daeau.territory.assolement.model.{Assolement, ZoneSurface}
import org.junit.Assert._
import org.junit.Test

class AssolementDaoTest {

  @Test def assolements(): Unit = {
    val dao = Start.instanceOf[AssolementDao]
    val first = Assolement(914101, Some(1), Some(2), Some(3), Some(10.5))
    assertEquals(1, dao.insert(first))
    // insertAll reports Some(count), here 2, on top of the single row inserted above, which makes
    // three rows for the territory.
    assertEquals(Some(2), dao.insertAll(Seq(Assolement(914101, Some(1), Some(4), Some(3)), Assolement(914101, Some(2), Some(2), Some(3)))))
    assertEquals(3, dao.getByTerritoryId(914101).size)
    assertEquals(3, dao.getAll().count(_.tid == 914101))
    // update and delete match the whole key (tid, zid, cid, mcid)
    assertEquals(1, dao.update(first.copy(surface = Some(20.0))))
    // Changing mcid leaves no row with the whole key, so nothing is updated.
    assertEquals(0, dao.update(first.copy(mcid = Some(9))))
    assertEquals(Some(20.0), dao.getByTerritoryId(914101).find(_ == first.copy(surface = Some(20.0))).flatMap(_.surface))
    assertEquals(1, dao.delete(first))
    assertEquals(0, dao.delete(first))
    // Two rows remain after deleting first; the second call finds none and still answers Some(0).
    assertEquals(Some(2), dao.deleteByTerritoryId(914101))
    assertEquals(Some(0), dao.deleteByTerritoryId(914101))
    assertEquals(Some(0), dao.insertAll(Nil))
  }

  @Test def zonesSurfaces(): Unit = {
    val dao = Start.instanceOf[ZoneSurfaceDao]
    assertEquals(1, dao.insert(ZoneSurface(914102, Some(1), Some(5.0))))
    assertEquals(Some(2), dao.insertAll(Seq(ZoneSurface(914102, Some(2)), ZoneSurface(914102, Some(3), Some(1.0)))))
    assertEquals(Set(1, 2, 3), dao.getByTerritoryId(914102).flatMap(_.zid).toSet)
    assertEquals(3, dao.getAll().count(_.tid == 914102))
    assertEquals(1, dao.update(ZoneSurface(914102, Some(2), Some(7.5))))
    assertEquals(0, dao.update(ZoneSurface(914102, Some(8), Some(7.5))))
    assertEquals(Some(7.5), dao.getByTerritoryId(914102).find(_.zid.contains(2)).flatMap(_.surface))
    // Deleting succeeds even though this object carries no surface while the stored row has 5.0.
    assertEquals(1, dao.delete(ZoneSurface(914102, Some(1))))
    assertEquals(Some(2), dao.deleteByTerritoryId(914102))
    assertTrue(dao.getByTerritoryId(914102).isEmpty)
  }
}
