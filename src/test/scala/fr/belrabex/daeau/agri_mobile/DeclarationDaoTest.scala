/*
 * withDeclaration builds a 2023 survey that runs until 2099, with one declaration of an
 * exploitation. The point kept has state 1, a 100 m3 provisional usage, a tank updated from 1000
 * to 2000 m3 of a type counting 50 %, a pump whose counter reads 10 then 60 in 2022, and a
 * material added at 30; the point left has state 2. The tests read the declaration with its links
 * and statistics, check which users still see it, rewrite it, and validate it, checking the rows
 * written to points, volumes, tanks, situations, events and the declaration. Three nested cleaning
 * calls delete every row keyed by the survey, the exploitation or the installation and material
 * ids.
 */
package fr.belrabex.daeau.agri_mobile

import anorm.SqlParser._
import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial.UpdatedMaterial
import fr.belrabex.daeau.agri_mobile.links.declaration.volume.DeclarationVolumes
import fr.belrabex.daeau.agri_mobile.survey.domain.Input.DeclarationIdCommentInput
import fr.belrabex.daeau.agri_mobile.survey.itf.DeclarationDao
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

/**
 * A declaration of an exploitation (ids 904960 to 904989): a point kept with a provisional usage, an updated tank and
 * a counter read the year before, another point left; its reading, update and validation.
 */
class DeclarationDaoTest {
  /**
   * These ids are Long where the DAO or assertions compare Long; pump, counter and added stay Int
   * like the materiel ids.
   */
  private val (survey, exploitation, contributor, declaration, kept, left) = (904960L, 904961L, 904962L, 904963L, 904964L, 904965L)
  private val (tank, tankType, pump, counter, added) = (904967L, 904968L, 904969, 904970, 904971)
  private val dao = Start.instanceOf[DeclarationDao]
  /**
   * Midnight on the first of the month, converted to java.util.Date for binding in the SQL
   * inserts.
   */
  private def date(year: Int, month: Int) = new DateTime(year, month, 1, 0, 0).toDate

  /**
   * The survey-keyed tables include everything validation and the update tables write, so
   * validation's own rows are removed too.
   */
  private def withDeclaration(test: => Unit): Unit = cleaning(Seq(survey), "agri_enquetes" -> "id", "agri_declarations" -> "enqueteid",
    "agri_declarations_pt_prel" -> "enqueteid", "agri_prel_usages_previ" -> "enqueteid", "agri_prel_volumes" -> "idenquete",
    "agri_declarations_reservoirs_maj" -> "enqueteid", "agri_declarations_mat_maj" -> "enqueteid", "agri_enquetes_parametres" -> "enqueteid") {
    cleaning(Seq(exploitation), "agri_exploitations_points_prelevements" -> "codeexploitation", "evenements_agri_exploitations" -> "codeexploitation") {
      cleaning(Seq(tank, tankType, kept, pump, counter, added), "agri_prel_reservoirs" -> "idreservoir", "agri_retenues_types" -> "id",
        "aep_installations" -> "codeinstallation", "mat_divers_situations" -> "id", "mat_chroniques" -> "idmateriel") {
        withConnection { implicit c =>
          // Status 1, and the period runs from 2023 to 2099, so today falls within it; no
          // administrative end date is set.
          SQL"INSERT INTO agri_enquetes (id, annee, codestatut, datedebut, datefin) VALUES ($survey, 2023, 1, ${date(2023, 1)}, ${date(2099, 1)})".executeUpdate()
          SQL"INSERT INTO agri_declarations (id, codeintervenant, codestatut, enqueteid, codeexploitation) VALUES ($declaration, $contributor, 1, $survey, $exploitation)".executeUpdate()
          SQL"INSERT INTO agri_exploitations_points_prelevements (codeexploitation, codeinstallation) VALUES ($exploitation, $kept), ($exploitation, $left)".executeUpdate()
          // The values follow the table's column order, and the last is the declared state: 1 for
          // kept, 2 for left.
          SQL"INSERT INTO agri_declarations_pt_prel VALUES ($survey, $exploitation, $kept, 1), ($survey, $exploitation, $left, 2)".executeUpdate()
          SQL"INSERT INTO aep_installations (codeinstallation, identifiant) VALUES ($kept, 'KEPT')".executeUpdate()
          // anneeencours false marks a provisional usage; its 100 m3 is the asked volume in the
          // statistics and in validation.
          SQL"""INSERT INTO agri_prel_usages_previ (codeinstallation, idusage, enqueteid, idexploitation, volumedemandeannuel, anneeencours, idusageprevi)
                VALUES ($kept, 1, $survey, $exploitation, 100, false, 904966)""".executeUpdate()
          // the tank of 1000 m3, updated to 2000 m3, of a type counting for half
          SQL"INSERT INTO agri_retenues_types (id, elligibilite, pourcentage) VALUES ($tankType, true, 50)".executeUpdate()
          // The tank exists at 1000 m3; the declaration's update below asks for 2000.
          SQL"INSERT INTO agri_prel_reservoirs (idreservoir, codeinstallation, capacite, typereservoir) VALUES ($tank, $kept, 1000, $tankType)".executeUpdate()
          // Stats count the updated capacity at the type's rate, 2000 × 50 % = 1000 eligible, and
          // validation writes 2000 to the tank.
          SQL"""INSERT INTO agri_declarations_reservoirs_maj (enqueteid, codeexploitation, codeinstallation, capacite, idreservoir, typereservoir)
                VALUES ($survey, $exploitation, $kept, 2000, $tank, $tankType)""".executeUpdate()
          // the pump's counter rose by 50 in 2022
          SQL"INSERT INTO mat_divers_situations (idsituation, codesite, typesite, id) VALUES (904972, $kept, 7, $pump), (904973, $pump, 8, $counter)".executeUpdate()
          // The counter reads 10 in February and 60 in October 2022, so 60 − 10 = 50 is the real
          // volume.
          SQL"""INSERT INTO mat_chroniques (typemateriel, idmateriel, typemesure, datemesure, mesure) VALUES
                ('divers', $counter, 1, ${date(2022, 2)}, 10), ('divers', $counter, 1, ${date(2022, 10)}, 60)""".executeUpdate()
          // The added material is attached to kept with mode "a" and rate 30, which validation
          // turns into a situation on kept with distribution 30.
          SQL"""INSERT INTO agri_declarations_mat_maj (enqueteid, codeexploitation, codeinstallationrattachement, codemateriel, mode, tauxaffectation)
                VALUES ($survey, $exploitation, $kept, $added, 'a', 30)""".executeUpdate()
        }
        test
      }
    }
  }

