/*
 * Exercises the DAOs for analysis units, fractions, methods and supports against a live database:
 * each test fetches its DAO from Start, writes rows under reserved test codes, checks the returned
 * counts and the stored values, then deletes what it wrote. The steps within a test depend on one
 * another, because later assertions read rows that earlier calls created or changed. The tests
 * that also write into the tables that use a unit or a method wrap their checks in try/finally, so
 * those rows and the test codes are removed even when an assertion fails.
 */
package fr.belrabex.daeau.referentials

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.referentials.fraction.itf.FractionDao
import fr.belrabex.daeau.referentials.fraction.model.{FractionInput, FractionSandre}
import fr.belrabex.daeau.referentials.methode.itf.MethodDao
import fr.belrabex.daeau.referentials.methode.model.{Method, MethodInput}
import fr.belrabex.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.belrabex.daeau.referentials.sandreCode.model.SandreCode
import fr.belrabex.daeau.referentials.support.domain.{SupportInput, SupportSandre}
import fr.belrabex.daeau.referentials.support.itf.SupportDao
import fr.belrabex.daeau.referentials.unit.itf.UnitDao
import fr.belrabex.daeau.referentials.unit.model.{UnitInput, UnitSandre}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

/** Units, fractions, methods and supports of the analyses. */
class AnalysisReferentialsDaoTest {
  /**
   * Runs one raw SQL update on its own connection and returns the affected-row count. It is used
   * to seed and clean the tables that reference the referentials, which the DAOs under test don't
   * write.
   */
  private def exec(sql: String): Int = Start.instanceOf[Database].withConnection { implicit c => SQL(sql).executeUpdate() }

  /**
   * The code count is read first, so the check after the two creations stays true whatever rows
   * the database already holds.
   */
  @Test def unitsCreateUpdateSynchroFindDelete(): Unit = {
    val dao = Start.instanceOf[UnitDao]
    def input(code: String, name: String, symbol: String) =
      // Every unit built here gets the same two trailing values, "1" and ";MGT;", and only the
      // code, name and symbol differ.
      UnitInput(code, Some(name), Some(symbol), None, None, None, None, None, None, Some("1"), Some(";MGT;"))
    val count = dao.getCount()
    assertEquals(("99101", 1), dao.create(input("99101", "milligram T", "mgT")))
    assertEquals(("99102", 1), dao.create(input("99102", "gram T", "gT")))
    assertEquals(count + 2, dao.getCount())
    assertEquals(1, dao.update(dao.getUnit("99102").get.copy(symbol = Some("g/T"))))
    assertEquals(Some("g/T"), dao.getUnit("99102").flatMap(_.symbol))
    def sandre(code: String) = UnitSandre(code, Some("kilogram T"), Some("kgT"), Some("Gelé"), None, None, None, None, None, None)
    // The result is (updated, inserted): 99101 already exists and is rewritten, while 99103 is
    // skipped because insertandupdate is false, so the result is (1, 0).
    assertEquals((1, 0), dao.synchro(Seq(sandre("99101"), sandre("99103")), insertandupdate = false))
    // The SANDRE status label "Gelé" is stored as status "3", and the unit's active value "1" from
    // its creation stays in place.
    assertEquals((Some("kilogram T"), Some("3"), Some("1")), dao.getUnit("99101").map(u => (u.name, u.status, u.active)).get)
    assertEquals(None, dao.getUnit("99103"))
    assertEquals(Some("99102"), dao.getCodeUnite("none", "G/T"))
    assertEquals(None, dao.getCodeUnite("none T", "none T"))
    // an exact code comes before an internal code
    dao.create(input("928301", "other T", "oT").copy(internalCode = Some(";99101;")))
    assertEquals(Some("99101"), dao.getCodeUnite("99101", "none"))
    // 928301 is deleted as well, so the rows left by the ordering check don't stay in the table.
    Seq("99101", "99102", "928301").foreach(code => assertEquals(1, dao.delete(code)))
    assertEquals(None, dao.getUnit("99101"))
  }

