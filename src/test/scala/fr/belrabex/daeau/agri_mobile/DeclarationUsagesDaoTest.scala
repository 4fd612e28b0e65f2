/*
 * Tests a declaration's installations and what hangs from them: provisional usages and their
 * periods, usage periods alone, installations with casings and tanks, the duplication of a survey
 * into the next, and the volumes written from usages at validation. The helpers usage and period
 * build inputs for installation 904203 and survey 904201. clean deletes by survey id from every
 * table these DAOs write. Update calls replace what is stored under their key; where their count
 * is asserted, it sums deletes and inserts.
 */
package fr.belrabex.daeau.agri_mobile

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.DeclarationInstallationDao
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing.DeclarationCasing
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.DeclarationTankWithLinks
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.periodes.{UsageProvisionalPeriode, UsageProvisionalPeriodeDao}
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.{InstallationUsageProvisional, InstallationUsageProvisionalDao, InstallationUsageProvisionalWithLinks}
import fr.belrabex.daeau.agri_mobile.links.declaration.volume.{DeclarationVolumes, DeclarationVolumesDao}
import fr.belrabex.daeau.agri_mobile.survey.domain.{DeclarationInstallationWithLinks, SurveyDuplicateParams}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

/** Installations of a declaration, their provisional usages and periods, and the volumes. */
class DeclarationUsagesDaoTest {
  private val (survey, exploitation, installation) = (904201L, 904202L, 904203L)
  private val usageDao = Start.instanceOf[InstallationUsageProvisionalDao]
  /**
   * current is the current-year flag that getDeclarationUsages filters on, and expl lets a usage
   * belong to another exploitation on the same installation.
   */
  private def usage(volume: Double, current: Option[Boolean], periods: Seq[UsageProvisionalPeriode] = Nil, expl: Long = exploitation) =
    InstallationUsageProvisionalWithLinks(installation, 904204, Some(2023), Some(volume), idSurvey = Some(survey),
      idExploitation = Some(expl), currentYear = current, link_periodes = Some(periods))
  /**
   * The period's usage id is left 0, and the usage DAO stores periods under the usage they are
   * passed with, as the reads below show.
   */
  private def period(id: Long) = UsageProvisionalPeriode(installation, Some(survey), 0, Some(id), Some(1))
  private def clean(test: => Unit): Unit = cleaning(Seq(survey), "agri_prel_usages_previ" -> "enqueteid",
    "agri_prel_usages_previ_periodes" -> "enqueteid", "agri_declarations_pt_prel" -> "enqueteid", "agri_prel_volumes" -> "idenquete",
    "agri_declarations_ouvrages_maj" -> "enqueteid", "agri_declarations_reservoirs_maj" -> "enqueteid",
    "agri_declarations_reservoirs_periodes_maj" -> "enqueteid")(test)

  @Test def provisionalUsagesAndTheirPeriods(): Unit = clean {
    // each usage: 1 row, plus for the first its 2 periods
    assertEquals(4, usageDao.updateDeclarationUsages(exploitation, installation, "tester", survey,
      Seq(usage(100, Some(false), Seq(period(1), period(2))), usage(50, Some(true)))))
    // currentYear false returns only the provisional usage (100), and true only the current-year
    // one (50).
    val previ = usageDao.getDeclarationUsages(exploitation, installation, survey, currentYear = false)
    assertEquals(Seq((Some(100.0), Seq(Some(1L), Some(2L)))), previ.map(u => (u.requestedYearVolume, u.link_periodes.get.map(_.idPeriode))))
    assertEquals(Seq(Some(50.0)), usageDao.getDeclarationUsages(exploitation, installation, survey, currentYear = true).map(_.requestedYearVolume))
    // getUsage, given the id that was generated, returns the same usage as the list.
    assertEquals(previ.headOption, usageDao.getUsage(previ.head.idProvisionalUsage.get))
    // rewriting a usage drops the periods of its old id and writes the new ones under its new id
    usageDao.updateDeclarationUsages(exploitation, installation, "tester", survey, previ.map(_.copy(link_periodes = Some(Seq(period(3))))))
    val rewritten = usageDao.getDeclarationUsages(exploitation, installation, survey, currentYear = false)
    // Only period 3 is left, so the old periods 1 and 2 are gone.
    assertEquals(Seq(Some(3L)), rewritten.head.link_periodes.get.map(_.idPeriode))
    // a usage with no current-year flag is a provisional one, of its own exploitation only
    usageDao.updateDeclarationUsages(exploitation, installation, "tester", survey, rewritten :+ usage(7, None))
    // The usage of the other exploitation on the same installation and survey must not appear in
    // this exploitation's list.
    usageDao.updateDeclarationUsages(exploitation + 1, installation, "tester", survey, Seq(usage(8, None, expl = exploitation + 1)))
    assertEquals(Seq(Some(100.0), Some(7.0)), usageDao.getDeclarationUsages(exploitation, installation, survey, currentYear = false).map(_.requestedYearVolume))
    assertEquals(None, usageDao.getUsage(904299))
  }

