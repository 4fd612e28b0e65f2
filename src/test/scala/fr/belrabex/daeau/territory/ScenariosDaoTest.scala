/*
 * Tests the referential DAO, the scenario DAO and the DAOs behind a scenario's objectives,
 * objective references, rotation rules, culture rules and results. withReferentials seeds rows in
 * the agricultural referential tables, runs the test body and then deletes them. The scenario test
 * depends on that seed: rules 9 and 10 and their culture types decide which default rules and
 * cultures a scenario receives. The checkCulturesRegles and checkReglesRotations helpers take DAO
 * methods as functions, so the AB and eco variants run the same assertions on different scenario
 * ids.
 */
package fr.belrabex.daeau.territory

import java.sql.Connection

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.territory.scenario.anorms.ReferencialDao
import fr.belrabex.daeau.territory.scenario.itf._
import fr.belrabex.daeau.territory.scenario.model.{ResultValue, ScenarioObjectif, ScenarioObjectifRef}
import fr.belrabex.daeau.territory.scenario.model.input.{ScenarioInput, ScenarioObjectifInput, ScenarioRegleRotationInput}
import fr.belrabex.daeau.territory.scenario.model.referencial.CultureOutput
import fr.belrabex.daeau.territory.scenario.model.output.ScenarioRegleRotationOutput
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

class ScenariosDaoTest {
  /**
   * Borrows a connection from the injected Database for the block and returns the block's result.
   */
  private def withConnection[A](block: Connection => A): A = Start.instanceOf[Database].withConnection(block)

  /**
   * Builds an insert into table on the parameter names, binds the values by name and returns the
   * number of rows written.
   */
  private def insert(table: String, values: NamedParameter*)(implicit c: Connection): Int =
    AbstractDao.insert(table, values.map(_.name)).on(values: _*).executeUpdate()