  @Test def unitUsesAreCountedReplacedAndPurged(): Unit = {
    val dao = Start.instanceOf[UnitDao]
    val uses = Seq("qualitometres_operations_resultats" -> "codeunite", "courbes_references_qualito" -> "codeunite",
      "courbes_references_qualito_param" -> "codeunite", "qualitometres_superpositions" -> "unite")
    // U928C has a non-numeric code and no uses, which makes it one of the rows that the purge must
    // remove.
    Seq("99111", "99112", "99113", "U928C").foreach(code => dao.create(UnitInput(code, None, None, None, None, None, None, None, None, None, None)))
    uses.foreach { case (table, column) => exec(s"insert into $table($column) values ('99111')") }
    exec("insert into qualitometres_points_operations_env(codequalitometre, unite) values (99111, '99111')")
    try {
      // 99111 is used once in each of the four tables plus once in the environment-operation
      // table, which gives 5; 99112 has no uses.
      assertEquals((5, 0), (dao.getCountDelete("99111"), dao.getCountDelete("99112")))
      assertEquals(5, dao.replace("99111", "99113"))
      assertEquals((0, 5), (dao.getCountDelete("99111"), dao.getCountDelete("99113")))
      // At least the unused 99112 and U928C must go, hence ">= 2"; other unused rows in the
      // database can raise the count.
      assertTrue(dao.purge() >= 2)
      // 99113 survives the purge because the replace moved all five uses onto it.
      assertEquals((None, None, None, true), (dao.getUnit("99111"), dao.getUnit("99112"), dao.getUnit("U928C"), dao.getUnit("99113").isDefined))
    } finally {
      // The cleanup removes both the old and the new code, because the replace may or may not have
      // run when a failure happens.
      uses.foreach { case (table, column) => exec(s"delete from $table where $column in ('99111', '99113')") }
      exec("delete from qualitometres_points_operations_env where codequalitometre = 99111")
      Seq("99111", "99112", "99113", "U928C").foreach(dao.delete)
    }
  }

  @Test def fractionsTakeTheirStatusFromTheSandreList(): Unit = {
    val dao = Start.instanceOf[FractionDao]
    val sandreCodeDao = Start.instanceOf[SandreCodeDao]
    // Registers the status label "Validé T" under code 991, so that a fraction's status label can
    // be turned into that code.
    sandreCodeDao.insert(SandreCode("INTERVENANTS.STATUT", 991, "Validé T"))
    assertEquals(("99201", 1), dao.create(FractionInput("99201", Some("Eau brute T"), Some("0"), supportCode = Some("3"))))
    assertEquals(("99202", 1), dao.insert(FractionSandre("99202", Some("Eau filtrée T"), Some("Validé T"))))
    // The label given at insert is stored as its SANDRE code "991", not as the text.
    assertEquals(Some("991"), dao.get("99202").flatMap(_.state))
    assertEquals(1, dao.update(FractionSandre("99201", Some("Eau brute T2"), Some("unknown"))))
    // A label that has no SANDRE code is stored as an empty string, not as None.
    assertEquals((Some("Eau brute T2"), Some("")), dao.get("99201").map(f => (f.name, f.state)).get)
    assertEquals((1, 0), dao.synchro(Seq(FractionSandre("99202"), FractionSandre("99203")), insertandupdate = false))
    // With insertandupdate true, the unknown 99203 is inserted, giving (0 updated, 1 inserted).
    assertEquals((0, 1), dao.synchro(Seq(FractionSandre("99203")), insertandupdate = true))
    assertEquals(Set("99201", "99202", "99203"), dao.getAllLight().map(_.code).filter(_.startsWith("992")).toSet)
    Seq("99201", "99202", "99203").foreach(code => assertEquals(1, dao.delete(code)))
    // A second delete of the same code affects no row.
    assertEquals(0, dao.delete("99201"))
    Start.instanceOf[Database].withConnection { implicit c =>
      SQL"delete from codes_sandre where champ = 'INTERVENANTS.STATUT' and code = 991".executeUpdate()
    }
  }