  /**
   * This test uses its own survey, exploitation and installation (928201 to 928203), so clean's
   * tables and ids are not involved.
   */
  @Test def usagesRewrittenOutOfIdOrderKeepTheirPeriods(): Unit = cleaning(Seq(928201L), "agri_prel_usages_previ" -> "enqueteid",
    "agri_prel_usages_previ_periodes" -> "enqueteid") {
    val (mySurvey, myExploitation, myInstallation) = (928201L, 928202L, 928203L)
    def mine(volume: Double, id: Long) = InstallationUsageProvisionalWithLinks(myInstallation, 904204, Some(2023), Some(volume), idSurvey = Some(mySurvey),
      idExploitation = Some(myExploitation), currentYear = Some(false), link_periodes = Some(Seq(UsageProvisionalPeriode(myInstallation, Some(mySurvey), 0, Some(id), Some(1)))))
    // read is a def, so each call queries again and the final assertion sees the rewritten rows.
    def read = usageDao.getDeclarationUsages(myExploitation, myInstallation, mySurvey, currentYear = false)
    usageDao.updateDeclarationUsages(myExploitation, myInstallation, "tester", mySurvey, Seq(mine(10, 1), mine(20, 2)))
    // Passing usages in descending id order means the one holding period 2 is written first, and
    // each must still keep its own period.
    usageDao.updateDeclarationUsages(myExploitation, myInstallation, "tester", mySurvey, read.sortBy(-_.idProvisionalUsage.get))
    // The result is sorted by volume because the stored order is not asserted.
    assertEquals(Seq((Some(10.0), Seq(Some(1L))), (Some(20.0), Seq(Some(2L)))),
      read.map(u => (u.requestedYearVolume, u.link_periodes.get.map(_.idPeriode))).sortBy(_._1))
  }

  @Test def duplicationCopiesProvisionalUsagesTwiceRecalculatingAutomaticOnes(): Unit = clean {
    // cleaning also removes the usage, culture and installation reference rows inserted below.
    cleaning(Seq(904207, 904204, installation), "agri_usages" -> "idusage", "agri_cultures_ventilations" -> "cid", "aep_installations" -> "codeinstallation") {
      withConnection { implicit c =>
        // Usage 904207 is calculated automatically, and 904204 is not.
        SQL"INSERT INTO agri_usages (idusage, calculautomatique) VALUES (904207, true), (904204, false)".executeUpdate()
        // The installation's sub-unit 904208 links it to the culture need row below.
        SQL"INSERT INTO aep_installations (codeinstallation, codeuge, codesousuge) VALUES ($installation, 1, 904208)".executeUpdate()
        SQL"INSERT INTO agri_cultures_ventilations (cid, codeuge, annee, besoin) VALUES (904207, 904208, 2023, 1.5)".executeUpdate()
        // The automatic usage starts at volume 0, with one period and a 10 area.
        val auto = usage(0, Some(false), Seq(period(1))).copy(idUsage = 904207, idCulture = Some(904207), area = Some(10))
        usageDao.updateDeclarationUsagesWC(exploitation, installation, "tester", survey, Seq(auto, usage(100, Some(false)), usage(5, Some(true))))
        // the need of the sub-unit's culture, 1.5 a hectare over 10
        assertEquals(Some(15.0), usageDao.getCalculatedVolume(InstallationUsageProvisional(installation, 904207, Some(2023), idCulture = Some(904207), area = Some(10)), 904208))
        // Duplicates survey 904201 into year 2024.
        val sdp = SurveyDuplicateParams(survey, "tester", 2024, "copy", DateTime.now, DateTime.now, DateTime.now)
        // The copies go to survey + 1, which clean does not cover, so the finally deletes them by
        // hand.
        try {
          // the two provisional usages, each for the new year and the current one, and the period twice
          assertEquals(6, usageDao.duplicateDeclarationsUsages(sdp, survey + 1))
          val copies = Seq(false, true).map(current => usageDao.getDeclarationUsagesWC(exploitation, installation, survey + 1, current)
            .map(u => (u.idUsage, u.requestedYear, u.requestedYearVolume, u.link_periodes.get.size)))
          // Provisional copies get 15 for the automatic usage and keep 100 for the other;
          // current-year copies carry no volume; the period follows the automatic usage in both.
          assertEquals(Seq(Seq((904207L, Some(2024), Some(15.0), 1), (904204L, Some(2024), Some(100.0), 0)),
            Seq((904207L, Some(2024), None, 1), (904204L, Some(2024), None, 0))), copies)
        } finally Seq("agri_prel_usages_previ", "agri_prel_usages_previ_periodes").foreach(table =>
          SQL(s"DELETE FROM $table WHERE enqueteid = ${survey + 1}").executeUpdate())
      }
    }
  }

