/*
 * Integration tests of the quality analysis and threshold DAOs. The analysis test uses
 * withStations, db, day and S1 from QualityDaosTest. It creates the per-station analyses table,
 * fills in a sample, a point, an operation, its network and two analyses, then checks reads,
 * catchment queries and searches before dropping the table in finally. The threshold test drives
 * titles and parameter thresholds through batches of updateThresholds built by the helpers that
 * follow, then deletes every T913 row in finally.
 */
package fr.belrabex.daeau.quality

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.quality.domain.input.SearchAnalysisInput
import fr.belrabex.daeau.quality.itf.AnalysisDao
import fr.belrabex.daeau.quality.model.QualitometerLight
import fr.belrabex.daeau.quality.threshold._
import org.junit.Assert._
import org.junit.Test

class AnalysisAndThresholdDaoTest {
  import QualityDaosTest._

  @Test def analysesOfAQualitometer(): Unit = withStations {
    val dao = Start.instanceOf[AnalysisDao]
    // Called twice: the second call, on a table that already exists, must not fail.
    dao.createAnalysesTableIfNotPresent("BSS913001")
    dao.createAnalysesTableIfNotPresent("BSS913001")
    db.withConnection { implicit c =>
      // Sample 1 sets producer 10 and support '3', which the analyses inherit.
      SQL"""insert into prelevements (numprelevement, codequalitometre, codeoperation, datedebut, codeproducteurprincipal,
            codesupportprincipal) values (1, $S1, 1, ${day.toDate}, 10, '3')""".executeUpdate()
      SQL"insert into qualitometres_points (codequalitometre, codepoint, identifiant, nom) values ($S1, 1, '031', 'Eau')".executeUpdate()
      // The operation holds qualification 1 and status 2, which are also read through the
      // analyses.
      SQL"""insert into qualitometres_points_operations (codequalitometre, codeoperation, codepoint, datedebut, qualification, statut)
            values ($S1, 1, 1, ${day.toDate}, 1, 2)""".executeUpdate()
      SQL"insert into qualitometres_points_operations_dispositifs values ($S1, 1, 'N913')".executeUpdate()
      // Analysis 1 is parameter 1340 with result 5.5 and remark '1'; analysis 2 is 1301 with
      // result 0.1 and remark '10'.
      SQL"""insert into analyses_bss913001 (numanalyse, numprelevement, codequalitometre, resultat, codeparametre, coderemarque)
            values (1, 1, $S1, 5.5, '1340', '1'), (2, 1, $S1, 0.1, '1301', '10')""".executeUpdate()
      SQL"insert into analyses_controles (code, libelle, controletype) values ('C913', 'control', 1)".executeUpdate()
    }
    try {
      val all = dao.get("BSS913001")
      // Analysis ids come back as Doubles.
      assertEquals(Seq(1.0 -> Some("1340"), 2.0 -> Some("1301")), all.map(a => a.id -> a.parameter).sortBy(_._1))
      // qualification, status and support come from the operation and the sample when the analysis has none
      assertEquals(Set((Some("1"), Some("2"), Some("3"))), all.map(a => (a.qualification, a.status, a.support)).toSet)
      assertEquals(Seq(Some(5.5)), dao.getByCode("BSS913001", Seq("1340")).map(_.result))
      // An empty code list gives nothing, and so does a station with no analyses table.
      assertTrue(dao.getByCode("BSS913001", Seq()).isEmpty && dao.get("BSS913NONE").isEmpty)
      // The station list mixes the known station with BSS913NONE; the function returns the sorted
      // parameter codes.
      val light = (pesticides: Seq[String], start: Option[String], excluded: Seq[Double]) =>
        dao.getCatchmentAnalysisLight(Seq("BSS913001", "BSS913NONE"), pesticides, start, None, excluded).map(_.parameter.get).sorted
      // Listing 1301 returns both analyses, no list with 2019 returns only 1340, and 2020 or an
      // excluded 10 returns none.
      assertEquals(Seq("1301", "1340"), light(Seq("1301"), None, Seq()))
      assertEquals(Seq("1340"), light(Seq(), Some("2019"), Seq()))
      assertEquals(Seq(), light(Seq("1301"), Some("2020"), Seq()))
      assertEquals(Seq(), light(Seq("1301"), None, Seq(10)))
      val station = QualitometerLight(S1, "BSS913001", Some("Q1"), Some(1), Some(2), Some(26), None)
      // Each search is narrowed to S1 and given the light station whose code fills stationCode.
      val search = (input: SearchAnalysisInput) => dao.searchAnalysis(input.copy(stations = Seq(S1.toInt)), Seq(station))
      val found = search(SearchAnalysisInput(parameter = Some("1340")))
      // Analysis 1 carries the sample's support and producer and the point identifier '031'.
      assertEquals(Seq((1.0, "BSS913001", Some("3"), Some("031"), Some(10))),
        found.map(a => (a.idAnalysis, a.stationCode, a.support, a.codePoint, a.sampleProducer)))
      // Network N913 comes from the operation link, and with producer 10 both analyses match.
      assertEquals(2, search(SearchAnalysisInput(network = Some("N913"), producer = Some(10))).size)
      assertEquals(1, search(SearchAnalysisInput(quantificationControl = Some(true))).size)
      assertTrue(search(SearchAnalysisInput(startDate = Some(day.plusDays(1)))).isEmpty)
      assertTrue(search(SearchAnalysisInput(network = Some("N914"))).isEmpty)
      // An empty selection matches nothing, whereas an absent one doesn't filter.
      assertTrue(search(SearchAnalysisInput(selectionResults = Some(Seq()))).isEmpty)
      assertTrue(dao.getAllAnalysisControl().exists(_.code == "C913"))
    } finally db.withConnection { implicit c =>
      SQL"drop table analyses_bss913001".executeUpdate()
      SQL"delete from qualitometres_points_operations_dispositifs where codequalitometre = $S1".executeUpdate()
      SQL"delete from analyses_controles where code = 'C913'".executeUpdate()
    }
  }

