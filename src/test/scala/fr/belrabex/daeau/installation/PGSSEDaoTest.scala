/*
 * Exercises PGSSEDao on a seeded database: two installations of one campaign, a visit of the
 * first, a contributor and a sector, each owning dangers written through the DAO itself.
 * withDangers builds that data inside withInstallations, reads back the generated danger ids keyed
 * by comment and hands them to the test. Afterwards it deletes the dangers through the DAO, then
 * the seeded rows. The tests check filtering by owner, dates and resolution, the entities listed
 * with their dangers at a date, and the replace and delete cycle of a danger with its documents.
 */
package fr.belrabex.daeau.installation

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.cms.domain.survey.danger.{CmsDangerDoc, CmsDangerWithLinks}
import fr.belrabex.daeau.installation.Installations._
import fr.belrabex.daeau.installation.domain.pgsse.DangerManagerParams
import fr.belrabex.daeau.installation.itf.PGSSEDao
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

import scala.language.implicitConversions

/** PGSSE dangers of installations, contributors and sectors (site codes 908301 and 908302). */
class PGSSEDaoTest {
  /**
   * Lets bare values fill the Option fields of the case classes below, e.g. comment = "updated"
   * becomes Some("updated") and startDate = date(2) becomes Some(date(2)).
   */
  private implicit def some[T](value: T): Option[T] = Some(value)
  private lazy val dao = Start.instanceOf[PGSSEDao]
  /**
   * First day of the month at midnight: date(2) is 1 February 2020 and date(6, 2019) is 1 June
   * 2019.
   */
  private def date(month: Int, year: Int = 2020) = new DateTime(year, month, 1, 0, 0)

  /**
   * Every danger belongs to site code 908301 with dangerousSituation 5; siteType picks the owner,
   * and the entity test reads type 1 as the installation, 2 as the contributor and 3 as the
   * sector.
   */
  private def danger(siteType: Long, comment: String, defined: DateTime, resolved: Option[DateTime] = None) =
    CmsDangerWithLinks(siteType = siteType, siteCode = 908301L, dangerousSituation = 5L, comment = comment,
      definitionDate = defined, resolutionDate = resolved)

  /** The sites: two installations of a campaign (the first one visited), a contributor, a sector; then their dangers. */
  private def withDangers(test: Map[String, Long] => Unit): Unit = withInstallations(908301 -> 1, 908302 -> 1) {
    withConnection { implicit c =>
      // Only installation 908301 gets a visit (1 January 2020), which the entity test expects as
      // hasDiagnostic true for 908301 and false for 908302.
      SQL"INSERT INTO campagnes_sites (codecampagne, codesite, typestation) VALUES (908301, 908301, 7), (908301, 908302, 7)".executeUpdate()
      SQL"INSERT INTO inst_visites (codeinstallation, codevisite, datevisite) VALUES (908301, 908301, ${date(1).toDate})".executeUpdate()
      SQL"INSERT INTO intervenants (codeintervenant, nom, domaines, codesandre, siret) VALUES (908301, 'contributor', 3, 'S1', 'SIRET')".executeUpdate()
      SQL"INSERT INTO aep_secteurs (identifiant, libelle) VALUES (908301, 'sector')".executeUpdate()
    }
    val dangers = Seq(danger(1, "current", date(2)), danger(1, "resolved", date(6, 2019), date(12, 2019)),
      danger(2, "contributor", date(3)), danger(3, "sector", date(3)))
    dangers.foreach(dao.updateDanger)
    val ids = withConnection { implicit c =>
      // Comments are unique in this data, so turning the pairs into a map keyed by comment keeps
      // every id.
      SQL"SELECT commentaire, iddanger FROM pgsse_dangers WHERE codesite = 908301".as((SqlParser.str(1) ~ SqlParser.long(2)).map(SqlParser.flatten).*)
    }.toMap
    // The cleanup sits in finally so a failed assertion still removes the dangers, and does so
    // before withInstallations deletes the installation rows.
    try test(ids) finally {
      ids.values.foreach(dao.deleteDanger)
      withConnection { implicit c =>
        SQL"DELETE FROM campagnes_sites WHERE codecampagne = 908301".executeUpdate()
        SQL"DELETE FROM inst_visites WHERE codevisite = 908301".executeUpdate()
        SQL"DELETE FROM intervenants WHERE codeintervenant = 908301".executeUpdate()
        SQL"DELETE FROM aep_secteurs WHERE identifiant = 908301".executeUpdate()
      }
    }
  }