  @Test def usagePeriods(): Unit = clean {
    val dao = Start.instanceOf[UsageProvisionalPeriodeDao]
    // Two periods written directly for usage 904205.
    assertEquals(2, dao.updateUsagesProvisionalPeriodes(installation, 904205, Seq(period(1), period(2))))
    assertEquals(Seq(Some(1L), Some(2L)), dao.getUsagesProvisionalPeriodes(installation, 904205).map(_.idPeriode))
    // 2 deleted plus 1 inserted gives 3.
    assertEquals(3, dao.updateUsagesProvisionalPeriodes(installation, 904205, Seq(period(4))))
    withConnection { implicit c =>
      // The one remaining period is copied to usage 904206 of the survey.
      assertEquals(1, dao.duplicateUsagesProvisionalPeriodesWC(survey, 904206, dao.getUsagesProvisionalPeriodesWC(installation, 904205)))
    }
    // The copy keeps the installation and the period id and takes the new usage id.
    assertEquals(Seq((installation, Some(survey), 904206L, Some(4L))), dao.getUsagesProvisionalPeriodes(installation, 904206).map(p => (p.idInstallation, p.idSurvey, p.idUsage, p.idPeriode)))
  }

  @Test def declarationInstallationsWithTheirLinks(): Unit = clean {
    val dao = Start.instanceOf[DeclarationInstallationDao]
    // One installation with a usage, a casing and a tank; the other links are Some(Nil), so the
    // read-back compares equal.
    val declared = DeclarationInstallationWithLinks(survey, exploitation, installation, Some(1), Some(Seq(usage(10, Some(false)))), Some(Nil),
      Some(Seq(DeclarationCasing(survey, exploitation, installation, Some(true)))),
      Some(Seq(DeclarationTankWithLinks(survey, exploitation, installation, Some(5.0), idTank = Some(904207), link_periodes = Some(Nil)))), Some(Nil))
    // A second installation with state 2 and no links given.
    val other = DeclarationInstallationWithLinks(survey, exploitation, installation + 10, Some(2))
    dao.updateDeclarationInstallations(exploitation, "tester", survey, Seq(declared, other))
    val read = dao.getDeclarationInstallations(exploitation, survey)
    assertEquals(Seq(installation, installation + 10), read.map(_.idInstallation))
    // All but the usages read back equal, since usages carry generated ids and only their volumes
    // are compared.
    assertEquals(declared.copy(link_usages = None), read.head.copy(link_usages = None))
    assertEquals(Seq(Some(10.0)), read.head.link_usages.get.map(_.requestedYearVolume))
    // An installation written without tanks reads back Some(Nil), not None.
    assertEquals(Some(Seq()), read(1).link_sampleTanks)
    // replace-all: what the input leaves out is dropped
    dao.updateDeclarationInstallations(exploitation, "tester", survey, Seq(other))
    assertEquals(Seq(installation + 10), dao.getDeclarationInstallations(exploitation, survey).map(_.idInstallation))
  }

