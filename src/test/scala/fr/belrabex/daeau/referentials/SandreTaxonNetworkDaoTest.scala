/*
 * Runs the sandre-code, taxon and network DAOs from Start against the shared database and checks
 * the counts and values each call returns. Every test writes rows under codes kept for it: field
 * TEST_SANDRE_T, taxa T996…, sandre codes 09997… and station 99701. Each test deletes those rows
 * at its end through exec. The deletes come after the assertions, so they run only when every
 * assertion before them has passed.
 */
package fr.belrabex.daeau.referentials

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.referentials.network.dao.NetworkDao
import fr.belrabex.daeau.referentials.network.domain.NetworkInput
import fr.belrabex.daeau.referentials.network.model.NetworkSandre
import fr.belrabex.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.belrabex.daeau.referentials.sandreCode.model.SandreCode
import fr.belrabex.daeau.referentials.taxon.itf.TaxonDao
import fr.belrabex.daeau.referentials.taxon.model.Taxon
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class SandreTaxonNetworkDaoTest {
  /**
   * Runs one statement on its own connection and drops the affected-row count. The text goes to
   * SQL as is, so a value put in with s-interpolation becomes part of the statement, not a bound
   * parameter.
   */
  private def exec(sql: String): Unit = Start.instanceOf[Database].withConnection { implicit c => SQL(sql).executeUpdate() }

  @Test def sandreCodesReplaceCreateFromLabelOrReference(): Unit = {
    val dao = Start.instanceOf[SandreCodeDao]
    val field = "TEST_SANDRE_T"
    assertEquals(1, dao.addSandreCode(SandreCode(field, 1, "one")))
    assertEquals(2, dao.updateSandreCode(SandreCode(field, 1, "first"), Some("tester")))
    assertEquals(1, dao.insert(SandreCode(field, 4, "four", reference = Some("R4"))))
    assertEquals(Some("first"), dao.findByCode(field, 1).map(_.name))
    assertEquals(Some(4), dao.findByLibelle(field, "four").map(_.code))
    // an unknown label or reference takes the field's highest code plus one, a known one keeps its code
    assertEquals(4, dao.createSandreCodeFromLabel(SandreCode(field, 0, "four")))
    // After code 4 was inserted, the field's highest code is 4, so the new label five gets 4 + 1 =
    // 5; the 0 given in the input is not used.
    assertEquals(5, dao.createSandreCodeFromLabel(SandreCode(field, 0, "five")))
    assertEquals(4, dao.createSandreCodeFromReference(SandreCode(field, 0, "other", reference = Some("R4"))))
    // The highest code is now 5, so the unknown reference R6 gets 6.
    assertEquals(6, dao.createSandreCodeFromReference(SandreCode(field, 0, "six", reference = Some("R6"))))
    // Code 1 already exists, so createSandreCode returns it and leaves its name as first, as the
    // next line checks.
    assertEquals(1, dao.createSandreCode(SandreCode(field, 1, "ignored")))
    assertEquals(Some("first"), dao.findByCode(field, 1).map(_.name))
    assertTrue(dao.exist(field, "six"))
    assertFalse(dao.exist(field, "seven"))
    // The label four was found rather than written again, so the field holds four codes.
    assertEquals(Seq(1, 4, 5, 6), dao.getSandreList(field).map(_.code).sorted)
    assertEquals(None, dao.findByCodeReferencial(field))
    assertEquals(2, dao.updateReferencialSandreCode(SandreCode(field, 7, "seven"), "admin"))
    assertEquals(3, dao.addReferencialSandreCode(SandreCode(field, 7, "seventh"), "other"))
    // Of the two referential calls, the login of the last one is the one stored.
    assertEquals(Some("other"), dao.findByCodeReferencial(field).flatMap(_.updateLogin))
    exec(s"delete from codes_sandre where champ = '$field'")
    exec(s"delete from codes_sandre_referentiel where champ = '$field'")
  }

  @Test def taxaInsertUpdateSynchro(): Unit = {
    val dao = Start.instanceOf[TaxonDao]
    // Baseline count, so the check below holds whatever taxa the table already has.
    val count = dao.count()
    assertEquals(1, dao.insert(Taxon("T99601", latinName = Some("Baetis T"))))
    assertEquals(1, dao.insert(Taxon("T99602", latinName = Some("Caenis T"), level = Some("genus"))))
    assertEquals(count + 2, dao.count())
    assertEquals(1, dao.update(dao.get("T99601").get.copy(name = Some("mayfly"))))
    assertEquals(Some("mayfly"), dao.get("T99601").flatMap(_.name))
    // Updating an unknown code changes no row and inserts none.
    assertEquals(0, dao.update(Taxon("T99609")))
    // The pair is (updated, inserted): T99602 exists and is updated, while T99603 is new and is
    // skipped because insertandupdate is false.
    assertEquals((1, 0), dao.synchro(Seq(Taxon("T99602", latinName = Some("Caenis T2")), Taxon("T99603")), insertandupdate = false))
    // The level set at insert is now None, since the synchronised taxon carried no level.
    assertEquals((Some("Caenis T2"), None), dao.get("T99602").map(t => (t.latinName, t.level)).get)
    // With insertandupdate true, the missing T99603 is inserted.
    assertEquals((0, 1), dao.synchro(Seq(Taxon("T99603")), insertandupdate = true))
    assertEquals(Set("T99601", "T99602", "T99603"), dao.getAll().map(_.code).filter(_.startsWith("T996")).toSet)
    exec("delete from taxons where codetaxon like 'T996%'")
  }

  @Test def networksCreateSynchroAndLinks(): Unit = {
    val dao = Start.instanceOf[NetworkDao]
    // create returns the new network code with the inserted-row count, and stores the login as
    // loginmaj.
    val (first, _) = dao.create(NetworkInput(0, Some("Network A"), sandreCode = Some("0999700001")), Some("tester"))
    val (second, inserted) = dao.create(NetworkInput(0, Some("Network B"), sandreCode = Some("0999700002")), None)
    // Codes are handed out in order, so the second network gets the first one's code plus one.
    assertEquals((first + 1, 1), (second, inserted))
    assertEquals(Some("tester"), dao.get(first).flatMap(_.loginmaj))
    assertEquals(Set(first, second), dao.getByIds(Seq(first, second)).map(_.code).toSet)
    assertEquals(1, dao.update(dao.get(second).get.copy(mnemonic = Some("NB")), Some("updater")))
    assertEquals(Some("NB"), dao.getBySandreCode("0999700002").flatMap(_.mnemonic))
    val sandre = NetworkSandre("0999700001", Some("Network A2"), None, None, None, None, None)
    // Matching is by sandre code: 0999700001 exists and is updated, while 0999700003 does not and
    // is skipped, giving (1, 0).
    assertEquals((1, 0), dao.synchro(Seq(sandre, sandre.copy(CodeSandreRdd = "0999700003")), insertandupdate = false, None))
    assertEquals(Some("Network A2"), dao.get(first).flatMap(_.name))
    assertEquals((0, 1), dao.synchro(Seq(sandre.copy(CodeSandreRdd = "0999700003")), insertandupdate = true, Some("sync")))
    assertTrue(dao.getBySandreCode("0999700003").isDefined)
    exec(s"insert into lien_qualito_reseaux(codequalitometre, codereseau, datedebut) values (99701, $first, now())")
    exec(s"insert into lien_piezo_reseaux(codepiezometre, codereseau) values (99701, $first)")
    assertEquals(Seq(first), dao.getQualitoNetworksByStationId(99701).map(_.code))
    // The first network has one quality link and one piezometer link, so 2; the second has none.
    assertEquals((2, 0), (dao.getCountDelete(first), dao.getCountDelete(second)))
    exec("delete from lien_qualito_reseaux where codequalitometre = 99701")
    exec("delete from lien_piezo_reseaux where codepiezometre = 99701")
    exec("delete from reseaux where codesandre like '09997%'")
  }
}