  @Test def methodsCreateUpdateSynchroDelete(): Unit = {
    val dao = Start.instanceOf[MethodDao]
    assertEquals(("99301", 1), dao.create(MethodInput("99301", Some("Method A"), None)))
    assertEquals(("99302", 1), dao.insert(Method("99302", Some("Method B"), Some("2"))))
    assertEquals(1, dao.update(dao.get("99301").get.copy(longLabel = Some("long A"))))
    assertEquals(Some("long A"), dao.get("99301").flatMap(_.longLabel))
    // Updating a code that doesn't exist returns 0 and creates nothing.
    assertEquals(0, dao.update(Method("99309", None, None)))
    // One known code is updated and one new code is inserted, so the result is (1, 1).
    assertEquals((1, 1), dao.synchro(Seq(Method("99302", Some("Method B2"), None), Method("99303", None, None)), insertandupdate = true))
    assertEquals(Some("Method B2"), dao.get("99302").flatMap(_.name))
    Seq("99301", "99302", "99303").foreach(code => assertEquals(1, dao.delete(code)))
  }

  @Test def methodUsesAreCountedReplacedAndPurged(): Unit = {
    val dao = Start.instanceOf[MethodDao]
    Seq("99311", "99312", "99313", "M9931").foreach(code => dao.create(MethodInput(code, None, None)))
    // A sampling row that names 99311 as its main fraction method is the single use counted for
    // it.
    exec("insert into prelevements(numprelevement, codemethodefractionprincipal) values (99311, '99311')")
    try {
      assertEquals((1, 0), (dao.getCountDelete("99311"), dao.getCountDelete("99312")))
      assertEquals(1, dao.replace("99311", "99313"))
      assertEquals((0, 1), (dao.getCountDelete("99311"), dao.getCountDelete("99313")))
      // The purge must remove at least the unused 99312 and M9931; 99313 is kept because it now
      // holds the sampling row's use.
      assertTrue(dao.purge() >= 2)
      assertEquals((None, None, None, true), (dao.get("99311"), dao.get("99312"), dao.get("M9931"), dao.get("99313").isDefined))
    } finally {
      exec("delete from prelevements where numprelevement = 99311")
      Seq("99311", "99312", "99313", "M9931").foreach(dao.delete)
    }
  }

  @Test def supportsCreateSynchroFractionMapDelete(): Unit = {
    val dao = Start.instanceOf[SupportDao]
    val fractionDao = Start.instanceOf[FractionDao]
    assertEquals(("99401", 1), dao.create(SupportInput("99401", Some("Support A"), None, None, None, None, None, None)))
    assertEquals(("99402", 1), dao.create(SupportInput("99402", Some("Support B"), None, None, None, None, None, None)))
    // The result is (1 updated, 0 inserted): 99401 is rewritten and 99403 is left out.
    assertEquals((1, 0), dao.synchro(Seq(SupportSandre("99401", Some("Support A2"), Some("Provisoire"), None),
      SupportSandre("99403", None, None, None)), insertandupdate = false))
    // The label "Provisoire" is stored as status "1".
    assertEquals((Some("Support A2"), Some("1")), dao.get("99401").map(s => (s.name, s.status)).get)
    assertEquals(None, dao.get("99403"))
    fractionDao.create(FractionInput("99404", None, None, supportCode = Some("99402")))
    // The map goes from a fraction code to its support code, here 99404 to 99402.
    assertEquals(Some("99402"), dao.getFractionSupportMap().get("99404"))
    // Although fraction 99404 points at 99402, the count of uses is 0, so the fraction's link
    // isn't among the uses counted here.
    assertEquals(0, dao.getCountDelete("99402"))
    Seq("99401", "99402").foreach(code => assertEquals(1, dao.delete(code)))
    // The fraction is deleted after its support; nothing here stops a support from being deleted
    // while a fraction still names it.
    fractionDao.delete("99404")
  }
}