  /**
   * Both surveys' declared points are deleted, since duplication writes under survey + 1.
   */
  @Test def duplicationKeepsTheOpenPointsNotLeftOfActiveExploitations(): Unit = cleaning(Seq(survey, survey + 1), "agri_declarations_pt_prel" -> "enqueteid") {
    cleaning(Seq(exploitation, exploitation + 1), "agri_exploitations" -> "codeexploitation", "agri_exploitations_points_prelevements" -> "codeexploitation") {
      withConnection { implicit c =>
        SQL"INSERT INTO agri_exploitations (codeexploitation, statut) VALUES ($exploitation, '1'), (${exploitation + 1}, '2')".executeUpdate()
        // points 1 and 2 kept with the point's state, 3 left in the declaration, 4 closed before the new year, 5 of the inactive exploitation
        Seq((exploitation, 1, 1, None), (exploitation, 2, 3, Some(new DateTime(2025, 6, 1, 0, 0))), (exploitation, 3, 2, None),
          (exploitation, 4, 1, Some(new DateTime(2023, 6, 1, 0, 0))), (exploitation + 1, 5, 1, None)).foreach { case (expl, point, state, end) =>
          // Point n gets code 904210 + n, with n + 4 as its state in the exploitation table and
          // its declared state in the survey.
          SQL"""INSERT INTO agri_exploitations_points_prelevements (codeexploitation, codeinstallation, codeetat, datefin)
                VALUES ($expl, ${904210L + point}, ${point + 4}, ${end.map(_.toDate)})""".executeUpdate()
          SQL"INSERT INTO agri_declarations_pt_prel VALUES ($survey, $expl, ${904210L + point}, $state)".executeUpdate()
        }
        val sdp = SurveyDuplicateParams(survey, "tester", 2024, "copy", DateTime.now, DateTime.now, DateTime.now)
        // Two rows written, for points 1 and 2 only.
        assertEquals(2, Start.instanceOf[DeclarationInstallationDao].duplicateDeclarationInstallations(sdp, survey + 1))
        // The copies take the point's own state (5 and 6), not the declared one (1 and 3).
        assertEquals(Seq((904211L, Some(5)), (904212L, Some(6))),
          SQL"SELECT * FROM agri_declarations_pt_prel WHERE enqueteid = ${survey + 1} ORDER BY codeinstallation"
            .as(fr.belrabex.daeau.agri_mobile.links.declaration.installation.DeclarationInstallation.parser.*).map(d => (d.idInstallation, d.stateCode)))
      }
    }
  }

  @Test def volumes(): Unit = clean {
    val dao = Start.instanceOf[DeclarationVolumesDao]
    val volumes = Seq(904221L, 904222L).map(id => DeclarationVolumes(Some(exploitation), Some(installation), Some(2023), Some(survey),
      askedVolume = Some(100), attributedVolume = Some(80), idProvisionalUsage = Some(id)))
    // Two volumes for usages 904221 and 904222: 2 rows.
    assertEquals(2, dao.updateVolumesByExploitationAndSurvey(exploitation, survey, volumes))
    assertEquals(volumes, dao.getVolumesByExploitationAndSurvey(exploitation, survey))
    // The survey read returns the same two rows, since only this exploitation declares in it.
    assertEquals(volumes, dao.getVolumesBySurvey(survey))
    // with a survey, the volume links the installation's updated tanks
    val linked = dao.getVolumesByExploitation(exploitation)
    // Each volume links an empty tank list and no usages.
    assertEquals(Seq(Some(Nil), Some(Nil)), linked.map(_.link_tanks))
    assertEquals(Seq(None, None), linked.map(_.link_usages))
    // validation: one volume per usage, the attributed volume falling back on the asked one
    val usages = Seq(usage(30, Some(false)).copy(idProvisionalUsage = Some(904221)), usage(40, Some(false)).copy(idProvisionalUsage = Some(904223)))
    val inst = DeclarationInstallationWithLinks(survey, exploitation, installation, Some(1), Some(usages))
    // The two stored volumes give way to one per usage, 4 rows in all.
    withConnection { implicit c => assertEquals(4, dao.validateVolumes(inst, volumes)) }
    // 904221 keeps the stored 80 and takes the usage's 30 as asked; 904223 has no volume, so its
    // attributed volume is the asked 40.
    assertEquals(Seq((Some(30.0), Some(80.0)), (Some(40.0), Some(40.0))),
      dao.getVolumesByExploitationAndSurvey(exploitation, survey).map(v => (v.askedVolume, v.attributedVolume)))
  }
}
