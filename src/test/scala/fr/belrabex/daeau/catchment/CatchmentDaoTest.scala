/*
 * Tests the DAOs of catchments, of their points and of their SDAGE links, each keyed by catchment
 * id. Inserting a catchment writes its points and SDAGEs with it, updates replace points but keep
 * SDAGEs when none are given, and delete removes the catchment with all its links. Each test
 * deletes what it wrote and checks counts and reads.
 */
package fr.belrabex.daeau.catchment

import fr.belrabex.Start
import fr.belrabex.daeau.catchment.domain.{CatchmentInput, CatchmentPointInput, SDAGEInput}
import fr.belrabex.daeau.catchment.itf.{CatchmentDao, CatchmentPointDao, SDAGEDao}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class CatchmentDaoTest {
  private def input(code: String, points: Option[Seq[CatchmentPointInput]] = None, sdages: Option[Seq[SDAGEInput]] = None) =
    CatchmentInput(Some(code), Some("name " + code), Some(1), Some("31"), None, Some(2), Some(true), None, None, None, None,
      None, None, None, Some(12.5), Some(false), None, None, None, points, sdages)

  @Test def catchmentsWithTheirLinks(): Unit = {
    val dao = Start.instanceOf[CatchmentDao]
    // Writes 3 rows: the catchment, one point and one SDAGE.
    val (first, inserted) = dao.insert(input("C1", Some(Seq(CatchmentPointInput("BSS1", Some(1), Some(true)))),
      Some(Seq(SDAGEInput(Some(new DateTime(2020, 1, 1, 0, 0)), None, Some(3), Some("sdage"), None)))))
    assertEquals(3, inserted)
    val (second, _) = dao.insert(input("C2"))
    // Catchment ids follow each other.
    assertEquals(first + 1, second)
    assertEquals(Some("name C1"), dao.get(first).flatMap(_.name))
    val withLinks = dao.getWithLink(first).get
    assertEquals(Seq("BSS1"), withLinks.catchmentPoints.map(_.code))
    assertEquals(Seq(Some(3)), withLinks.sdages.map(_.codeSDAGE))
    assertEquals(Seq(1), dao.getAll.filter(_.id == first).map(_.sdages.size))
    // the update replaces the points it is given and keeps the SDAGEs when none are given
    assertEquals(3, dao.update(first, input("C1b", Some(Seq(CatchmentPointInput("BSS2", None, None),
      CatchmentPointInput("BSS3", None, None))))))
    assertEquals(Set("BSS2", "BSS3"), dao.getWithLink(first).get.catchmentPoints.map(_.code).toSet)
    assertEquals(1, dao.getWithLink(first).get.sdages.size)
    // The catchment, its two points and its SDAGE.
    assertEquals(4, dao.delete(first))
    assertEquals(1, dao.delete(second))
    assertEquals(None, dao.getWithLink(first))
    // Updating a deleted catchment changes nothing.
    assertEquals(0, dao.update(first, input("none")))
  }

  @Test def points(): Unit = {
    val dao = Start.instanceOf[CatchmentPointDao]
    assertEquals(2, dao.insert(914401, Seq(CatchmentPointInput("P1", Some(1), Some(true)), CatchmentPointInput("P2", None, None))))
    assertEquals(Set("P1", "P2"), dao.get(914401).map(_.code).toSet)
    // Replaces P1 and P2; only the inserted row counts.
    assertEquals(1, dao.insert(914401, Seq(CatchmentPointInput("P3", None, Some(false)))))
    assertEquals(Seq("P3"), dao.getAll().filter(_.id == 914401).map(_.code))
    assertEquals(1, dao.delete(914401))
    assertEquals(0, dao.delete(914401))
  }

  @Test def sdagesAndTheLastActiveOnes(): Unit = {
    val dao = Start.instanceOf[SDAGEDao]
    def sdage(year: Int, code: Int) = SDAGEInput(Some(new DateTime(year, 1, 1, 0, 0)), None, Some(code), None, Some(5))
    // Catchment 914402 has one SDAGE from 2010 and two from 2016.
    assertEquals(3, dao.insert(914402, Seq(sdage(2010, 1), sdage(2016, 2), sdage(2016, 3))))
    assertEquals(1, dao.insert(914403, Seq(sdage(2012, 4))))
    assertEquals(3, dao.get(914402).size)
    val lastActive = dao.getAllLastActive
    // Only the SDAGEs with the latest date are kept: codes 2 and 3 from 2016, not 1 from 2010.
    assertEquals(Set(Some(2), Some(3)), lastActive.filter(_.id == 914402).map(_.codeSDAGE).toSet)
    // A catchment with a single SDAGE keeps it.
    assertEquals(Seq(Some(4)), lastActive.filter(_.id == 914403).map(_.codeSDAGE))
    assertEquals(3, dao.delete(914402))
    assertEquals(1, dao.delete(914403))
  }
}