  /**
   * Builds a title with fixed fields under '0'; the parent code, if any, is passed as a string.
   */
  private def titleInput(code: Option[Int], name: String, parent: Option[Int] = None) =
    ThresholdInput(code, Some(name), Some("c"), parent.map(_.toString), Some(1), Some("0"))
  /**
   * Its second threshold is twice the first, so t1 = 10 gives threshold2 = 20.
   */
  private def parameterInput(parameter: Option[String], typeId: Int, t1: Double) =
    ParameterThresholdInput(parameter, Some("162"), Some(t1), Some(t1 * 2), None, None, Some(typeId), Some("0"), None, None,
      None, None, None, None, None)
  /**
   * The null defaults become None through Option, so a change can carry a title, a parameter
   * threshold or neither.
   */
  private def change(dataType: String, updateType: String, title: ThresholdInput = null, parameter: ParameterThresholdInput = null) =
    ThresholdUpdateInput(dataType, updateType, Option(title), Option(parameter))

  @Test def thresholdTitlesAndParameterThresholds(): Unit = {
    val dao = Start.instanceOf[ThresholdDao]
    assertEquals(1, dao.updateThresholds(Seq(change("THRESHOLD", "INSERT", titleInput(None, "T913 parent"))), "tester"))
    // The code is assigned on insert, so it is read back by name.
    val parent = dao.getAll().find(_.name == "T913 parent").get.code
    assertEquals(1, dao.updateThresholds(Seq(change("THRESHOLD", "INSERT", titleInput(None, "T913 child", Some(parent)))), "tester"))
    try {
      val child = dao.getByParent(parent.toString, Some("0")).map(_.code).head
      // Children are looked up by the parent code as a string, and with '2' as the last argument
      // none is found.
      assertTrue(dao.getByParent(parent.toString, Some("2")).isEmpty)
      assertEquals(Some("T913 child"), dao.get(child, Some("0")).map(_.name))
      // The titles were inserted under '0', so '1' finds nothing.
      assertEquals(None, dao.get(child, Some("1")))
      assertEquals(1, dao.updateThreshold(Threshold(child, "T913 child2", None, Some(parent.toString), Some(2), Some("0"))))
      assertEquals(Some(Some(2)), dao.get(child, Some("0")).map(_.status))
      // The three parameter inserts count 3 and the 'OTHER' change adds nothing; the third insert
      // has no parameter code.
      assertEquals(3, dao.updateThresholds(Seq(change("PARAMETER_THRESHOLD", "INSERT", parameter = parameterInput(Some("1340"), parent, 10)),
        change("PARAMETER_THRESHOLD", "INSERT", parameter = parameterInput(Some("1301"), child, 1)),
        change("PARAMETER_THRESHOLD", "INSERT", parameter = parameterInput(None, child, 3)), change("OTHER", "INSERT")), "tester"))
      // the thresholds of a title come with those of its children
      assertEquals(Set(Some("1340"), Some("1301"), None), dao.findParameterThresholds(parent, Some("0")).map(_.parameterCode).toSet)
      // Each threshold is found by parameter code and title, the one without a code included;
      // threshold1 becomes 5 and 6.
      assertEquals(2, dao.updateThresholds(Seq(change("PARAMETER_THRESHOLD", "UPDATE", parameter = parameterInput(Some("1301"), child, 5)),
        change("PARAMETER_THRESHOLD", "UPDATE", parameter = parameterInput(None, child, 6))), "tester"))
      assertEquals(Set(Some(5.0), Some(6.0)), dao.findParameterThresholds(child, Some("0")).map(_.threshold1).toSet)
      // The parent's 1340 threshold has threshold2 20, twice its 10.
      assertTrue(dao.getParameterThresholds(Some(1340)).exists(t => t.thresholdType == parent && t.threshold2.contains(20)))
      assertEquals(1, dao.updateThresholds(Seq(change("PARAMETER_THRESHOLD", "DELETE", parameter = parameterInput(Some("1301"), child, 5))), "tester"))
      // a failing entry undoes the whole batch
      assertTrue(scala.util.Try(dao.updateThresholds(Seq(change("THRESHOLD", "UPDATE", titleInput(Some(child), "T913 lost")),
        change("THRESHOLD", "DELETE")), "tester")).isFailure)
      assertEquals(Some("T913 child2"), dao.get(child, Some("0")).map(_.name))
      // deleting a title deletes its parameter thresholds and unlinks its children
      assertEquals(2, dao.updateThresholds(Seq(change("THRESHOLD", "DELETE", titleInput(Some(parent), "T913 parent"))), "tester"))
      assertEquals(None, dao.get(parent, Some("0")))
      // The child stays with no parent and keeps only its threshold without a parameter code,
      // since 1301 was deleted earlier.
      assertEquals(Some(None), dao.get(child, Some("0")).map(_.referenceCode))
      assertEquals(Seq(None), dao.findParameterThresholds(child, Some("0")).map(_.parameterCode))
    } finally db.withConnection { implicit c =>
      // Parameter thresholds go first because they are selected through the codes of the titles,
      // which the next line deletes.
      SQL"delete from analyses_seuils where typeseuil in (select code from analyses_seuils_titres where libelle like 'T913%')".executeUpdate()
      SQL"delete from analyses_seuils_titres where libelle like 'T913%'".executeUpdate()
    }
  }
}
