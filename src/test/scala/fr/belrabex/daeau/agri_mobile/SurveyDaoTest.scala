/*
 * Creates one survey through SurveyDao.createSurvey and surrounds it with hand-inserted rows:
 * exploitations, a sampling point, a tank, equipment, provisional usages, volumes and an export
 * event. The tests then check what the DAO's read, statistics, duplication, administrator and
 * warning methods derive from these rows. withSurvey creates the survey first, then nests cleaning
 * scopes over the survey ids, the exploitations, the point and contributor, and the equipment ids.
 * The rows are inserted inside those scopes before the test body runs with the survey id. The
 * figures each test expects follow from the values inserted here.
 */
package fr.belrabex.daeau.agri_mobile

import anorm.SqlParser._
import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.survey.domain.{DeclarationWithStatsLinks, SurveyDuplicateParams, SurveyWithLinks}
import fr.belrabex.daeau.agri_mobile.survey.itf.SurveyDao
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

/** Surveys, their declarations with stats and points, duplication, codifications and warnings (ids 904900 to 904999). */
class SurveyDaoTest {
  /**
   * kept and closed are exploitations and point is the sampling installation; pump and counter are
   * Int ids reused across the equipment, tank-type and usage tables.
   */
  private val (kept, closed, contributor, point, pump, counter) = (904901L, 904902L, 904903L, 904904L, 904905, 904906)
  private val dao = Start.instanceOf[SurveyDao]
  /**
   * A declaration with status, label, step and exploitation filled in, and every other field None.
   */
  private def declaration(id: Long, expl: Long, status: Int, step: Int) = DeclarationWithStatsLinks(id, contributor, Some(status), None, None,
    Some(s"declaration of $expl"), Some(step), None, Some(expl), None, None, None, None, None, None, None, None, None, None, None, None, None, None, None, None)
  /**
   * A 2023 survey named "survey 2023", with 7 in the field later read as cmsId, starting 1 January
   * 2023 and owned by the contributor.
   */
  private def survey(declarations: DeclarationWithStatsLinks*) = SurveyWithLinks(0, Some(2023), Some(1), Some(new DateTime(2023, 1, 1, 0, 0)),
    None, None, None, None, Some(7), Some("survey 2023"), None, Some(contributor), None, None, Some(1), Some(declarations))

