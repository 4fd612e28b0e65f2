/*
 * Integration test of the production unit DAO: two units are inserted, read by id, code and
 * contributor reference, updated with contributor links, then deleted. The codes UP916A and UP916B
 * and the reference REFUP916 keep its rows apart from any others.
 */
package fr.belrabex.daeau.production_unit

import fr.belrabex.Start
import fr.belrabex.daeau.production_unit.domain.input.ProductionUnitInput
import fr.belrabex.daeau.production_unit.itf.ProductionUnitDao
import fr.belrabex.daeau.station.links.contributor.{StationContributorDao, StationContributorLink}
import org.junit.Assert._
import org.junit.Test

import scala.util.Try

class ProductionUnitDaoTest {
  private val dao = Start.instanceOf[ProductionUnitDao]

  @Test def insertReadUpdateDelete(): Unit = {
    // The (1, first) pattern throws a MatchError unless exactly one row is written.
    val (1, first) = dao.insert(ProductionUnitInput(code = Some("UP916A"), name = Some("first"), x = Some(1.5)))
    val (1, second) = dao.insert(ProductionUnitInput(code = Some("UP916B"), captive = Some("yes")))
    assertEquals(first + 1, second)
    assertTrue(dao.exists("UP916A"))
    assertFalse(dao.exists("UP916Z"))
    assertEquals(Seq(Some("UP916A"), Some("UP916B")), dao.getAll(Seq(first, second)).map(_.code).sorted)
    assertEquals(Set(first, second), dao.getIds().filter(Set(first, second)).toSet)
    assertEquals(Some("UP916B"), dao.getAllCodes().find(_.id == second).map(_.code))
    assertEquals(Some(Some("first")), dao.getAll().find(_.id == first).map(_.name))
    // the update rewrites the fields and the contributor links; it needs the links
    val contributor = StationContributorLink(first, Some(916), None, None, Some("REFUP916"), Some(1), None)
    // The count of 2 is the unit row plus its one contributor link; the code in the input isn't
    // applied, as read.code shows.
    assertEquals(1 + 1, dao.update(ProductionUnitInput(code = Some("ignored"), name = Some("renamed"),
      contributors = Some(Seq(contributor))), first))
    val read = dao.get(first).get
    assertEquals(Some("renamed"), read.name)
    assertEquals(Some("UP916A"), read.code)
    assertEquals(Some(Seq(Some("REFUP916"))), read.contributors.map(_.map(_.internalReference)))
    // An update with no contributors throws.
    assertTrue(Try(dao.update(ProductionUnitInput(contributors = None), second)).isFailure)
    // a unit is found by a contributor's internal reference, else by its code
    assertEquals(Some(first), dao.get("REFUP916").map(_.id))
    assertEquals(Some(second), dao.get("UP916B").map(_.id))
    assertEquals(None, dao.get("UP916Z"))
    assertEquals(None, dao.get(916999))
    assertEquals(1, dao.delete(first))
    assertEquals(1, dao.delete(second))
    assertEquals(0, dao.delete(second))
    // Clears the contributor links of the first unit.
    Start.instanceOf[StationContributorDao].setContributorLinks("productionUnit", first, Nil)
  }
}
