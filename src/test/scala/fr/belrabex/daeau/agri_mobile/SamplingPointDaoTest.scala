/*
 * Exercises the sampling-point, sample, casing, tank, survey-parameter and contributor DAOs
 * against the database through withConnection. Each test writes rows under fixed ids around 904400
 * and reads them back. Rows inserted directly with SQL are handed to cleaning by table and key
 * column. Rows written through a DAO are reset in a finally block by replacing the installation's
 * list with Nil. The tests share the two ids below and assert exact sequences, so each undoes what
 * it writes to keep the others independent of run order.
 */
package fr.belrabex.daeau.agri_mobile

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing.DeclarationCasing
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.DeclarationTankWithLinks
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.periodes.DeclarationSampleTankPeriode
import fr.belrabex.daeau.agri_mobile.links.exploitation.contributors.ExploitationContributorDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.ExploitationSamplingPointDao
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sample.{InstallationSample, InstallationSampleDao}
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleCasing.{SampleCasing, SampleCasingDao}
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleTank.{SampleTankDao, SampleTankPeriode, SampleTankWithLinks}
import fr.belrabex.daeau.agri_mobile.links.survey.parameters.SurveyParamsDao
import fr.belrabex.daeau.agri_mobile.survey.domain.DeclarationInstallationWithLinks
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

/** An exploitation's sampling points and contributors, and the samples, casings and tanks of its installations. */
class SamplingPointDaoTest {
  /**
   * Exploitation and installation ids; the neighbours at +1 and +2 serve as a second exploitation
   * and further installations.
   */
  private val (exploitation, installation) = (904401L, 904402L)
  /**
   * Wraps midnight on 1 June of the year as Some(java.util.Date), so it binds directly as a
   * nullable SQL parameter; date(2023) therefore ends a link partway through 2023.
   */
  private def date(year: Int) = Some(new DateTime(year, 6, 1, 0, 0).toDate)

  @Test def samplingPointsOfAYearWithTheirLinks(): Unit = cleaning(Seq(exploitation, exploitation + 1),
    "agri_exploitations_points_prelevements" -> "codeexploitation") {
    val dao = Start.instanceOf[ExploitationSamplingPointDao]
    withConnection { implicit c =>
      // open, closed in 2023, starting in 2024, and another exploitation's
      Seq((exploitation, installation, None, None), (exploitation, installation + 1, None, date(2023)),
        (exploitation, installation + 2, date(2024), None), (exploitation + 1, installation, None, None)).foreach { case (expl, inst, start, end) =>
        // Columns are positional: exploitation, installation, a state code of 1, start date and
        // end date, with None stored as null.
        SQL"INSERT INTO agri_exploitations_points_prelevements VALUES ($expl, $inst, 1, $start, $end)".executeUpdate()
      }
      // Gives the open installation a sample of type 1, so the point read for 2024 shows a
      // non-empty sample link.
      Start.instanceOf[InstallationSampleDao].updateSamplesPointsWC(installation, Seq(InstallationSample(installation, Some(1))))
      try {
        // For 2023, the open point and the one closed on 1 June 2023 count, the one starting in
        // 2024 does not, and the other exploitation's row is excluded; results come in
        // installation order.
        assertEquals(Seq(installation, installation + 1), dao.getSamplingPointsByYearWC(exploitation, 2023).flatMap(_.idInstallation))
        // For 2024, the point closed in 2023 drops out and the one starting that year joins.
        assertEquals(Seq(installation, installation + 2), dao.getSamplingPointsByYearWC(exploitation, 2024).flatMap(_.idInstallation))
        // Because of that order, the head is the open installation, the only one given a sample.
        val point = dao.getSamplingPointsByYearWC(exploitation, 2024).head
        assertEquals((Some(Seq(InstallationSample(installation, Some(1)))), Some(Nil), Some(Nil)),
          (point.link_sampleCharacteristics, point.link_sampleCasing, point.link_sampleTanks))
        // Looking up by installation ignores year and exploitation, so both exploitations linked
        // to it come back.
        assertEquals(Seq(exploitation, exploitation + 1), dao.getSamplingPointsByInstWC(installation).flatMap(_.idExploitation))
      } finally Start.instanceOf[InstallationSampleDao].updateSamplesPointsWC(installation, Nil)
    }
  }

