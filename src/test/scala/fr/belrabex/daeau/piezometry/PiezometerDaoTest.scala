/*
 * Exercises the piezometer DAO against the database. withPiezometers inserts two piezometers
 * through the DAO and hands their generated ids to the body. Its finally then removes their
 * events, raw chronicles, landmarks, altimetry systems and contributor links, along with the test
 * contributor, the journal rows and every BSS1515-coded piezometer. sql runs raw statements for
 * the setup that the DAO does not offer. The tests cover reads, id-list filters, lookups by code
 * or internal reference, and measure levels recomputed when links change.
 */
package fr.belrabex.daeau.piezometry

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.piezometry.domain.input.PiezometerChronicMeasureInput
import fr.belrabex.daeau.piezometry.domain.{PiezometerLinks, PiezometerWithLinks}
import fr.belrabex.daeau.piezometry.itf.{PiezometerDaeau, PiezometerMeasureDao, PiezometryEventDao}
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.landmark.Landmark
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class PiezometerDaoTest {
  private val db = Start.instanceOf[Database]
  private val dao = Start.instanceOf[PiezometerDaeau]

  /**
   * Runs the statements in order on one connection. Play's withConnection is in auto-commit, so
   * each statement commits on its own and a failure stops the rest.
   */
  private def sql(statements: String*): Unit = db.withConnection { implicit c => statements.foreach(SQL(_).executeUpdate()) }

  // Two piezometers BSS1515A and BSS1515B written through the job, removed afterwards with what they hold
  private def withPiezometers(test: (Int, Int) => Unit): Unit = {
    // insert returns an option whose second element is the new id, and .get throws if it gives
    // nothing. A carries a town code and a close date; B carries a watershed and a declaration
    // town code, which the searches below filter on.
    val a = dao.insert(PiezometerWithLinks(Some("BSS1515A"), None, Some("Puits des Aulnes"), townCode = Some("15001"),
      close = Some(new DateTime(2020, 1, 1, 0, 0))), "creator").get._2.toInt
    val b = dao.insert(PiezometerWithLinks(Some("BSS1515B"), None, Some("Forage du Bourg"), watershedCode = Some(1515),
      declarationTownCode = Some("928A1")), "creator").get._2.toInt
    // The deletes run even when the body fails. The last one matches the code with ILIKE, so
    // piezometers created by the body, such as BSS1515C, go too.
    try test(a, b) finally sql(
      Seq("evenements", "chroniques_brutes", "reperes", "systemes_altimetriques", "lien_piezo_intervenants")
        .map(t => s"DELETE FROM $t WHERE codepiezometre IN ($a, $b)") ++ Seq("DELETE FROM intervenants WHERE codeintervenant = 151500",
        "DELETE FROM qesout_journal WHERE identifiant LIKE 'BSS1515%'", "DELETE FROM piezometres WHERE codebss ILIKE 'BSS1515%'"): _*)
  }

  @Test def piezometersAreWrittenReadAndDeleted(): Unit = withPiezometers { (a, b) =>
    // B, inserted right after A, is expected to receive the next id.
    assertEquals(b, a + 1)
    // The code is matched regardless of case: "bss1515a" finds A.
    assertEquals(Some(a), dao.find("bss1515a").map(_.id))
    assertEquals(Seq("Puits des Aulnes", "Forage du Bourg"), dao.getAll(Seq(a, b)).flatMap(_.name))
    val read = dao.getWithLinks(b).get
    assertEquals((Some("BSS1515B"), Some(1515.0), Some("928A1")), (read.code, read.watershedCode, read.declarationTownCode))
    // An unlinked piezometer reads back with an empty landmark list rather than None. The update
    // then passes None for the landmarks and still reports one row.
    assertEquals(Some(Seq()), read.link_landmarks)
    assertEquals(1, dao.update(read.copy(name = Some("Forage neuf"), link_landmarks = None), "updater"))
    assertEquals(Some("Forage neuf"), dao.find(b).flatMap(_.name))
    // Only A has a close date, so B is absent from the map rather than mapped to an empty value.
    assertEquals(Map(a -> new DateTime(2020, 1, 1, 0, 0)), dao.getCloseDates(Seq(a, b)))
    // An event and a raw measure are added to B so that the delete below can be seen to take them
    // with it.
    sql(s"INSERT INTO evenements (codepiezometre, numero) VALUES ($b, 1)", s"INSERT INTO chroniques_brutes (codepiezometre, typeid, datemesure) VALUES ($b, -1, now())")
    assertEquals(1, dao.delete(b, "BSS1515B"))
    assertEquals(None, dao.find(b))
    assertEquals(Seq(), Start.instanceOf[PiezometryEventDao].getEvents(b))
    assertEquals(Seq(), Start.instanceOf[PiezometerMeasureDao].getPiezometerBruteMeasures(b))
  }

  @Test def searchesAndFiltersOfTheLists(): Unit = withPiezometers { (a, b) =>
    // Builds query params that carry only the text filter.
    val search = (text: String) => Some(GetAllQueryParams(None, Some(text), None, None, None))
    // The optional id list restricts the results: A is found within (a, b) but not within (b). An
    // empty list gives nothing, while None applies no restriction.
    assertEquals(Seq(a), dao.getAll(search("aulnes"), Some(Seq(a, b))).map(_.id))
    assertEquals(Seq(), dao.getAll(search("aulnes"), Some(Seq(b))).map(_.id))
    assertEquals(Seq(), dao.getAll(search("aulnes"), Some(Seq())))
    assertEquals(Seq(b), dao.getAllLight(search("1515b"), None).map(_.id))
    assertEquals(Seq(), dao.getAllLight(search("1515"), Some(Seq())))
    assertEquals(Seq(), dao.getAllCodes(Some(Seq())))
    assertEquals(Seq(), dao.getPiezometerListSpecific(Some(Seq())))
    assertEquals(Seq(a, b), dao.getAllCodes(Some(Seq(a, b))).map(_.id.toInt))
    assertEquals(Seq(a), dao.getCodesFromCity("15001").map(_.id.toInt))
    assertEquals(Seq(b), dao.getByWaterShed(1515).map(_.id))
    // The piezometer is found from a file name that contains its code.
    assertEquals(Some(b), dao.getPiezometerIdByFileName("releve_BSS1515B_2021.csv"))
    // a code is also tried cut at its "/", and as the internal reference of a contributor link
    assertEquals(Some(a), dao.findPiezoByBssOrNewBss("BSS1515A/P1", "none").map(_.id))
    sql("INSERT INTO intervenants (codeintervenant, nom) VALUES (151500, 'Facebook')",
      s"INSERT INTO lien_piezo_intervenants (codepiezometre, codeintervenant, referenceinterne) VALUES ($b, 151500, 'REF-1515')")
    // The first code matches nothing. "ref-1515/2" finds B through its link reference REF-1515,
    // whatever the case.
    assertEquals(Some(b), dao.findPiezoByBssOrNewBss("none", "ref-1515/2").map(_.id))
    assertEquals(Some("REF-1515"), dao.getInternalReference(b))
    assertEquals(Some("REF-1515"), dao.getPiezometerListSpecific(Some(Seq(b))).head.internalRef)
    // an existing code gives its piezometer, whatever its case; an unknown one is created
    assertEquals(a, dao.getOrCreateWithCode("bss1515a", "other", "u"))
    val created = dao.getOrCreateWithCode("BSS1515C", "Nouveau", "u")
    assertEquals(Some("Nouveau"), dao.find(created).flatMap(_.name))
  }

  /**
   * The raw measure of 3.0 lies after the start of both the 0.5 landmark and the 100 altimetry
   * system. After updateLinks, NGF and initial NGF both become 97.5, which is 100 minus 3.0 minus
   * 0.5.
   */
  @Test def aLandmarkChangeRecomputesTheLevelsOfTheMeasures(): Unit = withPiezometers { (a, _) =>
    val measures = Start.instanceOf[PiezometerMeasureDao]
    val date = new DateTime(2021, 6, 1, 0, 0)
    measures.updatePiezometerRawMeasures(Seq(PiezometerChronicMeasureInput(a, -1, date, Some(3.0), None, Some(2), Some(3.0), None,
      None, Some(2), Some(1), None, None, None, None, None, None, None, None, date, date, "t", Some(true))), "t")
    val links = PiezometerLinks(a, link_landmarks = Some(Seq(Landmark(a, Some(new DateTime(2000, 1, 1, 0, 0)), None, Some(0.5)))),
      link_altimetrySystems = Some(Seq(AltimetrySystem(a, None, Some(new DateTime(1990, 1, 1, 0, 0)), None, Some(100.0)))))
    assertEquals(2, dao.updateLinks(links, "u"))
    val measure = measures.getPiezometerBruteMeasures(a).head
    assertEquals((Some(97.5), Some(97.5), Some(3.0), Some(0.5), Some(100.0)),
      (measure.initialNGF, measure.NGF, measure.value, measure.landmark, measure.refAlti))
    val events = Start.instanceOf[PiezometryEventDao].getEvents(a)
    // The recomputation logs a single event of type T whose comment gives the number of measures
    // updated, here 1.
    assertEquals(Seq(Some("T")), events.map(_.eventType))
    assertTrue(events.head.comment.get.contains("1 ont été mises à jour"))
    // the same links again change nothing
    dao.updateLinks(links, "u")
    assertEquals(1, Start.instanceOf[PiezometryEventDao].getEvents(a).size)
  }
}
