/*
 * Tests the power supply DAOs: types, power supplies, their situations and the per-site-type
 * assignment views. The situation test relies on side effects of create and delete. A new
 * situation closes the previous one at its own date. A gap between a closed situation and a later
 * one is filled with a status-2 situation. Deleting the newest situation reopens the one before.
 * deletePowerSupply also removes the supply's situations, which the summed delete counts show.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input.{PowerSupplyInput, PowerSupplySituationInput}
import fr.belrabex.daeau.materiel.domain.model.powerSupply.{PowerSupply, PowerSupplySituation, PowerSupplyType}
import fr.belrabex.daeau.materiel.itf.powerSupply._
import fr.belrabex.daeau.materiel.itf.powerSupply.assignment._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class PowerSupplyDaoTest {
  private val db = Start.instanceOf[Database]
  private val powerSupplies = Start.instanceOf[MaterielPowerSupplyDao]
  private val situations = Start.instanceOf[PowerSupplySituationDao]

  /**
   * First day of the month at midnight, so dates compare equal when rebuilt.
   */
  private def d(y: Int, m: Int) = new DateTime(y, m, 1, 0, 0)
  /**
   * Every input uses provider 905003; admin sets the administrator code that the authorized
   * queries filter on.
   */
  private def input(serial: String, powerSupplyType: Int, admin: Option[Int] = None) =
    PowerSupplyInput(None, Some("REF-" + serial), None, Some(powerSupplyType), Some(d(2020, 1)), None, None, Some(905003), Some(36.0),
      Some(12.0), Some(serial), None, None, None, None, admin, None, None)
  /**
   * Status 1 places the supply on the site, and status 3 is the other status these tests use; the
   * event and renewal date are optional.
   */
  private def sit(powerSupply: Int, site: Int, siteType: Int, status: Int, date: DateTime, event: Option[Int] = None,
                  renewal: Option[DateTime] = None) =
    PowerSupplySituationInput(Some(site), Some(siteType), Some("site"), powerSupply, Some(status), None, Some(date), None, renewal,
      None, event, None, None)

  @Test def powerSuppliesAndTheirTypes(): Unit = {
    val types = Start.instanceOf[PowerSupplyTypeDao]
    val powerSupplyType = PowerSupplyType(None, Some("PT-905"), Some(905003), None, None, None, None, None, Some(36.0), Some(12.0), None,
      Some(24), Some(true), None)
    // The pattern (typeId, 1) throws a MatchError if the row count is not 1.
    val (typeId, 1) = types.createPowerSupplyType(powerSupplyType, "tester")
    // A type can also be created from a name alone.
    val (lightTypeId, 1) = types.createPowerSupplyType("PT-905-light", "tester")
    assertEquals(Some((Some(true), Some("tester"))), types.getPowerSupplyType(typeId).map(t => (t.isNotReplaceable, t.updateLogin)))
    assertEquals(Some(Some("tester")), types.getPowerSupplyType(lightTypeId).map(_.updateLogin))
    assertTrue(types.existByName("PT-905-light"))
    assertFalse(types.existByName("PT-905-unknown"))
    assertEquals(Some(typeId), types.findByName("PT-905", 1L))
    // The type's id travels in materielType, so -905 at the next line matches no row and updates
    // 0.
    assertEquals(1, types.updatePowerSupplyType(powerSupplyType.copy(materielType = Some(typeId), isNotReplaceable = Some(false)), "u"))
    assertEquals(0, types.updatePowerSupplyType(powerSupplyType.copy(materielType = Some(-905)), "u"))
    assertEquals(Some(Some(false)), types.getPowerSupplyType(typeId).map(_.isNotReplaceable))
    assertEquals(1, types.closeType(lightTypeId, "closer"))
    assertTrue(types.getPowerSupplyType(lightTypeId).get.endDate.isDefined)
    db.withConnection { implicit c =>
      // The light type is both closed and listed in this detail table as powerSupply.
      // getPowerSupplyTypes leaves it out, while getAllPowerSupplyTypes keeps it.
      SQL"INSERT INTO mat_equipements_types_detail (idtype, typemateriel) VALUES ($lightTypeId, 'powerSupply')".executeUpdate()
      assertTrue(Set(typeId, lightTypeId).subsetOf(types.getAllPowerSupplyTypes().flatMap(_.materielType).toSet))
      assertEquals(Set(typeId), types.getPowerSupplyTypes().flatMap(_.materielType).toSet.intersect(Set(typeId, lightTypeId)))
      SQL"DELETE FROM mat_equipements_types_detail WHERE idtype = $lightTypeId and typemateriel = 'powerSupply'".executeUpdate()
    }

    val (powerSupply, 1) = powerSupplies.createPowerSupply(input("SN-905-1", typeId, Some(905)))
    val (inEquipment, 1) = powerSupplies.createPowerSupply(input("SN-905-2", typeId))
    db.withConnection { implicit c =>
      // These two rows mark the second supply as part of an equipment, which the isEquipment flag
      // and the listing with false both reflect.
      SQL"INSERT INTO mat_equipements_detail (idmateriel, typemateriel) VALUES ($inEquipment, 'powerSupply')".executeUpdate()
      SQL"INSERT INTO mat_equipements (idalimentation) VALUES ($inEquipment)".executeUpdate()
    }
    assertEquals(Some((Some(36.0), Some(12.0), false)), powerSupplies.getPowerSupply(powerSupply).map(p => (p.lifeTime, p.voltage, p.isEquipment)))
    assertEquals(Some(true), powerSupplies.getPowerSupply(inEquipment).map(_.isEquipment))
    // With a provider, the serial matches only for that provider; with None, the provider is not
    // checked.
    assertEquals(Some(powerSupply), powerSupplies.findBySerialNumber("SN-905-1", Some(905003)))
    assertEquals(None, powerSupplies.findBySerialNumber("SN-905-1", Some(1)))
    assertEquals(Some(inEquipment), powerSupplies.findBySerialNumber("SN-905-2", None))
    assertEquals(Seq(powerSupply), powerSupplies.getPowerSuppliesWithTypes(typeId).map(_.id))
    val ours = Set(powerSupply, inEquipment)
    assertEquals(ours, powerSupplies.getAllPowerSupplies(true).map(_.id).toSet.intersect(ours))
    assertEquals(Set(powerSupply), powerSupplies.getAllPowerSupplies(false).map(_.id).toSet.intersect(ours))
    // Only the first supply carries administrator code 905, so it alone is returned for that code
    // with an unknown login.
    assertEquals(Seq(powerSupply), powerSupplies.getAllPowerSupplies(905, "nobody", false).map(_.id))
    assertEquals(1, powerSupplies.updatePowerSupply(PowerSupply.toPowerSupply(powerSupply, input("SN-905-1", typeId).copy(voltage = Some(24.0)))))
    assertEquals(0, powerSupplies.updatePowerSupply(PowerSupply.toPowerSupply(-905, input("SN-905-1", typeId))))
    assertEquals(Some(Some(24.0)), powerSupplies.getPowerSupply(powerSupply).map(_.voltage))

    db.withConnection { implicit c =>
      SQL"DELETE FROM mat_equipements_detail WHERE idmateriel = $inEquipment and typemateriel = 'powerSupply'".executeUpdate()
      SQL"DELETE FROM mat_equipements WHERE idalimentation = $inEquipment".executeUpdate()
    }
    // Each supply has no situation, so each delete removes one row.
    assertEquals(2, powerSupplies.deletePowerSupply(powerSupply) + powerSupplies.deletePowerSupply(inEquipment))
    assertEquals(None, powerSupplies.getPowerSupply(powerSupply))
    assertEquals(2, types.deletePowerSupplyType(typeId) + types.deletePowerSupplyType(lightTypeId))
  }

  @Test def situationsCloseFillAndReopen(): Unit = {
    // Type -905 belongs to no created type, and the situation tests do not need one.
    val (powerSupply, _) = powerSupplies.createPowerSupply(input("SN-905-3", -905, Some(905)))
    val (first, 1) = situations.create(sit(powerSupply, 905503, 1, 1, d(2020, 3)))
    // Creating the same situation again returns the existing id with count 0 and adds no row.
    assertEquals((first, 0), situations.create(sit(powerSupply, 905503, 1, 1, d(2020, 3))))
    val (second, 1) = situations.create(sit(powerSupply, 905503, 1, 3, d(2020, 5), Some(905)))
    // Creating the second situation closed the first at the second's date.
    assertEquals(Some(d(2020, 5)), situations.getPowerSupplySituation(first).get.situationEndDate)
    assertEquals(1, situations.update(situations.getPowerSupplySituation(second).get.copy(situationEndDate = Some(d(2020, 6)))))
    assertEquals(0, situations.update(situations.getPowerSupplySituation(second).get.copy(idPowerSupplySituation = -905)))
    // The second now ends in June and the third starts in August, so creating the third adds a
    // status-2 situation covering the gap.
    val (third, 1) = situations.create(sit(powerSupply, 905503, 1, 1, d(2020, 8), renewal = Some(d(2021, 1))))
    val gap = situations.getPowerSupplySituations(powerSupply).find(_.statusCode.contains(2)).get
    assertEquals((Some(d(2020, 6)), Some(d(2020, 8))), (gap.situationDate, gap.situationEndDate))
    assertEquals(Some(third), situations.getLastPowerSupplySituation(powerSupply).map(_.idPowerSupplySituation))
    assertEquals(None, situations.getLastPowerSupplySituation(-905))
    assertEquals(Seq(third), situations.getLastPowerSupplySituation(905503, 1).map(_.idPowerSupplySituation))
    assertEquals(Seq(second), situations.getSituationsByEvent(905, 1, 905503).map(_.idPowerSupplySituation))
    assertEquals(Seq(third), situations.getAllLastSituation().filter(_.idPowerSupply.contains(powerSupply)).map(_.idPowerSupplySituation))
    assertEquals(Seq(third), situations.getAllAuthorizeLastSituation(905, "nobody").map(_.idPowerSupplySituation))
    // April falls in the first status-1 situation, May starts the status-3 one, and September
    // falls in the third status-1 situation, so only May returns no supply.
    assertEquals(Seq(Seq(powerSupply), Nil, Seq(powerSupply)),
      Seq(d(2020, 4), d(2020, 5), d(2020, 9)).map(powerSupplies.getAllPowerSuppliesByEvent(905503, _).map(_.id)))
    assertFalse(situations.getAllMaintenancePowerSupply().exists(_.idPowerSupply.contains(powerSupply)))

    // a power supply in service is to replace once its expected renewal date is reached
    val (later, _) = powerSupplies.createPowerSupply(input("SN-905-4", -905))
    situations.create(sit(later, 905503, 1, 1, d(2020, 8), renewal = Some(d(2099, 1))))
    val ours = Set(powerSupply, later)
    assertEquals(Seq(Some(d(2021, 1))), situations.getPowerSupplyToReplace().filter(_.idPowerSupply.exists(ours)).map(_.expectedRenewalDate))
    // The new status-3 situation becomes the last one of the first supply; from then on it counts
    // as in maintenance and not as to replace.
    val (maintenance, 1) = situations.create(sit(powerSupply, 905503, 1, 3, d(2021, 1)))
    assertEquals(Seq(maintenance), situations.getAllMaintenancePowerSupply().filter(_.idPowerSupply.contains(powerSupply)).map(_.idPowerSupplySituation))
    assertTrue(situations.getPowerSupplyToReplace().forall(s => !s.idPowerSupply.exists(ours)))
    // of two situations on the same day, the newest is the last one
    val (sameDay, 1) = situations.create(sit(later, 928301, 1, 3, d(2020, 8)))
    assertEquals(Some(sameDay), situations.getLastPowerSupplySituation(later).map(_.idPowerSupplySituation))
    assertEquals(1, situations.delete(maintenance))
    // Deleting the maintenance situation reopens the third situation, whose end date becomes None
    // again.
    assertEquals(None, situations.getPowerSupplySituation(third).get.situationEndDate)
    assertEquals(0, situations.delete(maintenance))
    // The first supply has 4 situations left (first, second, gap and third), plus the supply row
    // itself, which makes 5. The later supply has 2 situations plus the supply row, which makes 3,
    // so the total is 8.
    assertEquals(8, powerSupplies.deletePowerSupply(powerSupply) + powerSupplies.deletePowerSupply(later))
  }

  @Test def assignmentsBySiteType(): Unit = {
    val (assigned, _) = powerSupplies.createPowerSupply(input("SN-905-5", -905))
    val (stored, _) = powerSupplies.createPowerSupply(input("SN-905-6", -905))
    // Takes the queries of one assignment DAO. all and get see both supplies, while bySite and one
    // see only the status-1 supply.
    def check(siteType: Int, all: => Seq[PowerSupplySituation], get: Int => Option[PowerSupplySituation],
              bySite: Int => Seq[PowerSupplySituation], one: (Int, Int) => Option[PowerSupplySituation]): Unit = {
      // Each site type gets its own site, from 905601 up to 905607, so the checks do not overlap.
      val site = 905600 + siteType
      db.withConnection { implicit c =>
        // Both situations are created on one shared connection, and neither closes the other
        // because they belong to different supplies.
        situations.createWithConnection(sit(assigned, site, siteType, 1, d(2020, 2)))
        situations.createWithConnection(sit(stored, site, siteType, 3, d(2020, 2)))
      }
      assertEquals(Set(assigned, stored), all.filter(_.siteCode.contains(site)).flatMap(_.idPowerSupply).toSet)
      assertEquals(Some(site), get(stored).flatMap(_.siteCode))
      assertEquals(Seq(Some(assigned)), bySite(site).map(_.idPowerSupply))
      assertEquals(Some(site), one(assigned, site).flatMap(_.siteCode))
      assertEquals(None, one(stored, site))
    }
    val piezo = Start.instanceOf[PowerSupplyPiezometerAssignmentDao]
    check(1, piezo.getAll, piezo.get, piezo.getPiezometerAssignements, piezo.getPiezometerAssignement)
    val pluvio = Start.instanceOf[PowerSupplyPluviometerAssignmentDao]
    check(2, pluvio.getAll, pluvio.get, pluvio.getPluviometerAssignements, pluvio.getPluviometerAssignement)
    val quality = Start.instanceOf[PowerSupplyQualitometerAssignmentDao]
    check(3, quality.getAll, quality.get, quality.getQualitometerAssignements, quality.getQualitometerAssignement)
    val hydro = Start.instanceOf[PowerSupplyHydrometryAssignmentDao]
    check(4, hydro.getAll, hydro.get, hydro.getHydrometryAssignements, hydro.getHydrometryAssignement)
    val installation = Start.instanceOf[PowerSupplyInstallationAssignmentDao]
    check(7, installation.getAll, installation.get, installation.getInstallationAssignements, installation.getInstallationAssignement)
    // Each of the five checks adds one situation per supply, so each delete removes 5 situations
    // and the supply row, 6 rows each, 12 in total.
    assertEquals(12, powerSupplies.deletePowerSupply(assigned) + powerSupplies.deletePowerSupply(stored))
  }
}
