/*
 * Tests the referential DAOs of the materiel module: field-scoped materiel types, modem and
 * telecom types, providers, setting rules and codifications. Each test works on its own field name
 * or number range so that it can pick out its own rows among the others. Some rows are written by
 * raw SQL, because the DAO has no method for that step. Each test deletes what it created. The
 * setting-rule test saves the existing rules first and puts them back at the end.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input.MaterielTypeInput
import fr.belrabex.daeau.materiel.domain.model.{MaterielCodification, MaterielSettingRule, MaterielType}
import fr.belrabex.daeau.materiel.itf._
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class MaterielReferentialTest {
  private val db = Start.instanceOf[Database]

  @Test def materielTypesOfAField(): Unit = {
    val dao = Start.instanceOf[MaterielTypeDao]
    // create returns a pair of code and row count; with no code given, codes are expected to run
    // 1, 2 within the field T1807.A.
    assertEquals((1, 1), dao.create(MaterielTypeInput(None, "first"), "T1807.A"))
    assertEquals((2, 1), dao.create(MaterielTypeInput(None, "second"), "T1807.A"))
    assertEquals(Seq("first", "second"), dao.get("T1807.A").sortBy(_.code).map(_.label))
    assertEquals(Some(2), dao.getId("T1807.A", "second"))
    assertTrue(dao.exist("T1807.A", "first"))
    assertFalse(dao.exist("T1807.A", "third"))
    assertEquals(1, dao.update(MaterielType("T1807.A", 1, "renamed")))
    // Code 9 does not exist in the field, so the update touches no row and returns 0.
    assertEquals(0, dao.update(MaterielType("T1807.A", 9, "none")))
    assertEquals(Some("renamed"), dao.get("T1807.A", 1).map(_.label))
    // Closing a type keeps the row and sets its end date, as the next assertion shows.
    assertEquals(1, dao.closeType("T1807.A", 2))
    assertTrue(dao.get("T1807.A", 2).get.endDate.isDefined)
    // createAll inserts with explicit codes 5 and 6, and the next assertion shows codes 1 and 2
    // gone afterwards, so it replaces every type of the field.
    assertEquals(2, dao.createAll(Seq(MaterielTypeInput(Some(5), "five"), MaterielTypeInput(Some(6), "six")), "T1807.A", "tester"))
    assertEquals(Seq(5, 6), dao.get("T1807.A").map(_.code).sorted)
    assertTrue(dao.getAll.exists(t => t.field == "T1807.A" && t.code == 6))
    assertEquals(1, dao.delete("T1807.A", 5))
    assertEquals(None, dao.get("T1807.A", 5))
    // Only code 6 remains after deleting 5, so clearing the field removes 1 row; this variant
    // needs the caller's connection.
    db.withConnection { implicit c => assertEquals(1, dao.deteteAllWithConnection("T1807.A")) }
  }

  @Test def modemAndTelecomTypesByName(): Unit = {
    val modems = Start.instanceOf[MatModemsTypeDao]
    // createModemType returns a pair of new id and row count.
    val (id, created) = modems.createModemType("modem1807", "tester")
    assertEquals(1, created)
    assertEquals(id + 1, modems.createModemType("modem1807b", "tester")._1)
    assertTrue(modems.existByName("modem1807"))
    assertFalse(modems.existByName("modem1807z"))
    db.withConnection { implicit c =>
      // createModemType takes no provider code, so the code that findByName filters on is set here
      // by SQL.
      SQL"UPDATE mat_modems_types SET codefournisseur = 18071 WHERE typemodem = $id".executeUpdate()
      // Both telecom rows share one label, and existByName must still answer true.
      SQL"INSERT INTO mat_telecom_types (typetelecom, libelle) VALUES (180711, 'telecom1807'), (180712, 'telecom1807')".executeUpdate()
    }
    assertEquals(Some(id), modems.findByName("modem1807", 18071))
    assertEquals(None, modems.findByName("modem1807", 18072))
    val telecoms = Start.instanceOf[MatTelecomTypeDao]
    assertTrue(telecoms.existByName("telecom1807"))
    assertFalse(telecoms.existByName("telecom1807z"))
    db.withConnection { implicit c =>
      SQL"DELETE FROM mat_modems_types WHERE libelle LIKE 'modem1807%'".executeUpdate()
      SQL"DELETE FROM mat_telecom_types WHERE typetelecom IN (180711, 180712)".executeUpdate()
    }
  }

  @Test def providersAndSettingRules(): Unit = {
    db.withConnection { implicit c =>
      SQL"INSERT INTO mat_fournisseurs (codefournisseur, nom, email) VALUES (180721, 'Provider A', 'a@x'), (180722, 'Provider B', NULL)".executeUpdate()
    }
    val providers = Start.instanceOf[ProviderDao]
    // get returns an Option and email is itself optional, hence the nested Some.
    assertEquals(Some(Some("a@x")), providers.get(180721).map(_.email))
    // Integer division by 10 keeps only ids 180720 to 180729, the range inserted above.
    assertEquals(Set(180721, 180722), providers.getAll.map(_.id).filter(_ / 10 == 18072).toSet)
    assertEquals(None, providers.get(180729))
    db.withConnection { implicit c => SQL"DELETE FROM mat_fournisseurs WHERE codefournisseur IN (180721, 180722)".executeUpdate() }

    val rules = Start.instanceOf[MaterielSettingRuleDao]
    val rule = MaterielSettingRule(180723, "R1", Some(true), Some("p"), None, None)
    val before = rules.getAll()
    // create replaces all rules and returns deleted plus inserted rows: with n existing rules and
    // 2 new ones it returns n + 2.
    assertEquals(before.size + 2, rules.create(Seq(rule, rule.copy(rule = "R2", shouldUse = None)), "tester"))
    assertEquals(Seq(("R1", Some(true), Some("tester")), ("R2", None, Some("tester"))),
      rules.getAll().sortBy(_.rule).map(r => (r.rule, r.shouldUse, r.loginMaj)))
    // Creating an empty list deletes the two rules from before and inserts none, so it returns 2
    // and leaves the table empty.
    assertEquals(2, rules.create(Seq(), "tester"))
    assertEquals(Seq(), rules.getAll())
    // Puts back the rules that existed before the test.
    rules.create(before, "restore")
  }

  @Test def codificationsOfAMateriel(): Unit = {
    val dao = Start.instanceOf[MaterielCodificationDao]
    // Id and materiel fields are 0 here; the stored rows get them from the arguments of
    // createByMateriel, as the assertions on the read rows show.
    val codification = MaterielCodification(0, 0, None, None, Some("ref-a"), Some(1), None)
    assertEquals(2, dao.createByMateriel(4, 180731, Seq(codification, codification.copy(internalRef = Some("ref-b")))))
    // A second create for the same materiel adds to the two existing codifications instead of
    // replacing them.
    assertEquals(1, dao.createByMateriel(4, 180731, Seq(codification.copy(internalRef = Some("ref-c")))))
    assertEquals(1, dao.createByMateriel(4, 180732, Seq(codification)))
    val read = dao.getByMaterielId(4, 180731)
    assertEquals(Seq(Some("ref-a"), Some("ref-b"), Some("ref-c")), read.map(_.internalRef).sorted)
    assertEquals((4, 180731), (read.head.materielType, read.head.materielId))
    // Each stored codification is expected to have its own id.
    assertEquals(read.size, read.flatMap(_.id).distinct.size)
    // updateByMateriel replaces all codifications of (4, 180731) with the given one, so only
    // "only" remains.
    assertEquals(1, dao.updateByMateriel(4, 180731, Seq(codification.copy(internalRef = Some("only")))))
    assertEquals(Seq(Some("only")), dao.getByMaterielId(4, 180731).map(_.internalRef))
    // Rows are keyed by the pair of type and id, so type 3 with the same id finds nothing.
    assertEquals(Seq(), dao.getByMaterielId(3, 180731))
    assertTrue(dao.getAll.exists(_.materielId == 180732))
    assertEquals(1, dao.deleteByMateriel(4, 180731))
    assertEquals(1, dao.deleteByMateriel(4, 180732))
    assertEquals(0, dao.deleteByMateriel(4, 180732))
  }
}
