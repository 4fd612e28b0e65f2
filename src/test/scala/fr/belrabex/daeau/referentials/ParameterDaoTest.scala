/*
 * Exercises the parameter, parameter-group and selection DAOs against a live database using
 * reserved parameter codes. The parameter tests cover creation, code resolution by SISE code, code
 * or label, SANDRE synchronisation, and the counting, replacing and purging of the rows that use a
 * parameter, including the module settings that list parameter codes. The group test checks that a
 * parameter's usage follows its link columns, and the selection test checks that parameters are
 * stored in order. Where other tables are seeded, try/finally removes the seeded rows and the test
 * codes even when an assertion fails.
 */
package fr.belrabex.daeau.referentials

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.referentials.parameter.domain.{GroupeParametreSandre, Parameter, ParameterInput, ParametreSandre}
import fr.belrabex.daeau.referentials.parameter.itf.{ParameterDao, ParameterGroupDao, SelectionDao}
import fr.belrabex.daeau.referentials.parameter.model.{ParameterGroup, ParameterGroupLink, SelectionWithParam}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class ParameterDaoTest {
  private val dao = Start.instanceOf[ParameterDao]
  private val groupDao = Start.instanceOf[ParameterGroupDao]
  /**
   * Runs one raw SQL update on its own connection and returns the affected-row count.
   */
  private def exec(sql: String): Int = Start.instanceOf[Database].withConnection { implicit c => SQL(sql).executeUpdate() }

  @Test def createGetUpdateFindDelete(): Unit = {
    assertEquals(("990001", 1), dao.create(ParameterInput("990001", "Nitrates T", siseCode = Some("NO3T"))))
    // Its SISE code is a comma list that contains 990001, which is what makes the tier-3 match
    // possible in the lookup below.
    assertEquals(("990002", 1), dao.create(ParameterInput("990002", "Nitrites T", siseCode = Some("A,990001,B"))))
    assertEquals(1, dao.update(dao.get("990001").get.copy(longLabel = Some("Nitrates long"))))
    assertEquals(Some("Nitrates long"), dao.get("990001").get.longLabel)
    assertTrue(Set("990001", "990002").subsetOf(dao.getAllLight().map(_.code).toSet))
    // An update for a code that doesn't exist changes nothing and returns 0.
    assertEquals(0, dao.update(Parameter("990009", "none")))
    assertEquals(Some("990001"), dao.getCodeParametreBycodeSiseau("NO3T"))
    // the lowest tier wins: 990001's own code (tier 1) before its place in 990002's SISE list (tier 3)
    assertEquals(Some("990001"), dao.getCodeParametre("990001"))
    // The lowercase "nitrates long" finds the parameter whose long label is "Nitrates long".
    assertEquals(Some("990001"), dao.getCodeParametre("nitrates long"))
    assertEquals(None, dao.getCodeParametre("unknown T"))
    // The highest code is at least that of the parameters just created.
    assertTrue(dao.getMaxCodeParametre >= 990002)
    assertEquals(1, dao.delete("990001"))
    assertEquals(1, dao.delete("990002"))
    assertEquals(None, dao.get("990001"))
  }

  @Test def usesAreCountedReplacedAndPurged(): Unit = {
    // Six using tables; the replace below touches all six, while the use count covers only five of
    // them.
    val uses = Seq("qualitometres_operations_resultats" -> "codeparametre", "courbes_references_qualito" -> "codeparametre",
      "courbes_references_qualito_param" -> "codeparametre", "qualitometres_superpositions" -> "parametre",
      "qualitometres_superpositions_parametres" -> "parametre", "inst_analyses" -> "codeparametre")
    Seq("990041", "990042").foreach(code => dao.create(ParameterInput(code, "Used T")))
    // 99129 is the first reference unit that the replace copies onto the moved rows.
    dao.create(ParameterInput("990043", "Target T", unitReference1 = Some("99129")))
    uses.foreach { case (table, column) => exec(s"insert into $table($column) values ('990041')") }
    try {
      // superpositions' parameters are replaced but not counted
      assertEquals((5, 0), (dao.getCountDelete("990041"), dao.getCountDelete("990042")))
      assertTrue(dao.getAllInstallationParameters().exists(_.code == "990041"))
      // the rows move to the new code, with its first reference unit
      assertEquals(6, dao.replace("990041", "990043"))
      assertEquals((0, 5), (dao.getCountDelete("990041"), dao.getCountDelete("990043")))
      // The installation analysis row now carries only the new code.
      assertEquals(Seq("990043"), dao.getAllInstallationParameters().map(_.code).filter(_.startsWith("99004")))
      assertEquals(6, uses.map { case (table, column) => Start.instanceOf[Database].withConnection { implicit c =>
        // Each unit column is named after its parameter column with "parametre" replaced by
        // "unite", for example codeparametre gives codeunite; one row per table gives 6.
        SQL(s"select count(*) from $table where ${column.replace("parametre", "unite")} = '99129'").as(SqlParser.scalar[Int].single) } }.sum)
      // At least 990041 and 990042 have no use left and are purged; 990043 now holds the six rows.
      assertTrue(dao.purge("purger T") >= 2)
      assertEquals((None, None, true), (dao.get("990041"), dao.get("990042"), dao.get("990043").isDefined))
    } finally {
      uses.foreach { case (table, column) => exec(s"delete from $table where $column in ('990041', '990043')") }
      Seq("990041", "990042", "990043").foreach(dao.delete)
    }
  }

  @Test def parametersOfTheSettingsAreKeptAndReplaced(): Unit = {
    Seq("928301", "928302").foreach(code => dao.create(ParameterInput(code, "Setting T")))
    // Two settings rows list parameter codes as comma-separated text; 928390 is listed but never
    // created.
    exec("insert into parametres(module, identifiant, valeur) values ('T928C', 'SELECTED_PARAMETERS', '928390, 928301'), " +
      "('T928C', 'CATCHMENT_PESTICIDES', '928390, 928302')")
    try {
      // The purge runs before the checks, and the parameters named in the settings values must
      // survive it.
      dao.purge("purger T")
      assertEquals((true, true), (dao.get("928301").isDefined, dao.get("928302").isDefined))
      dao.replace("928301", "928303")
      // Only the 928301 entry of the list is rewritten, and the separator and the other code stay
      // unchanged.
      assertEquals("928390, 928303", Start.instanceOf[Database].withConnection { implicit c =>
        SQL"select valeur from parametres where identifiant = 'SELECTED_PARAMETERS'".as(SqlParser.scalar[String].single) })
    } finally {
      exec("delete from parametres where module = 'T928C'")
      // 928303 isn't deleted here; the replace only rewrote the setting's text and never created
      // that parameter.
      Seq("928301", "928302").foreach(dao.delete)
    }
  }

  @Test def synchroUpdatesKnownCodesAndInsertsOthersOnlyWhenAsked(): Unit = {
    dao.create(ParameterInput("990011", "Old name"))
    val known = ParametreSandre("990011", NomParametre = Some("New name"), StParametre = Some("Validé"))
    assertEquals((1, 0), dao.synchro(Seq(known, ParametreSandre("990012")), insertandupdate = false))
    // The name is overwritten and the status label "Validé" is stored as "2".
    assertEquals(("New name", Some("2")), dao.get("990011").map(p => (p.name, p.status)).get)
    assertEquals(None, dao.get("990012"))
    // The known code is updated again and the new one is inserted, giving (1, 1).
    assertEquals((1, 1), dao.synchro(Seq(known, ParametreSandre("990012", NomParametre = Some("Added"))), insertandupdate = true))
    // A SANDRE parameter with no status label gets an empty-string status.
    assertEquals(Some(""), dao.get("990012").get.status)
    Seq("990011", "990012").foreach(dao.delete)
  }

  @Test def groupsLinksUsagesAndSynchro(): Unit = {
    val group = ParameterGroup(99001, Some("Group A"), None, None, None, None, None, None)
    assertEquals(1, groupDao.insertParameterGroup(group))
    assertEquals(1, groupDao.insertParameterGroup(group.copy(code = 99002, name = Some("Group B"))))
    // The link sets two usage columns for 990021, to groups 99001 and 99002.
    assertEquals(1, groupDao.insertParameterGroupLink(ParameterGroupLink("990021", Some(1), Some(99001), Some(99002), None, None, None)))
    // a parameter's usage is its highest-numbered usage column that is set
    assertTrue(groupDao.getAllParameterGroupUsages().exists(u => u.parameter.contains("990021") && u.groupCode.contains(99002)))
    // Clearing the second usage column moves the parameter's usage back to group 99001.
    assertEquals(1, groupDao.updateParameterGroupLink(ParameterGroupLink("990021", Some(1), Some(99001), None, None, None, None)))
    assertEquals(Some(99001), groupDao.getAllParameterGroupUsages().find(_.parameter.contains("990021")).flatMap(_.groupCode))
    val sandre = Seq(GroupeParametreSandre("99002", NomGroupeParametres = Some("Group B2"), StGroupeParametres = Some("Gelé")),
      GroupeParametreSandre("99003"))
    // Group 99002 is updated and 99003 is skipped, giving (1 updated, 0 inserted).
    assertEquals((1, 0), groupDao.synchro(sandre, insertandupdate = false))
    // The status label "Gelé" is stored as "3".
    assertEquals((Some("Group B2"), Some("3")), groupDao.getParameterGroup(99002).map(g => (g.name, g.status)).get)
    assertEquals(None, groupDao.getParameterGroup(99003))
    assertEquals(1, groupDao.deleteParameterGroupLink("990021"))
    Seq(99001, 99002).foreach(code => assertEquals(1, groupDao.deleteParameterGroup(code)))
    // 99003 was never inserted, so its delete affects no row.
    assertEquals(0, groupDao.deleteParameterGroup(99003))
  }

  @Test def selectionsKeepTheirParametersInOrder(): Unit = {
    val selectionDao = Start.instanceOf[SelectionDao]
    // The count is the title row plus one row per parameter: 1 + 2.
    assertEquals(3, selectionDao.create(SelectionWithParam("SEL_T1", "Selection", 1, None, None, Seq("990031", "990032"))))
    // A selection without parameters writes only its title row.
    assertEquals(1, selectionDao.create(SelectionWithParam("SEL_T2", "Empty", 2, Some("SEL_T1"), None, Seq())))
    assertEquals(Seq("990031", "990032"), selectionDao.getAll().find(_.code == "SEL_T1").get.parameters)
    val parameters = selectionDao.getParameters("SEL_T1")
    assertEquals(Seq(Some("990031"), Some("990032")), parameters.map(_.parameter))
    // The second parameter's number directly follows the first's, which keeps the given order.
    assertEquals(parameters.head.num.map(_ + 1), parameters(1).num)
    assertTrue(selectionDao.getParameters("SEL_T2").isEmpty)
    Start.instanceOf[Database].withConnection { implicit c =>
      // The parameter rows and the title rows are deleted with raw SQL rather than through the
      // DAO.
      SQL"delete from analyses_parametres_selections where code in ('SEL_T1', 'SEL_T2')".executeUpdate()
      SQL"delete from analyses_parametres_selections_titre where code in ('SEL_T1', 'SEL_T2')".executeUpdate()
    }
  }
}