  /** agricultural referentials, with rotation rules 9 (AB, heads of rotation) and 10 (eco, legumes) */
  private def withReferentials(block: => Unit): Unit = {
    // Rule 9 gets culture type 1 and rule 10 culture type 5; the scenario test relies on these
    // values.
    withConnection { implicit c =>
      insert("agri_technics", 'tid -> 914701, 'parent -> 1, 'libelle -> "technic")
      insert("agri_cultures", 'cid -> 914702, 'libelle -> "wheat", 'teterotation -> true)
      insert("agri_zones", 'zid -> 914703, 'libelle -> "zone")
      insert("agri_indicators", 'iid -> 914704, 'libelle -> "indicator")
      insert("agri_constraints_ab", 'id -> 9, 'min -> 1, 'max -> 2, 'ensemble -> true, 'culturetype -> 1)
      insert("agri_constraints_eco", 'id -> 10, 'min -> 0, 'max -> 1, 'ensemble -> false, 'culturetype -> 5)
    }
    // The finally removes the seeded rows even when an assertion in block throws.
    try block finally withConnection { implicit c =>
      SQL"delete from agri_technics where tid = ${914701}".executeUpdate()
      SQL"delete from agri_cultures where cid = ${914702}".executeUpdate()
      SQL"delete from agri_zones where zid = ${914703}".executeUpdate()
      SQL"delete from agri_indicators where iid = ${914704}".executeUpdate()
      SQL"delete from agri_constraints_ab where id = ${9}".executeUpdate()
      SQL"delete from agri_constraints_eco where id = ${10}".executeUpdate()
    }
  }

  @Test def referentials(): Unit = withReferentials {
    val dao = Start.instanceOf[ReferencialDao]
    // The libelle column comes back as name, as it does for indicators.
    assertEquals(Some("technic"), dao.getModeConduite(914701).name)
    assertTrue(dao.getAllModesConduites().exists(_.id == 914701))
    assertEquals(Some(true), dao.getCulture(914702).teteRotation)
    assertTrue(dao.getAllCultures().exists(_.id == 914702))
    assertTrue(dao.getAllZones().exists(_.id == 914703))
    assertEquals(Some("indicator"), dao.getIndicateur(914704).name)
    assertTrue(dao.getAllIndicateurs().exists(_.id == 914704))
    assertEquals(Seq(Some(1)), dao.getAllRotationsAB().filter(_.id == 9).map(_.cultureType))
    assertEquals(Seq(Some(5)), dao.getAllRotationsEco().filter(_.id == 10).map(_.cultureType))
    // An unknown culture or indicator id makes the getter throw rather than return None.
    assertTrue(Try(dao.getCulture(914799)).isFailure)
    assertTrue(Try(dao.getIndicateur(914799)).isFailure)
  }

  @Test def scenarios(): Unit = withReferentials {
    val dao = Start.instanceOf[ScenariosDao]
    // Culture 1 is a head of rotation and culture 2 a legume; insert uses these to fill the
    // default rules.
    val cultures = Seq(CultureOutput(1, teteRotation = Some(true), legumineuse = Some(false)), CultureOutput(2, legumineuse = Some(true)))
    val objectif = ScenarioObjectifInput(category = Some(1), objectifRef = Seq(ScenarioObjectifRef(0, 0, "culture", 1)))
    // insert yields the generated key as an Option, which is unwrapped and turned into an Int.
    val scid = dao.insert(ScenarioInput(mid = 914501, name = Some("first"), objectifs = Seq(objectif)), cultures).get.toInt
    val rule3 = ScenarioRegleRotationInput(0, Some(3), Some(0), Some(1), Some(true), Some(0), Some(Seq(2)))
    val other = dao.insert(ScenarioInput(mid = 914501, name = Some("second"), constraintsAB = Seq(rule3)), cultures).get.toInt
    // without rules given, the referential ones are taken, with the cultures that their type selects
    val read = dao.get(scid).get
    // Rule 9 has culture type 1, which selects culture 1, the head of rotation; rule 10 has type
    // 5, which selects culture 2, the legume.
    assertEquals(Seq((Some(9), Seq(1))), read.constraintsAB.map(r => (r.id, r.cultures)))
    assertEquals(Seq((Some(10), Seq(2))), read.constraintsEco.map(r => (r.id, r.cultures)))
    assertEquals(Seq(Seq(1)), read.objectifs.map(_.objectifRef.map(_.refid)))
    // The rule given for AB replaces the referential AB rule.
    assertEquals(Seq(Some(3)), dao.get(other).get.constraintsAB.map(_.id))
    assertEquals(Set(scid, other), dao.getByMatriceId(914501).map(_.id).toSet)
    assertEquals(Some(Some("second")), dao.getAll().find(_.id == other).map(_.name))
    // the update replaces the objectives and the cultures of the rules
    val rule9 = ScenarioRegleRotationInput(scid, Some(9), Some(1), Some(2), Some(false), Some(1), Some(Seq(2)))
    assertEquals(1, dao.update(ScenarioInput(Some(scid), 914501, Some("renamed"), constraintsAB = Seq(rule9))))
    val updated = dao.get(scid).get
    // The update carries no objectives, so the stored ones are removed.
    assertEquals((Some("renamed"), Nil), (updated.name, updated.objectifs))
    assertEquals(Seq((Some(false), Seq(2))), updated.constraintsAB.map(r => (r.ensemble, r.cultures)))
    // Eco rule 10 is kept, but its cultures are cleared because the update gives none.
    assertEquals(Seq(Nil), updated.constraintsEco.map(_.cultures))
    // Scenario 914599 does not exist, so zero rows are updated.
    assertEquals(0, dao.update(ScenarioInput(Some(914599), 914501)))
    assertEquals(None, dao.get(914599))
    // scenario, culture rule of rule 9, rules 9 and 10
    assertEquals(1 + 1 + 2, dao.delete(scid))
    assertEquals(None, dao.get(scid))
    // scenario, rules 3 and 10 and their culture rows
    assertEquals(1 + 2 + 2, dao.deleteByMatriceId(914501, dao.getByMatriceId(914501)))
    assertTrue(dao.getByMatriceId(914501).isEmpty)
  }

  @Test def objectifs(): Unit = withConnection { implicit c =>
    val dao = Start.instanceOf[ScenariosObjectifsDao]
    // The 0 id is replaced by a generated key, which is read back through the Option.
    val first = dao.insert(ScenarioObjectif(0, 914301, Some(1), Some(2), Some(1.5), description = Some("first"))).get.toInt
    val second = dao.insert(ScenarioObjectif(0, 914301, Some(3), actif = Some(true))).get.toInt
    assertEquals(first + 1, second)
    assertEquals(Some(Some("first")), dao.get(first).map(_.description))
    assertEquals(Set(first, second), dao.getByScenarioId(914301).map(_.id).toSet)
    assertEquals(2, dao.getAll().count(_.scid == 914301))
    assertEquals(1, dao.update(ScenarioObjectif(second, 914301, mode = Some(5), val_2 = Some(2.5))))
    // A wrong scenario id matches nothing, so update needs both id and scid to agree.
    assertEquals(0, dao.update(ScenarioObjectif(second, 914399, mode = Some(5))))
    assertEquals(Some(Some(5)), dao.get(second).map(_.mode))
    assertEquals(1, dao.delete(first))
    assertEquals(None, dao.get(first))
    // Only the second objective is left, so one row is deleted.
    assertEquals(1, dao.deleteByScenarioId(914301))
  }

  @Test def objectifsRefs(): Unit = withConnection { implicit c =>
    val dao = Start.instanceOf[ScenariosObjectifsRefDao]
    Seq(ScenarioObjectifRef(914302, 1, "culture", 10), ScenarioObjectifRef(914302, 1, "zone", 11),
      ScenarioObjectifRef(914302, 2, "culture", 12)).foreach(ref => assertEquals(1, dao.insert(ref)))
    // Objective 1 is filtered to this scenario because getByObjectifId is not limited to it.
    assertEquals(Set(10, 11), dao.getByObjectifId(1).filter(_.scid == 914302).map(_.refid).toSet)
    assertEquals(3, dao.getByScenarioId(914302).size)
    assertEquals(3, dao.getAll().count(_.scid == 914302))
    assertEquals(None, dao.get(-1))
    assertEquals(0, dao.delete(-1))
    // Only the reference of objective 2 is removed, which leaves two for the scenario.
    assertEquals(1, dao.deleteByObjectifId(2))
    assertEquals(2, dao.deleteByScenarioId(914302))
  }

  /** a culture is flagged once a rule: a row flagged by another rule is updated, one already flagged is left */
  private def checkCulturesRegles(scid: Int, insert: ScenarioRegleRotationInput => Int,
                                  insertById: (Int, ScenarioRegleRotationInput) => Int,
                                  getByScenarioId: ScenarioRegleRotationOutput => Seq[Int], deleteByScenarioId: Int => Int): Unit = {
    assertEquals(2, insert(ScenarioRegleRotationInput(scid, Some(1), cultures = Some(Seq(1, 2)))))
    // insertById takes the scenario id from its first argument, not from the input's 0; culture 2
    // already flagged by rule 1 still counts, so 2 + 2 rows are reported.
    assertEquals(2, insertById(scid, ScenarioRegleRotationInput(0, Some(3), cultures = Some(Seq(2, 3)))))
    assertEquals(0, insert(ScenarioRegleRotationInput(scid, Some(1), cultures = Some(Seq(1)))))
    // A rule without cultures writes nothing.
    assertEquals(0, insert(ScenarioRegleRotationInput(scid, Some(1))))
    assertEquals(Set(1, 2), getByScenarioId(ScenarioRegleRotationOutput(Some(scid), Some(1))).toSet)
    assertEquals(Set(2, 3), getByScenarioId(ScenarioRegleRotationOutput(Some(scid), Some(3))).toSet)
    // Four rows were reported but only three exist, one per culture 1, 2 and 3, because culture
    // 2's row was updated rather than added.
    assertEquals(3, deleteByScenarioId(scid))
  }

  @Test def culturesReglesAB(): Unit = withConnection { implicit c =>
    val dao = Start.instanceOf[ScenariosCulturesReglesABDao]
    // The DAO methods are passed as functions, so the same assertions run against the AB tables.
    checkCulturesRegles(914303, dao.insert, dao.insertById, dao.getByScenarioId, dao.deleteByScenarioId)
  }

  @Test def culturesReglesEco(): Unit = withConnection { implicit c =>
    val dao = Start.instanceOf[ScenariosCulturesReglesEcoDao]
    checkCulturesRegles(914304, dao.insert, dao.insertById, dao.getByScenarioId, dao.deleteByScenarioId)
  }

  /** insert then update of a rule (same id and scenario), with its cultures; delete by id and by scenario */
  private def checkReglesRotations(scid: Int, insert: (Int, ScenarioRegleRotationInput) => Int,
                                   get: Int => Option[ScenarioRegleRotationOutput], getAll: () => Seq[ScenarioRegleRotationOutput],
                                   getByScenarioId: Int => Seq[fr.belrabex.daeau.territory.scenario.model.ScenarioRegleRotation],
                                   delete: Int => Int, deleteByScenarioId: Int => Int): Unit = {
    val rule = ScenarioRegleRotationInput(scid, Some(7), Some(1), Some(3), Some(true), Some(0), Some(Seq(4, 5)))
    // The count is the number of culture rows written: two for cultures 4 and 5.
    assertEquals(2, insert(scid, rule))
    assertEquals(1, insert(scid, rule.copy(max = Some(4), cultures = Some(Seq(6)))))
    // A new rule with no cultures reports zero.
    assertEquals(0, insert(scid, ScenarioRegleRotationInput(scid, Some(8), Some(0), Some(1), Some(false), Some(1))))
    assertEquals(Seq(Some(4)), getByScenarioId(scid).filter(_.id.contains(7)).map(_.max))
    assertEquals(Set(4, 5, 6), getByScenarioId(scid).flatMap(_.cultures).toSet)
    assertTrue(get(8).isDefined)
    assertEquals(2, getAll().count(_.scid.contains(scid)))
    // A rule holding only its id, with min, max and the other fields empty, makes insert throw.
    assertTrue(scala.util.Try(insert(scid, ScenarioRegleRotationInput(scid, Some(9)))).isFailure)
    assertEquals(1, delete(8))
    // Only rule 7 remains after rule 8 is deleted.
    assertEquals(1, deleteByScenarioId(scid))
  }

  @Test def reglesRotationsAB(): Unit = withConnection { implicit c =>
    val dao = Start.instanceOf[ScenariosReglesRotationsABDao]
    checkReglesRotations(914305, dao.insert, dao.get, () => dao.getAll(), dao.getByScenarioId, dao.delete, dao.deleteByScenarioId)
    // The check leaves culture rows for the scenario, so they are removed here with the
    // culture-rule DAO.
    Start.instanceOf[ScenariosCulturesReglesABDao].deleteByScenarioId(914305)
  }

  @Test def reglesRotationsEco(): Unit = withConnection { implicit c =>
    val dao = Start.instanceOf[ScenariosReglesRotationsEcoDao]
    checkReglesRotations(914306, dao.insert, dao.get, () => dao.getAll(), dao.getByScenarioId, dao.delete, dao.deleteByScenarioId)
    Start.instanceOf[ScenariosCulturesReglesEcoDao].deleteByScenarioId(914306)
  }

  @Test def results(): Unit = {
    val dao = Start.instanceOf[ScenariosResultDao]
    // The count equals the number of values written; their fifth field is read back as surface.
    assertEquals(2, dao.insert(914307, Seq(ResultValue(1, 2, 3, 0, 10.0), ResultValue(1, 4, 3, 1, 2.5))))
    assertEquals(Set(10.0, 2.5), dao.get(914307).map(_.surface).toSet)
    assertEquals(2, dao.delete(914307))
    // After the first delete nothing remains for scenario 914307.
    assertEquals(0, dao.delete(914307))
  }
}