  private def withSurvey(test: Long => Unit): Unit = {
    // kept gets a declaration with status 4 at step 3, and closed one with status 1 at step 1; the
    // returned id keys every row below.
    val id = dao.createSurvey(survey(declaration(-1, kept, 4, 3), declaration(-1, closed, 1, 1)), "tester")
    // id + 1 is included because duplicateSurvey takes the next survey id.
    cleaning(Seq(id, id + 1), "agri_enquetes" -> "id", "agri_declarations" -> "enqueteid", "agri_declarations_pt_prel" -> "enqueteid",
      "agri_prel_usages_previ" -> "enqueteid", "agri_prel_volumes" -> "idenquete", "agri_declarations_warnings" -> "enqueteid",
      "evenements_agri_enquetes" -> "idenquete") {
      cleaning(Seq(kept, closed), "agri_exploitations" -> "codeexploitation", "agri_exploitations_points_prelevements" -> "codeexploitation",
        "agri_exploitations_codifications" -> "codeexploitation") {
        cleaning(Seq(point, contributor), "aep_installations" -> "codeinstallation", "agri_prel" -> "codeinstallation",
          "agri_prel_reservoirs" -> "codeinstallation", "intervenants" -> "codeintervenant") {
          cleaning(Seq(pump, counter), "mat_divers" -> "id", "mat_divers_situations" -> "id", "agri_retenues_types" -> "id", "agri_usages" -> "idusage") {
            withConnection { implicit c =>
              // kept has status '1' and codification K1, closed has status '3' and C1; only kept
              // survives duplication later.
              SQL"INSERT INTO agri_exploitations (codeexploitation, statut, codification) VALUES ($kept, '1', 'K1'), ($closed, '3', 'C1')".executeUpdate()
              SQL"INSERT INTO intervenants (codeintervenant, nom) VALUES ($contributor, 'farmer')".executeUpdate()
              SQL"INSERT INTO agri_exploitations_points_prelevements (codeexploitation, codeinstallation, codeetat) VALUES ($kept, $point, 1)".executeUpdate()
              // Attaches the point to kept's declaration in this survey.
              SQL"INSERT INTO agri_declarations_pt_prel VALUES ($id, $kept, $point, 1)".executeUpdate()
              // PT1 and 12 read back as the point's code and management code, and the 5 on the
              // next row as its bv code.
              SQL"INSERT INTO aep_installations (codeinstallation, identifiant, codeuge) VALUES ($point, 'PT1', 12)".executeUpdate()
              SQL"INSERT INTO agri_prel (codeinstallation, codebv) VALUES ($point, 5)".executeUpdate()
              // An eligible tank type at 50 percent, so the 1000-capacity tank R1 contributes 1000
              // × 50% = 500 of eligible detention volume.
              SQL"INSERT INTO agri_retenues_types (id, elligibilite, pourcentage) VALUES ($pump, true, 50)".executeUpdate()
              SQL"INSERT INTO agri_prel_reservoirs (idreservoir, codeinstallation, identifiant, capacite, typereservoir) VALUES (1, $point, 'R1', 1000, $pump)".executeUpdate()
              SQL"INSERT INTO mat_divers (id, code) VALUES ($pump, 'PUMP'), ($counter, 'COUNTER')".executeUpdate()
              // The pump is sited on the point and the counter on the pump, which reads back as
              // materials "PUMP, COUNTER".
              SQL"INSERT INTO mat_divers_situations (idsituation, codesite, typesite, id) VALUES (904911, $point, 7, $pump), (904912, $pump, 8, $counter)".executeUpdate()
              SQL"INSERT INTO agri_usages (idusage, calculautomatique) VALUES ($pump, false)".executeUpdate()
              // Two usages of the point: 100 outside the current year and 40 within it, read back
              // as prevVolume 100 and realVolume 40.
              SQL"""INSERT INTO agri_prel_usages_previ (codeinstallation, idusage, enqueteid, idexploitation, volumedemandeannuel, anneeencours, idusageprevi)
                    VALUES ($point, $pump, $id, $kept, 100, false, 904921), ($point, $pump, $id, $kept, 40, true, 904922)""".executeUpdate()
              // Allocated 80 and authorised 70, surfacing as the survey's allocated and allowed
              // volumes.
              SQL"INSERT INTO agri_prel_volumes (idexploitation, idenquete, volumeattribue, volumeautorise) VALUES ($kept, $id, 80, 70)".executeUpdate()
              // A ddt export event on 1 May 2023 becomes the last ddt export date; with no agency
              // event, that date stays None.
              SQL"INSERT INTO evenements_agri_enquetes VALUES ($id, ${new DateTime(2023, 5, 1, 0, 0).toDate}, 'e', 'ddt')".executeUpdate()
            }
            test(id)
          }
        }
      }
    }
  }

  @Test def aSurveyWithItsDeclarationsStatsAndPoints(): Unit = withSurvey { id =>
    val read = dao.getSurvey(id).get
    // The survey has no parameters, which read as Some(Nil) rather than None.
    assertEquals((Some(2023), Some("survey 2023"), Some(Nil)), (read.year, read.name, read.link_params))
    val declarations = read.link_declarations.get.sortBy(_.idExploitation)
    assertEquals(Seq(Some(kept), Some(closed)), declarations.map(_.idExploitation))
    val stats = declarations.head
    // The name comes from the contributor row "farmer" and the codification from kept's K1; each
    // point count is 1 from the single point.
    assertEquals((Some(40.0), Some(100.0), Some(1L), Some(1L), Some(1L), Some("farmer"), Some("K1")),
      (stats.realVolume, stats.prevVolume, stats.nbPtReal, stats.nbPtPrevi, stats.nbPts, stats.name, stats.codification))
    // the point of the survey year, its unit, eligible tank volume and pump with counter
    assertEquals(Seq((point, Some("PT1"), Some(1), Some(5L), Some(12L), Some(500.0), Some("R1"), Some("PUMP, COUNTER"))),
      stats.link_points.get.map(p => (p.idInstallation, p.code, p.stateCode, p.bvCode, p.managementCode, p.volDetentionsEligibles, p.tanks, p.materiels)))
    // closed has no point, so its list is empty rather than None.
    assertEquals(Some(Nil), declarations(1).link_points)
    assertEquals(None, dao.getSurvey(904999))
  }