  @Test def aDeclarationWithItsLinksAndStats(): Unit = withDeclaration {
    val read = dao.getDeclaration(declaration).get
    // Both points come from the declaration links and both from the exploitation links, and they
    // are sorted because the read order is not asserted.
    assertEquals(Some(Seq(kept, left)), read.link_declarationInstallation.map(_.map(_.idInstallation).sorted))
    assertEquals(Some(Seq(Some(kept), Some(left))), read.link_exploitationInstallation.map(_.map(_.idInstallation).sorted))
    // The exploitation's materials are only the pump and its counter; added exists only in the
    // update table before validation.
    assertEquals(Some(Seq(Some(pump), Some(counter))), read.link_exploitationMateriel.map(_.map(_.idVarious)))
    assertEquals(Some(Seq(10.0, 60.0)), read.link_chronicles.map(_.flatMap(_.value).sorted))
    assertEquals(Some(declaration), dao.getDeclarationByIdExploitation(exploitation.toInt).map(_.idDeclaration))
    // An unknown declaration id gives None.
    assertEquals(None, dao.getDeclaration(904989))
    // Although two points are linked, nbPts is 1.
    val stats = dao.getLastDeclarationWithStats(exploitation).get
    // real volume from the counters, asked volume from the usages, the updated tank's eligible half
    assertEquals((Some(50.0), Some(100.0), Some(1L), Some(2023), Some(1000.0)), (stats.realVolume, stats.prevVolume, stats.nbPts, stats.year, stats.eligibleTankVolume))
    assertEquals(Seq(declaration), dao.getExploitationDeclarationsWithStats(exploitation).map(_.idDeclaration))
  }

  @Test def usersSeeTheDeclarationUntilTheirEndOfSurvey(): Unit = withDeclaration {
    // isadmin holds text "0" or "1", and cleaning does not cover utilisateurs, so these logins are
    // deleted in the finally below.
    withConnection { implicit c => SQL"INSERT INTO utilisateurs (login, isadmin) VALUES ('farmer904', '0'), ('admin904', '1')".executeUpdate() }
    try {
      // The farmer sees the declaration while the survey's end (2099) is still ahead.
      assertEquals(Some(declaration), dao.getDeclarationByIdExploitation(exploitation.toInt, "farmer904").map(_.idDeclaration))
      // an administrator is bounded by the survey's administrative end, which is not set
      assertEquals(None, dao.getDeclarationByIdExploitation(exploitation.toInt, "admin904"))
      // The user end moves into the past and the administrative end into the future, so the farmer
      // loses the declaration and the administrator gains it.
      withConnection { implicit c => SQL"UPDATE agri_enquetes SET datefin = ${date(2020, 1)}, datefinadmin = ${date(2099, 1)} WHERE id = $survey".executeUpdate() }
      assertEquals((None, Some(declaration)), (dao.getDeclarationByIdExploitation(exploitation.toInt, "farmer904"),
        dao.getDeclarationByIdExploitation(exploitation.toInt, "admin904").map(_.idDeclaration)))
    } finally withConnection { implicit c => SQL"DELETE FROM utilisateurs WHERE login IN ('farmer904', 'admin904')".executeUpdate() }
  }

