/*
 * Exercises the territory DAOs against the database that Start provides. It covers the territory
 * table itself, four link tables that tie a territory to data ids through one shared check, and
 * the table of a territory's users. Each test writes rows under its own fixed ids, reads them
 * back, then deletes what it wrote, so the tables end as they began when every assertion passes.
 */
package fr.belrabex.daeau.territory

import fr.belrabex.Start
import fr.belrabex.daeau.territory.itf._
import fr.belrabex.daeau.territory.model.{Territoires, TerritoiresData, TerritoiresUsers}
import org.junit.Assert._
import org.junit.Test

import scala.util.Try

class TerritoiresDaoTest {
  private val dao = Start.instanceOf[TerritoiresDao]

  @Test def insertGetUpdateDelete(): Unit = {
    // Ids come from the table, not from the 0 given here. The next assertion relies on two inserts
    // in a row getting consecutive ids, such as 57 then 58.
    val first = dao.insert(Territoires(0, Some("first"), Some(1), Some(true), usermaj = Some("tester"))).get.toInt
    val second = dao.insert(Territoires(0, Some("second"), referencial = Some(false))).get.toInt
    assertEquals(first + 1, second)
    assertEquals(Some("first"), dao.get(first).flatMap(_.name))
    assertTrue(dao.isReferencial(first))
    assertFalse(dao.isReferencial(second))
    // Other rows may already be in the table, so only the two new ids are compared, by
    // intersecting with them.
    assertEquals(Set(first, second), dao.getAll().map(_.id).toSet.intersect(Set(first, second)))
    assertEquals(dao.getAll().size, dao.getCount())
    // update returns Some of the number of rows changed: 1 here, and Some(0) for an id with no
    // row, as unknownTerritory shows.
    assertEquals(Some(1), dao.update(Territoires(second, Some("renamed"), Some(2), Some(true))))
    assertEquals(Some("renamed"), dao.get(second).flatMap(_.name))
    assertEquals(1, dao.delete(first))
    assertEquals(1, dao.delete(second))
    assertEquals(None, dao.get(first))
  }

  @Test def unknownTerritory(): Unit = {
    assertEquals(Some(0), dao.update(Territoires(914999, Some("none"))))
    assertEquals(0, dao.delete(914999))
    // isReferencial on an id with no row throws rather than returning false, so it is wrapped in
    // Try.
    assertTrue(Try(dao.isReferencial(914999)).isFailure)
  }

  /** insert, insertMultiple, get, getAll, delete of one link and deleteById, on a link DAO of TerritoiresData */
  private def checkLinks(tid: Int, get: Int => Seq[TerritoiresData], getAll: () => Seq[TerritoiresData],
                         insert: TerritoiresData => Option[Long], insertMultiple: Seq[TerritoiresData] => Option[Long],
                         delete: TerritoiresData => Int, deleteById: Int => Int): Unit = {
    assertEquals(Some(1L), insert(TerritoiresData(tid, Some(1), Some("tester"))))
    // insertMultiple answers with the count of rows written, 2 for this pair, where insert answers
    // 1.
    assertEquals(Some(2L), insertMultiple(Seq(TerritoiresData(tid, Some(2)), TerritoiresData(tid, Some(3)))))
    assertEquals(Set(1, 2, 3), get(tid).flatMap(_.dataId).toSet)
    assertEquals(Some("tester"), get(tid).find(_.dataId.contains(1)).flatMap(_.usermaj))
    assertEquals(3, getAll().count(_.id == tid))
    assertEquals(1, delete(TerritoiresData(tid, Some(2))))
    // Deleting a link that was never written removes nothing and returns 0 rather than failing.
    assertEquals(0, delete(TerritoiresData(tid, Some(9))))
    assertEquals(Set(1, 3), get(tid).flatMap(_.dataId).toSet)
    // deleteById drops every remaining link of the territory, the two left after the single delete
    // above.
    assertEquals(2, deleteById(tid))
    assertTrue(get(tid).isEmpty)
  }

  @Test def conduites(): Unit = {
    val d = Start.instanceOf[TerritoiresConduitesDao]
    // Each link DAO gets its own territory id, 914001 to 914004, so rows left by one failing test
    // can't upset another's counts.
    checkLinks(914001, d.get, d.getAll, d.insert, d.insertMultiple, d.delete, d.deleteById)
  }

  @Test def cultures(): Unit = {
    val d = Start.instanceOf[TerritoiresCulturesDao]
    checkLinks(914002, d.get, d.getAll, d.insert, d.insertMultiple, d.delete, d.deleteById)
  }

  @Test def indicateurs(): Unit = {
    val d = Start.instanceOf[TerritoiresIndicateursDao]
    checkLinks(914003, d.get, d.getAll, d.insert, d.insertMultiple, d.delete, d.deleteById)
  }

  @Test def zones(): Unit = {
    val d = Start.instanceOf[TerritoiresZonesDao]
    checkLinks(914004, d.get, d.getAll, d.insert, d.insertMultiple, d.delete, d.deleteById)
  }

  @Test def utilisateurs(): Unit = {
    val d = Start.instanceOf[TerritoiresUtilisateursDao]
    // Users are links keyed by login instead of a data id, and the same counts hold for insert,
    // bulk insert, delete and deleteById as in checkLinks.
    assertEquals(Some(1L), d.insert(TerritoiresUsers(914005, Some("alice"), Some("tester"))))
    assertEquals(Some(2L), d.insertMultiple(Seq(TerritoiresUsers(914005, Some("bob")), TerritoiresUsers(914005, Some("carl")))))
    assertEquals(Set("alice", "bob", "carl"), d.get(914005).flatMap(_.login).toSet)
    assertEquals(3, d.getAll().count(_.id == 914005))
    assertEquals(1, d.delete(TerritoiresUsers(914005, Some("bob"))))
    assertEquals(Set("alice", "carl"), d.get(914005).flatMap(_.login).toSet)
    assertEquals(2, d.deleteById(914005))
    assertTrue(d.get(914005).isEmpty)
  }
}
