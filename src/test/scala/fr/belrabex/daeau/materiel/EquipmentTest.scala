/*
 * Exercises the equipment DAOs: equipments with their sensors and various materiels, duplication,
 * situations and the per-site-type assignment views, and equipment types with their associated
 * materiel types. withStock inserts an 'En stock' status 1807 in mat_types stamped with login
 * tester1807 and deletes by that login afterwards. Duplicated equipments are expected to get that
 * status as their situation, and the situation test passes it to fillEmptySituation. The situation
 * test removes its user-station row and both equipments in finally.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input._
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentType
import fr.belrabex.daeau.materiel.itf.equipment.assignment._
import fr.belrabex.daeau.materiel.itf.equipment.{EquipmentSituationDao, EquipmentTypeDao, MaterielEquipmentDao}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class EquipmentTest {
  private val db = Start.instanceOf[Database]
  private val equipments = Start.instanceOf[MaterielEquipmentDao]
  private val situations = Start.instanceOf[EquipmentSituationDao]
  /**
   * 1 March 2021 at midnight.
   */
  private val day = new DateTime(2021, 3, 1, 0, 0)

  /**
   * The second field 180761 is what getEquipmentsWithType and the second argument of
   * getBySerialNumber match against; code becomes the reference.
   */
  private def equipment(serial: String, code: String = "E1807") = EquipmentInput(None, Some(180761), Some(false), Some(true),
    None, None, Some(true), Some("c"), Some(day), None, None, Some(18076), Some(serial), Some(18077), None, None, None, None,
    Some(code), None, None, None)
  private val sensor = SensorInput(None, Some("0-10"), None, Some(1), None, None, None, Some("SENS1807"), None, None, None,
    None, None, None, None, None, None, None, None, None, None, None, None, None, None)
  private def various(serial: String) = VariousMaterielInput(None, None, None, Some(1), None, None, None, Some(serial), None,
    None, None, None, None, None, None, None, None, None, None, None, None, None)
  /**
   * Only the sensor and various-materiel lists are filled; the other materiel lists stay empty.
   */
  private def withMateriels(e: EquipmentInput, sensors: Seq[SensorInput], variousMateriels: Seq[VariousMaterielInput]) =
    EquipmentWithMaterielsInput(e, Seq(), sensors, Seq(), Seq(), Seq(), variousMateriels, None)
  private def withStock(test: => Unit): Unit = {
    db.withConnection { implicit c =>
      SQL"INSERT INTO mat_types (champ, type, libelle, loginmaj) VALUES ('MAT_SITUATIONS.CODEETAT', 1807, 'En stock', 'tester1807')".executeUpdate()
    }
    try test finally db.withConnection { implicit c => SQL"DELETE FROM mat_types WHERE loginmaj = 'tester1807'".executeUpdate() }
  }

  @Test def equipmentsWithTheirMateriels(): Unit = withStock {
    // The login given to create is read back as updateLogin.
    val (id, created) = equipments.create(withMateriels(equipment("EQ1807A"), Seq(sensor), Seq(various("V1807A"))), Some("tester"), Some(day))
    val (other, _) = equipments.create(withMateriels(equipment("EQ1807B"), Seq(), Seq()), None, None)
    assertEquals(1, created)
    val read = equipments.getWithMateriels(id).get
    assertEquals((Some("EQ1807A"), Some("tester"), Some("E1807")), (read.equipment.serialNumber, read.equipment.updateLogin, read.equipment.reference))
    assertEquals((Seq(Some("SENS1807")), Seq(Some("V1807A"))), (read.sensor.map(_.serialNumber), read.variousMateriel.map(_.serialNumber)))
    assertEquals(Some(other), equipments.getBySerialNumber("EQ1807B").map(_.equipmentId))
    assertEquals(None, equipments.getBySerialNumber("EQ1807B", 180762))
    assertEquals(Set(id, other), equipments.getEquipmentsWithType(180761).map(_.equipmentId).toSet)
    assertTrue(equipments.getAll().exists(_.equipmentId == other))
    assertEquals(None, equipments.get(-1807))

    // The update replaces the materiels: the sensor list becomes empty and two new various
    // materiels are attached.
    assertEquals(1, equipments.update(read, withMateriels(equipment("EQ1807C"), Seq(), Seq(various("V1807B"), various("V1807C"))), id, Some("u"), None))
    val updated = equipments.getWithMateriels(id).get
    assertEquals((Some("EQ1807C"), Seq(), Seq(Some("V1807B"), Some("V1807C"))),
      (updated.equipment.serialNumber, updated.sensor, updated.variousMateriel.map(_.serialNumber).sortBy(_.toString)))
    // Integer division: the test accepts 2 or 3 deleted rows.
    assertEquals(1, equipments.deleteEquipmentDetailsByType(id, "variousMateriel") / 2)
    assertEquals(1, equipments.insertEquipmentDetail(EquipmentMaterielDetailInput(id, "variousMateriel", updated.variousMateriel.head.id, None)))

    // Two copies and a count of 4; copies lose every serial number and get a situation with status
    // 1807.
    val (copies, count) = equipments.duplicateEquipment(updated, 2, Some("dup"), None)
    assertEquals((2, 4), (copies.size, count))
    val copy = equipments.getWithMateriels(copies.head).get
    assertEquals((None, Seq(None, None)), (copy.equipment.serialNumber, copy.variousMateriel.map(_.serialNumber)))
    assertEquals(Seq(Some(1807)), situations.getSituations(copies.head).map(_.statusCode))

    val variousIds = copy.variousMateriel.map(_.id)
    // Deleting the copy also removes its various materiels from mat_divers.
    assertEquals(2, equipments.delete(copies.head))
    assertEquals(None, equipments.getWithMateriels(copies.head))
    db.withConnection { implicit c =>
      assertEquals(0, SQL"SELECT count(*) FROM mat_divers WHERE id IN ($variousIds)".as(SqlParser.scalar[Int].single))
    }
    (copies.tail :+ other :+ id).foreach(equipments.delete)
  }

  @Test def situationsOfEquipments(): Unit = withStock {
    val (id, _) = equipments.create(withMateriels(equipment("EQ1807D", "E1807D"), Seq(), Seq()), None, None)
    val (other, _) = equipments.create(withMateriels(equipment("EQ1807E").copy(administrator = Some(18078)), Seq(), Seq()), None, None)
    // Every placement is at site 180791 with event 18079.
    def placed(equipmentId: Int, status: Int, start: DateTime, end: Option[DateTime] = None, siteType: Int = 1) =
      EquipmentSituationInput(Some(180791), Some(siteType), None, equipmentId, Some(status), None, Some(start), end, None, Some(18079), None, None)
    try {
      val (first, one) = situations.create(placed(id, 1, day))
      assertEquals(1, one)
      // An identical situation returns the existing id with count 0.
      assertEquals((first, 0), situations.create(placed(id, 1, day)))
      val (second, _) = situations.create(placed(id, 3, day.plusMonths(1)))
      // The second situation closes the first at its start date, one month later.
      assertEquals(Some(Some(day.plusMonths(1))), situations.getSituation(first).map(_.situationEndDate))
      assertEquals(Some(second), situations.getLastSituation(id).map(_.idEquipmentSituation))
      situations.update(situations.getSituation(second).get.copy(situationEndDate = Some(day.plusMonths(2))))
      val (third, _) = situations.create(placed(id, 1, day.plusMonths(3), siteType = 2))
      // Sorted by start: first (status 1, type 1), second (3, 1), a status-2 gap with no site type
      // from month 2 to 3, then third (1, type 2).
      assertEquals(Seq((1, Some(1)), (3, Some(1)), (2, None), (1, Some(2))),
        situations.getSituations(id).sortBy(_.situationDate.get.getMillis).map(s => (s.statusCode.get, s.siteType)))
      assertEquals(Seq(first), situations.getSituationsByEvent(18079, 1, 180791).map(_.idEquipmentSituation).filter(_ != second))
      assertEquals(Seq(third), situations.getLastSituation(180791, 2).map(_.idEquipmentSituation).filter(situations.getSituations(id).map(_.idEquipmentSituation).contains))
      assertEquals(Some(third), situations.getAllLastSituation().find(_.idEquipment == id).map(_.idEquipmentSituation))
      assertEquals(Seq(), situations.getAllMaintenance().filter(_.idEquipment == id))

      situations.create(placed(other, 1, day))
      db.withConnection { implicit c =>
        SQL"INSERT INTO utilisateurs_stations (login, typestation, identifiant) VALUES ('user1807e', 'PLUVIO', '180791')".executeUpdate()
      }
      // user1807e holds station 180791, so it sees both; "nobody" sees only the equipment with
      // administrator 18078.
      assertEquals(Seq(id, other), situations.getAllAuthorizeLastSituation(18078, "user1807e").map(_.idEquipment).filter(Set(id, other)).sorted)
      assertEquals(Seq(other), situations.getAllAuthorizeLastSituation(18078, "nobody").map(_.idEquipment).filter(Set(id, other)))
      assertEquals(Seq(id, other), equipments.getAllAuthorize(18078, "user1807e").map(_.equipmentId).filter(Set(id, other)).sorted)
      assertEquals(Seq(id, other), equipments.getAllByEvent(180791, day.plusDays(1)).map(_.equipment.equipmentId).filter(Set(id, other)).sorted)
      // Two months in, the equipment's status-1 placement at the site has ended, so only the other
      // one remains.
      assertEquals(Seq(other), equipments.getAllByEvent(180791, day.plusMonths(2)).map(_.equipment.equipmentId).filter(Set(id, other)))

      val piezo = Start.instanceOf[EquipmentPiezometerAssignmentDao]
      val pluvio = Start.instanceOf[EquipmentPluviometerAssignmentDao]
      assertEquals(Seq(third), pluvio.getPluviometerAssignements(180791).map(_.idEquipmentSituation))
      assertEquals(Some(third), pluvio.getPluviometerAssignement(id, 180791).map(_.idEquipmentSituation))
      assertEquals(Some(other), piezo.get(other).map(_.idEquipment))
      // The piezometer view (type 1) gives the first situation; the pluviometer view (type 2)
      // gives the third.
      assertEquals(Some(first), piezo.getPiezometerAssignement(id, 180791).map(_.idEquipmentSituation))
      assertEquals(None, piezo.getPiezometerAssignement(id, 180792))
      assertTrue(piezo.getPiezometerAssignements(180791).exists(_.idEquipment == other) && piezo.getAll.exists(_.idEquipment == other))
      assertTrue(pluvio.getAll.exists(_.idEquipmentSituation == third))
      situations.create(placed(other, 1, day.plusMonths(1), siteType = 3))
      situations.create(placed(other, 1, day.plusMonths(2), siteType = 4))
      situations.create(placed(other, 1, day.plusMonths(3), siteType = 7))
      val quality = Start.instanceOf[EquipmentQualitometerAssignmentDao]
      val hydro = Start.instanceOf[EquipmentHydrometryAssignmentDao]
      val installation = Start.instanceOf[EquipmentInstallationAssignmentDao]
      // Each type-specific get returns the situation of its own site type, though the equipment
      // was moved on later.
      assertEquals(Seq(Some(3), Some(4), Some(7)), Seq(quality.get(other), hydro.get(other), installation.get(other)).map(_.flatMap(_.siteType)))
      assertEquals(Seq(true, true, true), Seq(quality.getQualitometerAssignement(other, 180791), hydro.getHydrometryAssignement(other, 180791),
        installation.getInstallationAssignement(other, 180791)).map(_.isDefined))
      assertEquals(Seq(1, 1, 1), Seq(quality.getQualitometerAssignements(180791), hydro.getHydrometryAssignements(180791),
        installation.getInstallationAssignements(180791)).map(_.count(_.idEquipment == other)))
      assertEquals(Seq(true, true, true), Seq(quality.getAll, hydro.getAll, installation.getAll).map(_.exists(_.idEquipment == other)))

      // Found by reference and serial when the window overlaps or is open; not found when the
      // window ends before day or the serial differs.
      assertEquals(Some(id), situations.checkNoImmo("E1807D", "EQ1807D", Some(day.plusMonths(1)), Some(day.plusMonths(5))))
      assertEquals(Some(id), situations.checkNoImmo("E1807D", "EQ1807D", None, None))
      assertEquals(None, situations.checkNoImmo("E1807D", "EQ1807D", None, Some(day.minusDays(1))))
      assertEquals(None, situations.checkNoImmo("E1807D", "EQ1807X", None, None))

      assertEquals(1, situations.delete(third))
      // After deleting the third situation, the last one is open again.
      assertEquals(None, situations.getLastSituation(id).flatMap(_.situationEndDate))
      assertEquals(0, situations.delete(third))
      situations.update(situations.getLastSituation(id).get.copy(situationEndDate = Some(day.plusMonths(4))))
      // The stock situation starts at the last end date, month 4, and stays open.
      assertEquals(1, situations.fillEmptySituation(id, 1807))
      val filled = situations.getSituations(id).filter(_.statusCode.contains(1807))
      assertEquals(Seq((Some(day.plusMonths(4)), None)), filled.map(s => (s.situationDate, s.situationEndDate)))
    } finally {
      db.withConnection { implicit c => SQL"DELETE FROM utilisateurs_stations WHERE login = 'user1807e'".executeUpdate() }
      equipments.delete(id)
      equipments.delete(other)
    }
  }

  @Test def equipmentTypesAndTheirMaterielTypes(): Unit = {
    val types = Start.instanceOf[EquipmentTypeDao]
    val t = EquipmentType(None, Some("eqtype1807"), Some(18079), None, None, None, None, None, Some(11), Some(true), None,
      None, None, None, None, None, Some(12), None, None, None, None, None, None)
    val (first, created) = types.createEquipmentType(t, "tester")
    assertEquals(1, created)
    val input = EquipmentTypeInput(Some("eqtype1807b"), None, None, None, None, None, None, None, None, None, None, None,
      None, None, None, Seq(21, 22), Seq(23), Seq(), Seq(), Seq(24), Seq())
    val (second, total) = types.createWithAssociatedType(input, "tester")
    // 5 is the type plus four associated types: central 21 and 22, sensor 23, sim 24.
    assertEquals((first + 1, 5), (second, total))
    val read = types.getEquipmentTypeWithAssociatedTypes(first).get
    // On createEquipmentType the values 11 and 12 come back as the central and various-materiel
    // types.
    assertEquals((Seq(11), Seq(12), Seq()), (read.centralType, read.variousMaterielType, read.sensorType))
    assertEquals(Some((Seq(21, 22), Seq(23), Seq(24))), types.getEquipmentTypesWithAssociatedTypes().find(_.materielType.contains(second))
      .map(o => (o.centralType.sorted, o.sensorType, o.simType)))
    assertEquals(None, types.getEquipmentTypeWithAssociatedTypes(-1807))
    assertEquals(Set(first, second), types.getEquipmentTypes().flatMap(_.materielType).filter(Set(first, second)).toSet)
    assertEquals(Some(first), types.findByName("eqtype1807", Some(18079)))
    assertEquals(Some(second), types.findByName("eqtype1807b", None))
    // "eqtype1807" has 18079, so None does not find it.
    assertEquals(None, types.findByName("eqtype1807", None))
    assertEquals(2, types.updateWithAssociatedType(second, input.copy(centralType = Seq(25), sensorType = Seq(), simType = Seq()), "tester"))
    assertEquals(Some(Seq(25)), types.getEquipmentTypeWithAssociatedTypes(second).map(_.centralType))
    assertEquals(1, types.updateEquipmentType(types.getEquipmentType(first).get.copy(name = Some("renamed"), updateLogin = Some("u")), "u"))
    assertEquals(Some(Some("renamed")), types.getEquipmentType(first).map(_.name))
    assertEquals(1, types.closeType(first, "closer"))
    // A closed type is no longer found by name.
    assertEquals(None, types.findByName("renamed", Some(18079)))
    assertEquals(1, types.deleteEquipmentType(first))
    assertEquals(1, types.deleteEquipmentType(second))
    assertEquals(None, types.getEquipmentType(second))
    assertEquals(Seq(), types.getEquipmentTypeWithAssociatedTypes(second).toSeq)
  }
}