  @Test def dangersAreFilteredBySiteDatesAndResolution(): Unit = withDangers { ids =>
    def comments(params: DangerManagerParams) = dao.getDangersWithType(params).flatMap(_.comment).toSet
    // Starts with all three ids set to 908301, no dates and no resolved filter, so all four
    // dangers are expected.
    val all = DangerManagerParams(908301L, 908301L, 908301L, None, None, None)
    assertEquals(Set("current", "resolved", "contributor", "sector"), comments(all))
    assertEquals(Set("current", "resolved"), comments(all.copy(idContributor = None, idSector = None)))
    // filterSolved drops only "resolved", the one danger with a resolution date.
    assertEquals(Set("current", "contributor", "sector"), comments(all.copy(filterSolved = true)))
    // With startDate 1 February, "current", defined on exactly that day, is expected to be left
    // out along with the 2019 danger, leaving the two defined on 1 March.
    assertEquals(Set("contributor", "sector"), comments(all.copy(startDate = date(2))))
    // With endDate 1 March, the two dangers defined on that day are expected to be left out.
    assertEquals(Set("current", "resolved"), comments(all.copy(endDate = date(3))))
    assertEquals(Set("current"), comments(all.copy(startDate = date(1), endDate = date(3))))
    assertEquals(Set("current"), comments(all.copy(endDate = date(3), filterSolved = true)))
    val installationDanger = dao.getDangersWithType(all).find(_.comment.contains("current")).get
    // An installation danger reports the nom, typeinstallation and identifiant that
    // withInstallations wrote.
    assertEquals((Some("installation 908301"), Some(1), Some("I908301"), ids.get("current")),
      (installationDanger.name, installationDanger.intValue, installationDanger.code, installationDanger.idDanger))
    val contributorDanger = dao.getDangersWithType(all).find(_.comment.contains("contributor")).get
    // A contributor danger takes its name, domaines, codesandre and siret from the intervenants
    // row.
    assertEquals((Some("contributor"), Some(3), Some("S1"), Some("SIRET")),
      (contributorDanger.name, contributorDanger.intValue, contributorDanger.code, contributorDanger.siret))
  }

  @Test def entitiesComeWithTheirDangersAtADate(): Unit = withDangers { _ =>
    // At 16 March 2020 the danger resolved in December 2019 is expected to be absent, so
    // installation 908301 lists only "current" and 908302 lists none.
    val entities = dao.getDangersWithLocation(date(3).plusDays(15))
      .filter(e => e.siteCode.exists(code => code == 908301L || code == 908302L))
      .map(e => (e.siteType.get, e.siteCode.get) -> (e.name, e.hasDiagnostic, e.link_dangers.get.flatMap(_.comment)))
    assertEquals(Map((1L, 908301L) -> (Some("installation 908301"), Some(true), Seq("current")),
      (1L, 908302L) -> (Some("installation 908302"), Some(false), Nil),
      (2L, 908301L) -> (Some("contributor"), Some(false), Seq("contributor")),
      (3L, 908301L) -> (Some("sector"), Some(false), Seq("sector"))), entities.toMap)
  }

  @Test def dangersAreWrittenWithTheirDocumentsAndDeleted(): Unit = withDangers { ids =>
    val doc = CmsDangerDoc(None, 1L, 908301L, None, "plan.pdf", "plan", None, None)
    val current = dao.getDangerWithId(ids("current"))
    assertEquals((Some("current"), Some(Nil)), (current.comment, current.link_documents))
    // an update keeps its id and replaces the danger; the documents are written when given
    assertEquals(3, dao.updateDanger(current.copy(comment = "updated", link_documents = Seq(doc))))
    val updated = dao.getDangerWithId(ids("current"))
    // Documents come back with idDanger set to the danger's id.
    assertEquals((Some("updated"), Some(Seq(doc.copy(idDanger = ids("current"))))), (updated.comment, updated.link_documents))
    assertEquals(2, dao.updateDanger(updated.copy(link_documents = None)))
    assertEquals(Seq("plan.pdf"), dao.getDangerWithId(ids("current")).link_documents.get.flatMap(_.docName))
    assertEquals(2, dao.deleteDanger(ids("current")))
    // Reading a deleted danger throws instead of returning an empty value, hence the Try.
    assertTrue(scala.util.Try(dao.getDangerWithId(ids("current"))).isFailure)
  }
}