  @Test def samplesAndCasingsReplaceTheInstallationOnes(): Unit = withConnection { implicit c =>
    val samples = Start.instanceOf[InstallationSampleDao]
    val casings = Start.instanceOf[SampleCasingDao]
    try {
      // Ids passed as 0 are replaced by the target installation on write, as the read-back shows;
      // the call returns 2 for the two rows it writes.
      assertEquals(2, samples.updateSamplesPointsWC(installation, Seq(InstallationSample(0, Some(1), Some(7)), InstallationSample(0, Some(2)))))
      assertEquals(Seq(Some(1), Some(2)), samples.getSamplesWC(installation).map(_.sampleType))
      // Writing one sample returns 3, matching the two rows it replaces plus the one it writes,
      // and only the new sample remains.
      assertEquals(3, samples.updateSamplesPointsWC(installation, Seq(InstallationSample(0, Some(3)))))
      assertEquals(Seq(InstallationSample(installation, Some(3))), samples.getSamplesWC(installation))
      // Seeds one installation casing whose comment "old" shows whether it was kept or replaced.
      assertEquals(1, casings.updateInstallationCasingsWC(installation, Seq(SampleCasing(0, Some(true), comment = Some("old")))))
      // no casing declared leaves the installation's one; declared casings replace it
      def declared(links: Seq[DeclarationCasing]) = DeclarationInstallationWithLinks(1, exploitation, installation, Some(1), link_sampleCasings = Some(links))
      // An empty declared list writes nothing and returns 0.
      assertEquals(0, casings.validateSampleCasings(declared(Nil)))
      assertEquals(Seq(Some("old")), casings.getInstallationCasingsWC(installation).map(_.comment))
      // Two declared casings return 3, matching the seeded casing removed plus two written; the
      // declaration's survey and exploitation ids are dropped, and each casing reads back under
      // the installation id.
      assertEquals(3, casings.validateSampleCasings(declared(Seq(DeclarationCasing(1, exploitation, installation, Some(false), comment = Some("a")),
        DeclarationCasing(1, exploitation, installation, comment = Some("b"))))))
      assertEquals(Seq(SampleCasing(installation, Some(false), comment = Some("a")), SampleCasing(installation, comment = Some("b"))),
        casings.getInstallationCasingsWC(installation))
    } finally { samples.updateSamplesPointsWC(installation, Nil); casings.updateInstallationCasingsWC(installation, Nil) }
  }

  @Test def tanksAndTheirValidation(): Unit = withConnection { implicit c =>
    val dao = Start.instanceOf[SampleTankDao]
    // Tank 904411 with code T1, capacity 500, type 2 and one period of id 1, given with
    // installation 0.
    val tank = SampleTankWithLinks(0, Some(904411), Some("T1"), Some(500.0), tankType = Some(2), link_periodes = Some(Seq(SampleTankPeriode(904411, Some(1)))))
    try {
      // the second tank has no id: it takes the next one
      assertEquals(3, dao.updateInstallationTanksWC(installation, Seq(tank, tank.copy(idTank = None, code = Some("T2"), link_periodes = None))))
      val tanks = dao.getInstallationTanksWC(installation)
      assertEquals(Seq(Some("T1"), Some("T2")), tanks.map(_.code))
      assertTrue(tanks(1).idTank.get > 904411)
      // The stored tank equals the input apart from the installation id, so its period round-trips
      // unchanged.
      assertEquals(tank.copy(idInstallation = installation), tanks.head)
      // a declared tank updates the tank of its id, keeping its code, and replaces its periods; an unknown one is added
      def declared(id: Long, capacity: Double) = DeclarationTankWithLinks(1, exploitation, installation, Some(capacity), idTank = Some(id),
        link_periodes = Some(Seq(DeclarationSampleTankPeriode(id, 1, Some(2), None, None, None), DeclarationSampleTankPeriode(id, 1, Some(3), None, None, None))))
      val inst = DeclarationInstallationWithLinks(1, exploitation, installation, Some(1), link_sampleTanks = Some(Seq(declared(904411, 800), declared(904410, 50))))
      // Tank 904411 already exists and 904410 does not; both declarations carry periods 2 and 3
      // and no code or type.
      assertEquals(7, dao.validateSampleTank(inst))
      // Keeps only the two declared ids, dropping T2, and sorts so 904410 comes first.
      val validated = dao.getInstallationTanksWC(installation).filter(_.idTank.exists(Seq(904410L, 904411L).contains)).sortBy(_.idTank)
      // The new tank has no code; T1 keeps its code but takes the declared capacity of 800 and
      // loses its type 2, since the declaration gives none.
      assertEquals(Seq((None, Some(50.0), None), (Some("T1"), Some(800.0), None)), validated.map(t => (t.code, t.capacity, t.tankType)))
      assertEquals(Seq(Some(2L), Some(3L)), validated(1).link_periodes.get.map(_.idPeriode))
    } finally dao.updateInstallationTanksWC(installation, Nil)
  }

  @Test def surveyParamsAndCurrentContributors(): Unit = cleaning(Seq(exploitation), "agri_enquetes_parametres" -> "enqueteid",
    "agri_exploitations_intervenants" -> "codeexploitation") {
    withConnection { implicit c =>
      // The exploitation id doubles as the survey id here; the null value of the second parameter
      // reads back as None.
      SQL"INSERT INTO agri_enquetes_parametres (enqueteid, parametre, valeur) VALUES ($exploitation, 'step3', '0'), ($exploitation, 'usagesPrevi', null)".executeUpdate()
      assertEquals(Seq(("step3", Some("0")), ("usagesPrevi", None)),
        Start.instanceOf[SurveyParamsDao].getSurveyParamsWC(exploitation).map(p => (p.parameter, p.value)))
      // open, ending later, and ended links
      SQL"""INSERT INTO agri_exploitations_intervenants VALUES ($exploitation, 904411, 1, null, null), ($exploitation, 904412, 2, null, ${date(2999)}),
            ($exploitation, 904413, 3, null, ${date(2020)})""".executeUpdate()
      // Only the open link and the one ending in 2999 are current; the link that ended in 2020 is
      // left out.
      assertEquals(Seq((Some(904411L), Some(1)), (Some(904412L), Some(2))),
        Start.instanceOf[ExploitationContributorDao].getExploitationContributorsWC(exploitation).map(l => (l.idContributor, l.contributorType)))
    }
  }
}