  @Test def anUpdateRewritesTheDeclarationAndItsUsages(): Unit = withDeclaration {
    val read = dao.getDeclaration(declaration).get
    // The whole declaration just read is written back with a new comment and last step, and the
    // updater becomes its update login.
    dao.updateDeclarationWithLinks(exploitation, "updater", read.copy(comment = Some("checked"), lastStep = Some(3)))
    val updated = dao.getDeclaration(declaration).get
    assertEquals((Some("checked"), Some(3), Some("updater")), (updated.comment, updated.lastStep, updated.updateLogin))
    // The usages survive the rewrite: kept's single 100 m3 usage is still there, and left has
    // none.
    assertEquals(Some(Seq(Some(100.0))), updated.link_declarationInstallation.map(_.flatMap(_.link_usages.get.map(_.requestedYearVolume))))
  }

  @Test def validationKeepsThePointsAndWritesVolumesTanksEquipmentsAndAnEvent(): Unit = withDeclaration {
    withConnection { implicit c =>
      // A second material update, with mode "d", detaches the pump from kept.
      SQL"""INSERT INTO agri_declarations_mat_maj (enqueteid, codeexploitation, codeinstallationrattachement, codemateriel, mode)
            VALUES ($survey, $exploitation, $kept, $pump, 'd')""".executeUpdate()
    }
    // Attributes 70 m3 to the provisional usage 904966 of kept.
    val volume = DeclarationVolumes(Some(exploitation), Some(kept), idSurvey = Some(survey), attributedVolume = Some(70), idProvisionalUsage = Some(904966))
    // Only a positive count of rows written is checked.
    assertTrue(dao.validateDeclarations(Seq(DeclarationIdCommentInput(exploitation, "granted")), Seq(volume), survey, "validator") > 0)
    withConnection { implicit c =>
      // The point table takes each point's declared state; kept stays open, and left gets an end
      // date.
      assertEquals(List((kept, 1, false), (left, 2, true)), SQL"""SELECT codeinstallation, codeetat, datefin IS NOT NULL FROM agri_exploitations_points_prelevements
        WHERE codeexploitation = $exploitation ORDER BY codeinstallation""".as((long(1) ~ int(2) ~ bool(3)).*).map { case a ~ b ~ d => (a, b, d) })
      // One event, numbered 1, totals the survey: one declared point, 100 asked, 70 attributed.
      assertEquals(List("1 Enquete 2023 : 1 point(s) déclaré(s), 100.0 m3 demandé(s), 70.0 m3 attribué(s), 0 usage(s) réel(s), 1 usage(s) prévisionnel(s)"),
        SQL"SELECT concat_ws(' ', numero, commentaires) FROM evenements_agri_exploitations WHERE codeexploitation = $exploitation".as(str(1).*))
      // The asked 100 comes from the usage, and the attributed 70 from the volume passed in.
      assertEquals(List("100 70"), SQL"SELECT concat_ws(' ', volumedemande, volumeattribue) FROM agri_prel_volumes WHERE idenquete = $survey".as(str(1).*))
      // The tank update is applied: 1000 becomes 2000.
      assertEquals(Some(2000.0), SQL"SELECT capacite FROM agri_prel_reservoirs WHERE idreservoir = $tank".as(double(1).singleOpt))
      // The added material gets a type 7 situation on kept, labelled with kept's identifiant and
      // carrying the 30 rate.
      assertEquals(List("KEPT 30"), SQL"SELECT concat_ws(' ', libellesite, repartition) FROM mat_divers_situations WHERE id = $added AND codesite = $kept AND typesite = 7".as(str(1).*))
      // The pump's situation on kept is closed with an end date.
      assertEquals(List(true), SQL"SELECT datefinsituation IS NOT NULL FROM mat_divers_situations WHERE id = $pump AND codesite = $kept AND typesite = 7".as(bool(1).*))
      // The declaration's status becomes 4, and it stores the validation comment.
      assertEquals(Some("4 granted"), SQL"SELECT concat_ws(' ', codestatut, commentaireattribution) FROM agri_declarations WHERE id = $declaration".as(str(1).singleOpt))
    }
  }

  /**
   * With the survey parameter step3 at "0", both points take state 2, the tank stays at 1000, and,
   * with no volumes passed, the event totals 0 m3 asked and attributed.
   */
  @Test def withStep3DisabledNoPointIsKept(): Unit = withDeclaration {
    withConnection { implicit c =>
      SQL"INSERT INTO agri_enquetes_parametres (enqueteid, parametre, valeur) VALUES ($survey, 'step3', '0')".executeUpdate()
    }
    dao.validateDeclarations(Seq(DeclarationIdCommentInput(exploitation, "")), Nil, survey, "validator")
    withConnection { implicit c =>
      assertEquals(List(2, 2), SQL"SELECT codeetat FROM agri_exploitations_points_prelevements WHERE codeexploitation = $exploitation".as(int(1).*))
      assertEquals(Some(1000.0), SQL"SELECT capacite FROM agri_prel_reservoirs WHERE idreservoir = $tank".as(double(1).singleOpt))
      assertEquals(List("Enquete 2023 : 1 point(s) déclaré(s), 0.0 m3 demandé(s), 0.0 m3 attribué(s), 0 usage(s) réel(s), 1 usage(s) prévisionnel(s)"),
        SQL"SELECT commentaires FROM evenements_agri_exploitations WHERE codeexploitation = $exploitation".as(str(1).*))
    }
  }
}
