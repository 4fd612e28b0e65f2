/*
 * Tests the territory queries on fixture rows built by withTerritory. The fixture holds section 9
 * with activities 9Z1 and 9Z2, pollutant P908 linked to both, one emission statistic and one
 * declaration. It also links STEP 908403 to the two sites that discharge into it. Each test runs
 * inside that fixture and filters results down to these codes, since the tables can hold other
 * rows. The fixture rows are deleted in a finally block once the test body ends.
 */
package fr.belrabex.daeau.installation

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.installation.Installations._
import fr.belrabex.daeau.installation.domain.territory._
import fr.belrabex.daeau.installation.itf.InstallationTerritoryDao
import org.junit.Assert._
import org.junit.Test

/**
 * Activities, pollutants, emissions and discharges of the territory (activities 9Z1 and 9Z2 of section 9, parameter
 * P908, installations 908401 to 908405, SANDRE codes 908401 to 908403).
 */
class InstallationTerritoryDaoTest {
  /**
   * Lazy, so the DAO is looked up on first use inside a test.
   */
  private lazy val dao = Start.instanceOf[InstallationTerritoryDao]

  /**
   * Installations 908401 to 908404 of types 1, 1, 2 and 21, created around the SQL fixture below.
   */
  private def withTerritory(test: => Unit): Unit = withInstallations(908401 -> 1, 908402 -> 1, 908403 -> 2, 908404 -> 21) {
    withConnection { implicit c =>
      SQL"""INSERT INTO inst_activites (codeactivite, libelle) VALUES ('9', 'section nine'), ('9Z1', 'first'), ('9Z2', 'second')""".executeUpdate()
      // Site 908401 has both activities and every field set. Site 908402 has only 9Z1, in the
      // second activity column, with NULL elsewhere.
      SQL"""INSERT INTO inst_sites_indus (codeinstallation, codeactivite, codeactivite2, siret, categorieactivite, trancheeffectif, icpe)
            VALUES (908401, '9Z1', '9Z2', 'SIRET1', 908401, 908403, true), (908402, NULL, '9Z1', NULL, NULL, NULL, NULL)""".executeUpdate()
      // Code 908401 appears under two fields, ACTIVITES.CATEGORIE and POLLUANTS.MILIEU. The
      // expected "category" for the site and "water" for the declaration show that lookups go by
      // field and code together.
      SQL"""INSERT INTO codes_sandre (champ, code, libelle) VALUES ('ACTIVITES.CATEGORIE', 908401, 'category'),
            ('POLLUANTS.SOURCE', 908402, 'source'), ('SITE_INDUS.EFFECTIF', 908403, 'staff'), ('POLLUANTS.MILIEU', 908401, 'water')""".executeUpdate()
      SQL"INSERT INTO analyses_parametres (code, nom) VALUES ('P908', 'pollutant')".executeUpdate()
      SQL"INSERT INTO analyses_parametres_activites (codeparametre, codeactivite) VALUES ('P908', '9Z1'), ('P908', '9Z2')".executeUpdate()
      SQL"""INSERT INTO inst_activites_emissions (codeactivite, codeparametre, sourcedonnees, categorieactivite, nbmesures,
            fluxkgjourentreprise, fluxkgjouremploye, rcarre) VALUES ('9Z1', 'P908', 908402, 908401, 12, 1.5, 0.5, 0.25)""".executeUpdate()
      SQL"""INSERT INTO inst_activites_declarations (codeinstallation, anneedeclaration, milieu, polluant, quantite, unite)
            VALUES (908401, 2020, 908401, 'lead', 2.5, 'kg')""".executeUpdate()
      // the industrial site 908401 and the domestic one 908404 discharge into the STEP 908403
      SQL"""INSERT INTO lien_stations (idstation, typestation, idstationliee, typestationliee)
            VALUES ('I908403', 7, 'I908401', 7), ('I908403', 7, 'I908404', 8)""".executeUpdate()
    }
    // The test runs before cleanup, and cleanup runs even when an assertion throws.
    try test finally withConnection { implicit c =>
      SQL"DELETE FROM inst_activites WHERE codeactivite IN ('9', '9Z1', '9Z2')".executeUpdate()
      SQL"DELETE FROM inst_sites_indus WHERE codeinstallation IN (908401, 908402)".executeUpdate()
      SQL"DELETE FROM codes_sandre WHERE code IN (908401, 908402, 908403)".executeUpdate()
      SQL"DELETE FROM analyses_parametres WHERE code = 'P908'".executeUpdate()
      SQL"DELETE FROM analyses_parametres_activites WHERE codeparametre = 'P908'".executeUpdate()
      SQL"DELETE FROM inst_activites_emissions WHERE codeparametre = 'P908'".executeUpdate()
      SQL"DELETE FROM inst_activites_declarations WHERE codeinstallation = 908401".executeUpdate()
      SQL"DELETE FROM lien_stations WHERE idstation = 'I908403'".executeUpdate()
    }
  }