  @Test def surveysWithStatsAndDeclarationIds(): Unit = withSurvey { id =>
    val stats = dao.getSurveysWithStats().find(_.idSurvey == id).get
    // Of the two declarations (statuses 4 and 1), one counts as validated; the requested volume
    // equals the 100 outside the current year.
    assertEquals((Some(1), Some(2), Some(100.0), Some(80.0), Some(70.0), Some(new DateTime(2023, 5, 1, 0, 0)), None),
      (stats.nbDeclarationsValidated, stats.nbDeclarations, stats.requestedVolume, stats.allocatedVolume, stats.allowedVolume,
        stats.ddtLastExportDate, stats.agencyLastExportDate))
    // Only kept is listed among the survey's exploitations.
    assertEquals(Some(Some(Seq(kept))), dao.getSurveyWithDeclarationsIds().find(_.id.contains(id)).map(_.link_exploitations))
    assertTrue(dao.getSurveys().exists(_.idSurvey == id))
    // replacing the survey without links deletes it
    assertEquals(1, dao.updateSurvey(id, "tester", None))
    assertEquals(None, dao.getSurvey(id))
  }

  @Test def duplicationCopiesTheActiveExploitationsDeclarations(): Unit = withSurvey { id =>
    val (newId, _) = dao.duplicateSurvey(SurveyDuplicateParams(id, "duplicator", 2024, "survey 2024", DateTime.now, DateTime.now, DateTime.now))
    assertEquals(id + 1, newId)
    val copy = dao.getSurvey(newId).get
    assertEquals((Some(2024), Some(2), Some("survey 2024"), Some(7)), (copy.year, copy.statusCode, copy.name, copy.cmsId))
    // closed, with status '3', is not copied; the copy has no status and records the duplicating
    // login.
    assertEquals(Seq((Some(kept), None, Some("duplicator"))), copy.link_declarations.get.map(d => (d.idExploitation, d.statusCode, d.updateLogin)))
    // the kept point and its provisional usage, for the new year and the current one
    withConnection { implicit c =>
      // One point row and both usages, for the new year and the current one, are copied.
      assertEquals(1, SQL"SELECT count(*) FROM agri_declarations_pt_prel WHERE enqueteid = $newId".as(scalar[Int].single))
      assertEquals(2, SQL"SELECT count(*) FROM agri_prel_usages_previ WHERE enqueteid = $newId".as(scalar[Int].single))
    }
  }

  @Test def anAdministratorHasOneActiveFileAndDeclarationsGetWarnings(): Unit = withSurvey { id =>
    assertEquals(1, dao.changeAdminExploitation("admin904", kept))
    // Giving the same login a second exploitation returns 2 and, as read below, makes closed the
    // active folder while kept stays inactive.
    assertEquals(2, dao.changeAdminExploitation("admin904", closed))
    withConnection { implicit c =>
      assertEquals(Seq((closed, Some(true)), (kept, Some(false))),
        dao.getSurveyCodifications(id).filter(_.codification.contains("admin904")).sortBy(-_.idExploitation).map(f => (f.idExploitation, f.activeFolder)))
    }
    assertEquals(1, dao.deleteAdminExploitation("admin904", kept))
    // the kept point has a usage; without one it is reported, once however often the check runs
    assertEquals(Nil, dao.controlSurveyDeclarations(id, Seq(kept, closed), 2023, forceCheck = false))
    withConnection { implicit c => SQL"DELETE FROM agri_prel_usages_previ WHERE enqueteid = $id".executeUpdate() }
    // This unforced run precedes the forced one; closed has no point, so only kept can be
    // reported.
    dao.controlSurveyDeclarations(id, Seq(kept, closed), 2023, forceCheck = false)
    assertEquals(Seq((Some(kept), Some("POINT_SANS_USAGE"))),
      dao.controlSurveyDeclarations(id, Seq(kept, closed), 2023, forceCheck = true).map(w => (w.idExploitation, w.warning)))
    // Removes the assignment still held by closed.
    dao.deleteAdminExploitation("admin904", closed)
  }
}
