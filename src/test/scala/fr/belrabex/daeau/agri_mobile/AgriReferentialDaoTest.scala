/*
 * Checks three reference-data DAOs against the database: irrigation modes seeded by plain SQL and
 * read through TypeIrrigationDao, accounting services written only through
 * ServiceDao.updateService, and tank types through AgriTankDao's create, read, update and delete.
 * Test rows use ids around 904000. Agri.cleaning deletes them after the test body, even when an
 * assertion fails.
 */
package fr.belrabex.daeau.agri_mobile

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.agri_mobile.Agri._
import fr.belrabex.daeau.agri_mobile.referencial.irrigations.itf.TypeIrrigationDao
import fr.belrabex.daeau.agri_mobile.referencial.service.{Service, ServiceDao}
import fr.belrabex.daeau.agri_mobile.referencial.tank.{AgriTankDao, AgriTanksType, AgriTanksTypeInput}
import org.junit.Assert._
import org.junit.Test

/** Irrigation types, accounting services and tank types. */
class AgriReferentialDaoTest {

  @Test def irrigationTypes(): Unit = cleaning(Seq(904001, 904002), "agri_usages_modes_irrigation" -> "id") {
    val dao = Start.instanceOf[TypeIrrigationDao]
    withConnection { implicit c =>
      // The rows are inserted with SQL, so this test exercises only the DAO's reads.
      Seq(904001, 904002).foreach(id => SQL"INSERT INTO agri_usages_modes_irrigation (id, libelle) VALUES ($id, ${s"mode $id"})".executeUpdate())
    }
    assertEquals(Some("mode 904002"), dao.get(904002).flatMap(_.name))
    // getAll returns the whole table, so only ids whose integer division by 1000 gives 904 are
    // kept (904001 / 1000 = 904), leaving just this test's rows.
    assertEquals(Set(904001L, 904002L), dao.getAll().map(_.id).filter(_ / 1000 == 904).toSet)
    assertEquals(None, dao.get(904099))
  }

  @Test def servicesNegativeIdCreatesNoneDeletes(): Unit = {
    val dao = Start.instanceOf[ServiceDao]
    val service = Service(None, Some("tech"), Some("P1"), Some("first"), None, None, None, None)
    // Writing a service under an id that has no row creates it, and the count is that one insert.
    assertEquals(1, dao.updateService(904010, Some(service), "tester"))
    // a negative id takes the next id after the highest one
    assertEquals(1, dao.updateService(-1, Some(service.copy(designation = Some("second"))), "tester"))
    // The id given to the negative-id service is only known after the write, so the row is found
    // by its designation and added to the ids that cleaning removes.
    val created = dao.getAllServicesWC().filter(_.designation.contains("second")).flatMap(_.idService)
    cleaning(created :+ 904010L, "agri_compta_services" -> "idservice") {
      assertTrue(created.forall(_ > 904010))
      // Writing to an existing id replaces the row; the count is still 1, and the login read back
      // is the new one.
      assertEquals(1, dao.updateService(904010, Some(service.copy(productCode = Some("P2"))), "updater"))
      assertEquals(Seq((Some("P2"), Some("updater"))), dao.getService(904010).map(s => (s.productCode, s.updateLogin)))
      // None only deletes: the result counts the inserts, so 0
      assertEquals(0, dao.updateService(904010, None, "tester"))
      assertEquals(Nil, dao.getService(904010))
    }
  }

  @Test def tankTypes(): Unit = {
    val dao = Start.instanceOf[AgriTankDao]
    // createAgriTanksType returns the new id, and two consecutive calls must return consecutive
    // ids, as the next assertion requires.
    val ids = Seq("small", "large").map(name => dao.createAgriTanksType(AgriTanksTypeInput(Some(name), Some(true), Some(80.0), None, None), "tester"))
    cleaning(ids.map(_.toLong), "agri_retenues_types" -> "id") {
      assertEquals(ids.head + 1, ids(1))
      // The update date and login are set by the write, so they are cleared before the record is
      // compared with the input values.
      assertEquals(Some(AgriTanksType(ids.head, Some("small"), Some(true), Some(80.0), None, None)), dao.getAgriTanksType(ids.head).map(_.copy(updateDate = None, updateLogin = None)))
      assertEquals(1, dao.updateAgriTanksType(ids(1), AgriTanksType(ids(1), Some("huge"), Some(false), None, None, None), "updater"))
      assertEquals(Some((Some("huge"), Some("updater"))), dao.getAgriTanksType(ids(1)).map(t => (t.name, t.updateLogin)))
      assertEquals(Set("small", "huge"), dao.getAllAgriTanksTypes().filter(t => ids.contains(t.id)).flatMap(_.name).toSet)
      // Updating an id that has no row writes nothing and returns 0, so, unlike updateService, it
      // never creates.
      assertEquals(0, dao.updateAgriTanksType(904099, AgriTanksType(904099, None, None, None, None, None), "updater"))
      assertEquals(1, dao.deleteAgriTanksType(ids.head))
      assertEquals(None, dao.getAgriTanksType(ids.head))
    }
  }
}
