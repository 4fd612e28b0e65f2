/*
 * Checks the matrix DAOs: indicators, indicator values and matrices, with the expectation that
 * deleting a matrix also removes its indicators, values and scenarios. Each test uses its own
 * matrix or territory ids, counts only its own rows in getAll and removes what it inserted by its
 * final assertions.
 */
package fr.belrabex.daeau.territory

import fr.belrabex.Start
import fr.belrabex.daeau.territory.matrix.itf.{MatricesDao, MatricesIndicateursDao, MatricesIndicateursValuesDao}
import fr.belrabex.daeau.territory.matrix.model.{Matrices, MatricesIndicateurs, MatricesIndicateursValues}
import fr.belrabex.daeau.territory.scenario.itf.ScenariosDao
import fr.belrabex.daeau.territory.scenario.model.input.{ScenarioInput, ScenarioRegleRotationInput}
import org.junit.Assert._
import org.junit.Test

class MatricesDaoTest {

  @Test def indicateurs(): Unit = {
    val dao = Start.instanceOf[MatricesIndicateursDao]
    assertEquals(1, dao.insert(MatricesIndicateurs(914201, 1, Some("tester"))))
    assertEquals(1, dao.insert(MatricesIndicateurs(914201, 2)))
    assertEquals(Set(1, 2), dao.get(914201).map(_.iid).toSet)
    assertEquals(2, dao.getAll().count(_.mid == 914201))
    assertEquals(1, dao.delete(MatricesIndicateurs(914201, 1)))
    assertEquals(0, dao.delete(MatricesIndicateurs(914201, 1)))
    // Only indicator 2 is still stored, so deleteById removes one row.
    assertEquals(1, dao.deleteById(914201))
    assertTrue(dao.get(914201).isEmpty)
  }

  @Test def indicateursValuesInsertOnlyTheDefinedValues(): Unit = {
    val dao = Start.instanceOf[MatricesIndicateursValuesDao]
    val values = Seq(MatricesIndicateursValues(914202, 1, 1, 1, 1, Some(1.5)), MatricesIndicateursValues(914202, 1, 1, 2, 1, Some(2.5)),
      MatricesIndicateursValues(914202, 2, 1, 1, 1, None))
    // Of the three values, the one with None is not written, so two rows are counted.
    assertEquals(2, dao.insertAll(values))
    assertEquals(Set(Some(1.5), Some(2.5)), dao.getByMatriceId(914202).map(_.value).toSet)
    assertEquals(2, dao.getAll().count(_.mid == 914202))
    assertEquals(1, dao.delete(values.head))
    // The None value was never stored, so deleting it matches nothing.
    assertEquals(0, dao.delete(values(2)))
    assertEquals(1, dao.deleteByMatriceId(914202))
    assertTrue(dao.getByMatriceId(914202).isEmpty)
  }

  @Test def matricesGoWithTheirIndicatorsValuesAndScenarios(): Unit = {
    val dao = Start.instanceOf[MatricesDao]
    val (indicateurs, values) = (Start.instanceOf[MatricesIndicateursDao], Start.instanceOf[MatricesIndicateursValuesDao])
    val scenarios = Start.instanceOf[ScenariosDao]
    // insert returns the generated mid; the 0 passed is not kept.
    val first = dao.insert(Matrices(914601, 0, Some("first"), favoris = Some(true)))
    val second = dao.insert(Matrices(914601, 0, Some("second")))
    // The two ids are expected to be consecutive, so no other matrix may be inserted in between.
    assertEquals(first + 1, second)
    assertEquals(Some(Some(true)), dao.get(first).map(_.favoris))
    assertEquals(Seq(first, second), dao.getByTerritoryId(914601).map(_.mid).sorted)
    assertEquals(Some(Some("second")), dao.getAll().find(_.mid == second).map(_.name))
    assertEquals(1, dao.update(Matrices(914601, second, Some("renamed"))))
    // Matrix 914699 does not exist, so zero rows are updated.
    assertEquals(0, dao.update(Matrices(914601, 914699, Some("none"))))
    assertEquals(Some(Some("renamed")), dao.get(second).map(_.name))
    indicateurs.insert(MatricesIndicateurs(first, 1))
    values.insertAll(Seq(MatricesIndicateursValues(first, 1, 1, 1, 1, Some(1.0))))
    val rule = ScenarioRegleRotationInput(0, Some(1), Some(0), Some(1), Some(true), Some(0), Some(Nil))
    // One rule is used for both the AB and the eco constraints of a scenario tied to the first
    // matrix.
    scenarios.insert(ScenarioInput(mid = first, constraintsAB = Seq(rule), constraintsEco = Seq(rule)), Nil)
    // Only the matrix row is counted, yet the next line expects its indicators, values and
    // scenarios to be gone as well.
    assertEquals(1, dao.delete(first))
    assertEquals((None, Nil, Nil, Nil), (dao.get(first), indicateurs.get(first), values.getByMatriceId(first), scenarios.getByMatriceId(first)))
    assertEquals(0, dao.delete(first))
    // Only the second matrix is still stored under territory 914601.
    assertEquals(1, dao.deleteByTerritoryId(914601))
    assertEquals(0, dao.deleteByTerritoryId(914601))
  }
}
