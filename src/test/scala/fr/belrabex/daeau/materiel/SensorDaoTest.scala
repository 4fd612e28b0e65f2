/*
 * Exercises the sensor DAOs against the database that Start supplies: sensor types, sensors,
 * sensor situations and the assignment DAOs for each site type. Each test creates its own rows
 * with serials, sites and ids built around 905, checks reads, updates and deletes, then removes
 * what it made. The delete count asserted at the end of each test shows how many rows go with a
 * sensor. The helpers d, input and sit fill fixed defaults so a test passes only the fields it
 * varies. Rows from other data in the shared database are kept out of the checks by intersecting
 * results with the test's own ids.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input.{SensorInput, SensorSituationInput}
import fr.belrabex.daeau.materiel.domain.model.sensor.{Sensor, SensorSituation, SensorType}
import fr.belrabex.daeau.materiel.itf.sensor._
import fr.belrabex.daeau.materiel.itf.sensor.assignment._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class SensorDaoTest {
  private val db = Start.instanceOf[Database]
  private val sensors = Start.instanceOf[MaterielSensorDao]
  private val situations = Start.instanceOf[SensorSituationDao]

  /**
   * Builds the first of a month at midnight, e.g. d(2020, 3) is 1 March 2020 00:00.
   */
  private def d(y: Int, m: Int) = new DateTime(y, m, 1, 0, 0)
  /**
   * The serial is also the reference ("REF-" + serial), 12.5 is the length read back later, and
   * 905002 is the value findBySerialNumber matches as its second argument.
   */
  private def input(serial: String, sensorType: Int, admin: Option[Int] = None) =
    SensorInput(None, Some("range"), None, Some(sensorType), Some(d(2020, 1)), None, None, Some(serial), Some(12.5), None, Some(905002),
      None, None, None, None, None, admin, Some("REF-" + serial), None, None, None, None, None, None, None)
  /**
   * status becomes the situation's status code, and 3.5 is the value read back as depthSensor.
   */
  private def sit(sensor: Int, site: Int, siteType: Int, status: Int, date: DateTime, event: Option[Int] = None) =
    SensorSituationInput(Some(site), Some(siteType), Some("site"), sensor, Some(status), None, Some(date), None, None, event, None, Some(3.5), None)

  @Test def sensorsAndTheirTypes(): Unit = {
    val types = Start.instanceOf[SensorTypeDao]
    val sensorType = SensorType(None, Some("ST-905"), Some(905002), None, None, None, None, None, Some("0-10m"), Some(20.0), None, None,
      None, None, None, None, Some(24), None)
    // The pattern (typeId, 1) throws a MatchError unless exactly one row was written, so a failed
    // insert stops the test here.
    val (typeId, 1) = types.createSensorType(sensorType, "tester")
    val (inEquipmentTypeId, 1) = types.createSensorType(sensorType.copy(name = Some("ST-905-eq")), "tester")
    assertEquals(Some(Some(20.0)), types.getSensorType(typeId).map(_.length))
    assertEquals(Some(typeId), types.findByName("ST-905", Some(905002)))
    // Some(1) does not match the 905002 the type was created with, so the name alone is not
    // enough; None at the next line skips that filter.
    assertEquals(None, types.findByName("ST-905", Some(1)))
    assertEquals(Some(typeId), types.findByName("ST-905", None))
    assertEquals(1, types.updateSensorType(sensorType.copy(materielType = Some(typeId), comment = Some("c")), "u"))
    // No type has id -905, so the update touches no row.
    assertEquals(0, types.updateSensorType(sensorType.copy(materielType = Some(-905)), "u"))
    assertEquals(1, types.closeType(typeId, "closer"))
    // closeType keeps the comment written by the update and records "closer" as the update login.
    assertEquals((Some("c"), Some("closer")), types.getSensorType(typeId).map(t => (t.comment, t.updateLogin)).get)
    db.withConnection { implicit c =>
      // Listing the second type as an equipment type keeps it in getAllSensorTypes but leaves it
      // out of getSensorTypes; the row is removed before the types are deleted.
      SQL"INSERT INTO mat_equipements_types_detail (idtype, typemateriel) VALUES ($inEquipmentTypeId, 'sensor')".executeUpdate()
      assertTrue(Set(typeId, inEquipmentTypeId).subsetOf(types.getAllSensorTypes().flatMap(_.materielType).toSet))
      assertEquals(Set(typeId), types.getSensorTypes().flatMap(_.materielType).toSet.intersect(Set(typeId, inEquipmentTypeId)))
      SQL"DELETE FROM mat_equipements_types_detail WHERE idtype = $inEquipmentTypeId and typemateriel = 'sensor'".executeUpdate()
    }

    // Only this sensor has admin 905, which is what the four-argument getAllSensors filters on.
    val (sensor, 1) = sensors.createSensor(input("SN-905-1", typeId, Some(905)))
    val (inEquipment, 1) = sensors.createSensor(input("SN-905-2", typeId))
    db.withConnection { implicit c =>
      SQL"INSERT INTO mat_equipements_detail (idmateriel, typemateriel) VALUES ($inEquipment, 'sensor')".executeUpdate()
    }
    assertEquals(Some((Some("SN-905-1"), Some(12.5), false)), sensors.getSensor(sensor).map(s => (s.serialNumber, s.length, s.isEquipment)))
    assertEquals(Some(true), sensors.getSensor(inEquipment).map(_.isEquipment))
    assertEquals(Some(inEquipment), sensors.findBySerialNumber("SN-905-2", Some(905002)))
    assertEquals(None, sensors.findBySerialNumber("SN-905-2", Some(1)))
    assertEquals(Some(sensor), sensors.findBySerialNumber("SN-905-1", None))
    // Both sensors have typeId, yet only the non-equipment one is returned.
    assertEquals(Seq(sensor), sensors.getSensorsWithType(typeId).map(_.id))
    val ours = Set(sensor, inEquipment)
    // true includes equipment sensors and false leaves them out, as the next line shows.
    assertEquals(ours, sensors.getAllSensors(true).map(_.id).toSet.intersect(ours))
    assertEquals(Set(sensor), sensors.getAllSensors(false).map(_.id).toSet.intersect(ours))
    assertEquals(Seq(sensor), sensors.getAllSensors(905, "nobody", true).map(_.id))
    assertEquals(Nil, sensors.getAllSensors(905, "nobody", false).map(_.id).filter(inEquipment == _))
    assertEquals(1, sensors.updateSensor(Sensor.toSensor(sensor, input("SN-905-1", typeId).copy(comment = Some("updated")))))
    assertEquals(0, sensors.updateSensor(Sensor.toSensor(-905, input("SN-905-1", typeId))))
    assertEquals(Some(Some("updated")), sensors.getSensor(sensor).map(_.comment))

    db.withConnection { implicit c =>
      SQL"DELETE FROM mat_equipements_detail WHERE idmateriel = $inEquipment and typemateriel = 'sensor'".executeUpdate()
    }
    // The equipment detail row was deleted first; each sensor delete then counts 1.
    assertEquals(2, sensors.deleteSensor(sensor) + sensors.deleteSensor(inEquipment))
    assertEquals(None, sensors.getSensor(sensor))
    assertEquals(2, types.deleteSensorType(typeId) + types.deleteSensorType(inEquipmentTypeId))
  }

  @Test def situationsCloseFillAndReopen(): Unit = {
    val (sensor, _) = sensors.createSensor(input("SN-905-3", -905, Some(905)))
    val (first, 1) = situations.create(sit(sensor, 905502, 1, 1, d(2020, 3)))
    // Same sensor, site, status and date: the existing id comes back with a count of 0 and no row
    // is added.
    assertEquals((first, 0), situations.create(sit(sensor, 905502, 1, 1, d(2020, 3))))
    // This May situation closes the first one on its own date, and it is the only one carrying
    // event 905.
    val (second, 1) = situations.create(sit(sensor, 905502, 1, 3, d(2020, 5), Some(905)))
    assertEquals(Some(d(2020, 5)), situations.getSensorSituation(first).get.situationEndDate)
    assertEquals(1, situations.update(situations.getSensorSituation(second).get.copy(situationEndDate = Some(d(2020, 6)))))
    // Because the second situation now ends in June, creating one in August fills June to August
    // with a status 2 situation.
    val (third, 1) = situations.create(sit(sensor, 905502, 1, 1, d(2020, 8)))
    val gap = situations.getSensorSituations(sensor).find(_.statusCode.contains(2)).get
    assertEquals((Some(d(2020, 6)), Some(d(2020, 8))), (gap.situationDate, gap.situationEndDate))
    assertEquals(Some(Some(3.5)), situations.getSensorSituation(third).map(_.depthSensor))
    assertEquals(Some(third), situations.getLastSensorSituation(sensor).map(_.idSensorSituation))
    assertEquals(Seq(third), situations.getLastSensorSituation(905502, 1).map(_.idSensorSituation))
    assertEquals(Seq(second), situations.getSituationsByEvent(905, 1, 905502).map(_.idSensorSituation))
    assertEquals(Seq(third), situations.getAllLastSituation().filter(_.idSensor == sensor).map(_.idSensorSituation))
    assertEquals(Seq(third), situations.getAllAuthorizeLastSituation(905, "nobody").map(_.idSensorSituation))
    // April falls in the first situation and September in the third, both status 1; on 1 May the
    // status 3 situation starts and the sensor is not returned.
    assertEquals(Seq(Seq(sensor), Nil, Seq(sensor)), Seq(d(2020, 4), d(2020, 5), d(2020, 9)).map(sensors.getAllSensorByEvent(905502, _).map(_.id)))
    // a status 3 situation in force today is a maintenance
    assertFalse(situations.getAllMaintenanceSensor().exists(_.idSensor == sensor))
    // Starting in January 2021, this situation closes the third one.
    val (maintenance, 1) = situations.create(sit(sensor, 905502, 1, 3, d(2021, 1)))
    assertEquals(Seq(maintenance), situations.getAllMaintenanceSensor().filter(_.idSensor == sensor).map(_.idSensorSituation))
    assertEquals(1, situations.delete(maintenance))
    // Deleting the latest situation reopens the one it had closed.
    assertEquals(None, situations.getSensorSituation(third).get.situationEndDate)
    assertEquals(0, situations.delete(maintenance))
    // 5 = the four remaining situations (first, second, the June gap, third) plus the sensor row.
    assertEquals(5, sensors.deleteSensor(sensor))
  }

  @Test def assignmentsBySiteType(): Unit = {
    val (assigned, _) = sensors.createSensor(input("SN-905-4", -905))
    val (stored, _) = sensors.createSensor(input("SN-905-5", -905))
    def check(siteType: Int, all: => Seq[SensorSituation], get: Int => Option[SensorSituation],
              bySite: Int => Seq[SensorSituation], one: (Int, Int) => Option[SensorSituation]): Unit = {
      // Each site type gets its own site code, e.g. type 7 uses 905607.
      val site = 905600 + siteType
      db.withConnection { implicit c =>
        situations.createWithConnection(sit(assigned, site, siteType, 1, d(2020, 2)))
        situations.createWithConnection(sit(stored, site, siteType, 3, d(2020, 2)))
      }
      assertEquals(Set(assigned, stored), all.filter(_.siteCode.contains(site)).map(_.idSensor).toSet)
      assertEquals(Some(site), get(stored).flatMap(_.siteCode))
      // Only the status 1 sensor is returned by site; the status 3 one is still listed by getAll
      // and get.
      assertEquals(Seq(assigned), bySite(site).map(_.idSensor))
      assertEquals(Some(site), one(assigned, site).flatMap(_.siteCode))
      assertEquals(None, one(stored, site))
    }
    val piezo = Start.instanceOf[SensorPiezometerAssignmentDao]
    check(1, piezo.getAll, piezo.get, piezo.getPiezometerAssignements, piezo.getPiezometerAssignement)
    val pluvio = Start.instanceOf[SensorPluviometerAssignmentDao]
    check(2, pluvio.getAll, pluvio.get, pluvio.getPluviometerAssignements, pluvio.getPluviometerAssignement)
    val quality = Start.instanceOf[SensorQualitometerAssignmentDao]
    check(3, quality.getAll, quality.get, quality.getQualitometerAssignements, quality.getQualitometerAssignement)
    val hydro = Start.instanceOf[SensorHydrometryAssignmentDao]
    check(4, hydro.getAll, hydro.get, hydro.getHydrometryAssignements, hydro.getHydrometryAssignement)
    val installation = Start.instanceOf[SensorInstallationAssignmentDao]
    check(7, installation.getAll, installation.get, installation.getInstallationAssignements, installation.getInstallationAssignement)
    // 12 = for each sensor, five situations (one per site type checked) plus the sensor row.
    assertEquals(12, sensors.deleteSensor(assigned) + sensors.deleteSensor(stored))
  }
}