  @Test def activitiesAndPollutantsCountTheEstablishments(): Unit = withTerritory {
    // 9Z1 counts 2 establishments, as main activity of 908401 and second activity of 908402. 9Z2
    // counts 1, as second activity of 908401.
    assertEquals(Seq(TerritoryActivity(Some("9"), Some("section nine"), Some("9Z1"), Some("first"), Some(2L)),
      TerritoryActivity(Some("9"), Some("section nine"), Some("9Z2"), Some("second"), Some(1L))),
      dao.getTerritoryActivities().filter(_.section.contains("9")))
    assertEquals(Seq(TerritoryPollutants(Some("P908"), Some("pollutant"), Some(BigDecimal(2)), Some(BigDecimal(3)))),
      dao.getTerritoryPollutants().filter(_.code.contains("P908")))
  }

  @Test def emissionsAndDeclarations(): Unit = withTerritory {
    val emissions = dao.getTerritoryPollutantsEmissions().filter(_.parameterCode.contains("P908"))
    // The section is reported as "9Z1" here, the same as the activity code.
    assertEquals(Seq((Some("source"), Some("category"), Some("9Z1"), Some("9Z1"), Some("first"), Some(12L), Some(1.5f), Some(0.25f))),
      emissions.map(e => (e.source, e.category, e.section, e.activityCode, e.activity, e.nbMeasurementsCouple, e.medianDailyFlows, e.rSquare)))
    val byActivity = Seq(EmissionByActivity(Some("source"), Some("category"), Some("P908"), Some("pollutant"), Some(1.5f), Some(0.5f)))
    // Without an establishment filter the 9Z1 emission is returned.
    assertEquals(byActivity, dao.getEmissionsByActivity("9Z1", None))
    // Site 908401 has 9Z1 as its main activity, so the filter keeps the emission.
    assertEquals(byActivity, dao.getEmissionsByActivity("9Z1", Some("908401")))
    // Site 908402 gives nothing, since 9Z1 is only in its second activity column.
    assertEquals(Nil, dao.getEmissionsByActivity("9Z1", Some("908402")))
    // 9Z2 has no emission row in the fixture.
    assertEquals(Nil, dao.getEmissionsByActivity("9Z2", None))
    // The medium code 908401 resolves to "water" under POLLUANTS.MILIEU.
    assertEquals(Seq(EmissionDeclaration(Some(2020), Some("water"), Some("lead"), Some(2.5f), Some("kg"))), dao.getEmissionsDeclarations(908401))
  }

  @Test def establishmentsWithTheStepTheyDischargeInto(): Unit = withTerritory {
    // Codes carry the "I" prefix, so the range is compared as strings.
    val discharges = dao.getEstablishmentWithDischarges().filter(_.code.exists(code => code >= "I908401" && code <= "I908405"))
    // Sorted by code. 908401 discharges into I908403 with all its site fields. 908402 has no link,
    // so its STEP fields are None. 908404 has no site row, yet it is reported with category
    // "Domestique" and the same STEP. The STEP 908403 is not among the results.
    assertEquals(Seq(
      (Some("category"), Some("I908401"), Some("SIRET1"), Some("9Z1"), Some("first"), Some("staff"), Some(true), Some("I908403"), Some("installation 908403")),
      (None, Some("I908402"), None, None, None, None, None, None, None),
      (Some("Domestique"), Some("I908404"), None, None, None, None, None, Some("I908403"), Some("installation 908403"))),
      discharges.map(d => (d.category, d.code, d.siret, d.activityCode, d.activity, d.staff, d.icpe, d.stepCode, d.stepName)).sortBy(_._2))
  }
}
