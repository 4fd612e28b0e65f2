package fr.belrabex.daeau.territory

import fr.belrabex.Start
import fr.belrabex.daeau.territory.matrix.itf.{MatricesIndicateursDao, MatricesIndicateursValuesDao}
import fr.belrabex.daeau.territory.matrix.model.{MatricesIndicateurs, MatricesIndicateursValues}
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
    assertEquals(1, dao.deleteById(914201))
    assertTrue(dao.get(914201).isEmpty)
  }

  @Test def indicateursValuesInsertOnlyTheDefinedValues(): Unit = {
    val dao = Start.instanceOf[MatricesIndicateursValuesDao]
    val values = Seq(MatricesIndicateursValues(914202, 1, 1, 1, 1, Some(1.5)), MatricesIndicateursValues(914202, 1, 1, 2, 1, Some(2.5)),
      MatricesIndicateursValues(914202, 2, 1, 1, 1, None))
    assertEquals(2, dao.insertAll(values))
    assertEquals(Set(Some(1.5), Some(2.5)), dao.getByMatriceId(914202).map(_.value).toSet)
    assertEquals(2, dao.getAll().count(_.mid == 914202))
    assertEquals(1, dao.delete(values.head))
    assertEquals(0, dao.delete(values(2)))
    assertEquals(1, dao.deleteByMatriceId(914202))
    assertTrue(dao.getByMatriceId(914202).isEmpty)
  }
}
