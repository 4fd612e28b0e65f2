/*
 * Checks each installation link DAO with one shared round trip. Two records are built from n = 1
 * and n = 2 for a station id of their own and written with the DAO's update method. They are then
 * compared with what its get method returns and cleared by an update with Nil. Every field is
 * derived from n, so the two records differ and each field value is checked on the way back. Two
 * final tests look closer. One checks that an update replaces only its own station's rows. The
 * other covers collection basins, whose ids are assigned on write and whose counts come from rows
 * inserted directly with SQL.
 */
package fr.belrabex.daeau.installation

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.installation.links.STEP.associatedIndustry._
import fr.belrabex.daeau.installation.links.STEP.associatedTown._
import fr.belrabex.daeau.installation.links.STEP.civilGen._
import fr.belrabex.daeau.installation.links.STEP.collectionBasins._
import fr.belrabex.daeau.installation.links.STEP.equipments._
import fr.belrabex.daeau.installation.links.accessCasing._
import fr.belrabex.daeau.installation.links.accessSite._
import fr.belrabex.daeau.installation.links.accessType._
import fr.belrabex.daeau.installation.links.borehole.civilGen._
import fr.belrabex.daeau.installation.links.borehole.equipements._
import fr.belrabex.daeau.installation.links.borehole.management._
import fr.belrabex.daeau.installation.links.building._
import fr.belrabex.daeau.installation.links.capture.civilEng._
import fr.belrabex.daeau.installation.links.capture.equipments._
import fr.belrabex.daeau.installation.links.elecCom._
import fr.belrabex.daeau.installation.links.equipements._
import fr.belrabex.daeau.installation.links.keyPossessor._
import fr.belrabex.daeau.installation.links.lifting.civilGen._
import fr.belrabex.daeau.installation.links.lifting.equipments._
import fr.belrabex.daeau.installation.links.prevention._
import fr.belrabex.daeau.installation.links.protection._
import fr.belrabex.daeau.installation.links.pumping.elecmecEquipments._
import fr.belrabex.daeau.installation.links.pumping.equipments._
import fr.belrabex.daeau.installation.links.staffSafety._
import fr.belrabex.daeau.installation.links.tank.civilGen._
import fr.belrabex.daeau.installation.links.tank.equipments._
import fr.belrabex.daeau.installation.links.tank.operatorEquipment._
import fr.belrabex.daeau.installation.links.tank.security._
import fr.belrabex.daeau.installation.links.tank.zone._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

import scala.language.implicitConversions

/** The installation link DAOs (station ids 909001 to 909035). */
class InstallationLinksDaoTest {
  /**
   * Wraps plain values in Some so link constructors with Option fields take literals directly.
   */
  private implicit def some[T](value: T): Option[T] = Some(value)
  /**
   * One distinct date per n: date(1) is 11 January 2020 at 01:00 and date(2) 12 February at 02:00.
   * The largest call, date(4), stays within a valid month and day.
   */
  private def date(n: Int) = new DateTime(2020, n, n + 10, n, 0)

  /** Writes two records built by `record` for the station, reads them back and clears them. */
  private def roundTrip[T](id: Long, update: (Long, Seq[T]) => Int, get: Long => Seq[T])(record: Int => T): Unit = {
    // Records for n = 1 and n = 2; they must differ, since the comparison below uses sets and
    // equal records would collapse into one.
    val records = Seq(1, 2).map(record)
    try {
      // update takes the whole list for the station and is expected to report 2 rows for two
      // records.
      assertEquals(2, update(id, records))
      // Compared as sets, so the order in which get returns the rows does not matter.
      assertEquals(records.toSet, get(id).toSet)
    } finally update(id, Nil)
  }

  @Test def stepAssociatedIndustries(): Unit = { val dao = Start.instanceOf[STEPAssociatedIndustryDao]
    // Industry ids 11 and 12; each record's second date, date(n + 2), comes after its first.
    roundTrip(909001L, dao.updateSTEPAssociatedIndustries, dao.getSTEPAssociatedIndustries)(n =>
      STEPAssociatedIndustry(909001L, n + 10L, date(n), date(n + 2), s"comment $n")) }

  @Test def stepAssociatedTowns(): Unit = { val dao = Start.instanceOf[STEPAssociatedTownDao]
    // Town codes "35001" and "35002".
    roundTrip(909002L, dao.updateSTEPAssociatedTowns, dao.getSTEPAssociatedTowns)(n => STEPAssociatedTown(909002L, s"3500$n")) }

  @Test def stepCivilEngs(): Unit = { val dao = Start.instanceOf[STEPCivilEngDao]
    // n == 1 and n == 2 give opposite booleans in the two records, so both true and false are
    // stored and read back.
    roundTrip(909003L, dao.updateSTEPCivilEngs, dao.getSTEPCivilEngs)(n => STEPCivilEng(909003L, n + 0.5, n == 1)) }

  @Test def stepCollectionBasins(): Unit = { val dao = Start.instanceOf[STEPCollectionBasinDao]
    // Basin ids are given here (909041 and 909042); the dedicated basin test further down passes
    // None instead.
    roundTrip(909004L, dao.updateSTEPCollectionBasins, dao.getSTEPCollectionBasins)(n =>
      STEPCollectionBasin(909004L, 909040L + n, s"B$n", s"basin $n", date(n), None, None)) }

  @Test def stepEquipments(): Unit = { val dao = Start.instanceOf[STEPEquipmentsDao]
    roundTrip(909005L, dao.updateSTEPEquipments, dao.getSTEPEquipments)(n => STEPEquipments(909005L, n + 1L, n + 3L)) }

  @Test def accessCasings(): Unit = { val dao = Start.instanceOf[InstallationAccessCasingDao]
    roundTrip(909006L, dao.updateAccessCasings, dao.getAccessCasings)(n =>
      AccessCasing(909006L, n == 1, n == 2, n + 3L, s"description $n", s"brand $n", s"model $n")) }

  @Test def accessSites(): Unit = { val dao = Start.instanceOf[InstallationAccessSiteDao]
    // The n + 0.5f arguments are Floats, unlike the Double n + 0.5 used elsewhere.
    roundTrip(909007L, dao.updateAccessSites, dao.getAccessSites)(n => AccessSite(909007L, n == 1, n + 1L, n + 0.5f,
      n + 2L, n == 2, n + 3L, n + 4L, n == 1, n + 5L, n + 6L, n == 2, n + 7L, n + 8L, s"brand $n", s"model $n")) }

  @Test def accessTypes(): Unit = { val dao = Start.instanceOf[InstallationAccessTypeDao]
    roundTrip(909008L, dao.updateAccessTypes, dao.getAccessTypes)(n => AccessType(909008L, n + 1L, n + 2L, n + 3)) }

  @Test def boreholeCivilEngs(): Unit = { val dao = Start.instanceOf[BoreholeCivilEngDao]
    // Fractional steps of 0.1 keep every Double field distinct within a record and between the two
    // records.
    roundTrip(909009L, dao.updateBoreholeCivilEngs, dao.getBoreholeCivilEngs)(n => BoreholeCivilEng(909009L, n + 0.1,
      n + 0.2, n == 1, n + 1L, n == 2, n + 0.3, n + 0.4, n + 0.5, n + 2L, n + 0.6, n == 1, n + 0.7, n + 0.8, n + 0.9, date(n))) }

  @Test def boreholeEquipments(): Unit = { val dao = Start.instanceOf[BoreholeEquipmentsDao]
    roundTrip(909010L, dao.updateBoreholeEquipments, dao.getBoreholeEquipments)(n => BoreholeEquipments(909010L, n,
      n + 0.1, n + 0.2, n + 1L, n + 0.3, n + 0.4, n + 2L, n + 3L, n + 4L, n + 0.5)) }

  @Test def boreholeManagements(): Unit = { val dao = Start.instanceOf[BoreholeManagementDao]
    roundTrip(909011L, dao.updateBoreholeManagements, dao.getBoreholeManagements)(n => BoreholeManagement(909011L,
      n == 1, n + 0.5, date(n), date(n + 1), date(n + 2), n + 1L, n == 2, n == 1, n + 2L)) }

  @Test def buildings(): Unit = { val dao = Start.instanceOf[BuildingDao]
    roundTrip(909012L, dao.updateBuildings, dao.getBuildings)(n => Building(909012L, n, n + 1L, n + 0.5, s"building $n")) }

  @Test def captureCivilEngs(): Unit = { val dao = Start.instanceOf[CaptureCivilEngDao]
    roundTrip(909013L, dao.updateCaptureCivilEngs, dao.getCaptureCivilEngs)(n => CaptureCivilEng(909013L, n + 0.1,
      n + 0.2, n + 0.3, n + 1L, n + 0.4, n == 1, n + 0.5, n + 0.6, n + 0.7, n + 0.8, n + 0.9, n == 2, n + 2L, n == 1, date(n))) }

  @Test def captureEquipments(): Unit = { val dao = Start.instanceOf[CaptureEquipmentsDao]
    roundTrip(909014L, dao.updateCaptureEquipments, dao.getCaptureEquipments)(n => CaptureEquipments(909014L, n,
      n + 0.1, n + 0.2, n + 1L, n + 0.3, n + 0.4, n + 2L, n + 3L, n + 4L, n + 0.5)) }

  @Test def elecComs(): Unit = { val dao = Start.instanceOf[InstallationElecComDao]
    roundTrip(909015L, dao.updateElecComs, dao.getElecComs)(n => ElecCom(909015L, n == 1, s"remote $n", n == 2,
      s"supervision $n", n + 1L, n + 2L, n + 3L, n == 1, n == 2, n == 1, n == 2, n + 0.5f, n == 1, n == 2)) }

  @Test def installationEquipments(): Unit = { val dao = Start.instanceOf[InstallationEquipmentDao]
    // n + 10 is an Int argument, while n + 10L elsewhere gives a Long.
    roundTrip(909016L, dao.updateInstallationEquipments, dao.getInstallationEquipments)(n => InstallationEquipment(
      909016L, n, n + 10, s"equipment $n", date(n), date(n + 1), s"comment $n", date(n + 2), s"login$n", n == 1)) }

  @Test def keyPossessors(): Unit = { val dao = Start.instanceOf[InstallationKeyPossessorDao]
    roundTrip(909017L, dao.updateKeyPossessors, dao.getKeyPossessors)(n => KeyPossessor(909017L, n + 1L)) }

  @Test def liftingCivilEngs(): Unit = { val dao = Start.instanceOf[LiftingCivilEngDao]
    roundTrip(909018L, dao.updateLiftingCivilEngs, dao.getLiftingCivilEngs)(n => LiftingCivilEng(909018L, n + 1L,
      n == 1, n + 0.1, n + 0.2, n + 0.3, n + 0.4, n == 2, n + 0.5, n == 1, n + 0.6)) }

  @Test def liftingEquipments(): Unit = { val dao = Start.instanceOf[LiftingEquipmentsDao]
    roundTrip(909019L, dao.updateLiftingEquipments, dao.getLiftingEquipments)(n =>
      LiftingEquipments(909019L, n, n + 0.1, n + 0.2, n + 1L)) }

  @Test def preventions(): Unit = { val dao = Start.instanceOf[InstallationPreventionDao]
    roundTrip(909020L, dao.updatePreventions, dao.getPreventions)(n => Prevention(909020L, n + 1L)) }

  @Test def protections(): Unit = { val dao = Start.instanceOf[InstallationProtectionDao]
    roundTrip(909021L, dao.updateProtections, dao.getProtections)(n =>
      Protection(909021L, n + 1L, n + 2L, n + 3L, n + 4L, n + 5L, s"comment $n")) }

  @Test def pumpingElecmecEquipments(): Unit = { val dao = Start.instanceOf[PumpingElecmecEquipmentsDao]
    roundTrip(909022L, dao.updatePumpingElecmecEquipments, dao.getPumpingElecmecEquipments)(n =>
      PumpingElecmecEquipments(909022L, n, s"group $n", n + 0.1, n + 0.2, n + 3)) }

  @Test def pumpingEquipments(): Unit = { val dao = Start.instanceOf[PumpingEquipmentsDao]
    roundTrip(909023L, dao.updatePumpingEquipments, dao.getPumpingEquipments)(n =>
      PumpingEquipments(909023L, n == 1, n == 2, n + 1L)) }

  @Test def staffSafeties(): Unit = { val dao = Start.instanceOf[InstallationStaffSafetyDao]
    roundTrip(909024L, dao.updateStaffSafeties, dao.getStaffSafeties)(n => StaffSafety(909024L, n + 1L, n == 1, s"comment $n")) }

  @Test def tankCivilEngs(): Unit = { val dao = Start.instanceOf[TankCivilEngDao]
    // The longest record: Long, Int and Double fields are interleaved, each offset from n.
    roundTrip(909025L, dao.updateTankCivilEngs, dao.getTankCivilEngs)(n => TankCivilEng(909025L, n + 1L, n, n + 2L,
      n + 3L, n + 0.1, n + 0.2, n + 0.3, n + 0.4, n + 0.5, n + 4L, n + 5L, n + 6L, n + 0.6, n + 7L, n + 0.7, n + 0.8)) }

  @Test def tankEquipments(): Unit = { val dao = Start.instanceOf[TankEquipmentsDao]
    roundTrip(909026L, dao.updateTankEquipments, dao.getTankEquipments)(n => TankEquipments(909026L, n + 1L, n + 2L)) }

  @Test def tankOperatorEquipments(): Unit = { val dao = Start.instanceOf[TankOperatorEquipmentDao]
    roundTrip(909027L, dao.updateTankOperatorEquipments, dao.getTankOperatorEquipments)(n =>
      TankOperatorEquipment(909027L, s"radio $n", n == 1, n == 2, n == 1, n == 2, s"comment $n")) }

  @Test def tankSecurities(): Unit = { val dao = Start.instanceOf[TankSecurityDao]
    roundTrip(909028L, dao.updateTankSecurities, dao.getTankSecurities)(n =>
      TankSecurity(909028L, n + 1L, n == 1, date(n), s"comment $n", n + 2L)) }

  @Test def tankZones(): Unit = { val dao = Start.instanceOf[TankZoneDao]
    // Here the update and get methods are named in the singular, updateTankZone and getTankZone.
    roundTrip(909029L, dao.updateTankZone, dao.getTankZone)(n => TankZone(909029L, n + 1L, n + 2L, s"comment $n")) }

  @Test def updateReplacesOnlyTheStationsRows(): Unit = {
    val dao = Start.instanceOf[TankZoneDao]
    // Tank zones are used to test update's replace semantics on two stations, 909030 and 909031.
    val zone = TankZone(909030L, 1L, 2L, "first")
    try {
      // Starting from an empty station makes the counts below exact.
      assertTrue(dao.getTankZone(909030L).isEmpty)
      // Two zones that differ only in their code.
      assertEquals(2, dao.updateTankZone(909030L, Seq(zone, zone.copy(code = 3L))))
      // A second station, whose row must survive updates to 909030.
      assertEquals(1, dao.updateTankZone(909031L, Seq(zone.copy(idStation = 909031L))))
      // 2 deleted + 1 inserted; the other station keeps its row
      assertEquals(3, dao.updateTankZone(909030L, Seq(zone.copy(comment = "second"))))
      // Only the zone from the last update remains, not a mix of old and new rows.
      assertEquals(Seq(zone.copy(comment = "second")), dao.getTankZone(909030L))
      assertEquals(Seq(zone.copy(idStation = 909031L)), dao.getTankZone(909031L))
      // With Nil the count is the single row deleted and nothing is inserted.
      assertEquals(1, dao.updateTankZone(909030L, Nil))
      assertTrue(dao.getTankZone(909030L).isEmpty)
    } finally Seq(909030L, 909031L).foreach(dao.updateTankZone(_, Nil))
  }

  @Test def collectionBasinsGetNewIdsAndCountTheirLinkedEstablishmentsAndSubscribers(): Unit = {
    val dao = Start.instanceOf[STEPCollectionBasinDao]
    val database = Start.instanceOf[Database]
    // A basin with no id and no counts, so the DAO has to assign the id on write.
    val basin = STEPCollectionBasin(909032L, None, "B", "basin", None, None, None)
    try {
      assertEquals(2, dao.updateSTEPCollectionBasins(909032L, Seq(basin, basin.copy(basinName = "other"))))
      // flatMap drops any basin whose id stayed None, so a missing id shows as a shorter list.
      val ids = dao.getSTEPCollectionBasins(909032L).flatMap(_.idBasin)
      val max = dao.getAllCollectionBasins().flatMap(_.basinId).max
      // The two new basins take the two highest ids across all basins and those ids are
      // consecutive: max - 1 and max.
      assertEquals(Seq(max - 1, max), ids.sorted)
      database.withConnection { implicit c =>
        // two establishments (type 1) and one subscriber (type 21) linked to the first basin
        Seq(909033 -> 1, 909034 -> 1, 909035 -> 21).foreach { case (id, kind) =>
          SQL"INSERT INTO aep_installations (codeinstallation, typeinstallation) VALUES ($id, $kind)".executeUpdate()
          // Every link goes to the basin with the smaller id, so only that basin gets counts.
          SQL"INSERT INTO inst_step_bassins_etablissements (idbassin, codeinstallation, codestep) VALUES (${ids.min}, $id, 909032)"
            .executeUpdate()
        }
      }
      // Pairs each basin id with its establishment and subscriber counts; idBasin.get relies on
      // both ids having been assigned.
      val counts = dao.getSTEPCollectionBasins(909032L).map(b => b.idBasin.get -> (b.countLinkEstablishment, b.countLinkSub))
      // The linked basin counts 2 establishments and 1 subscriber, while the unlinked one reads
      // None for both rather than 0.
      assertEquals(Set(ids.min -> (Some(2L), Some(1L)), ids.max -> (None, None)), counts.toSet)
    } finally database.withConnection { implicit c =>
      // The link rows and the installations are removed before the basins themselves are cleared.
      SQL"DELETE FROM inst_step_bassins_etablissements WHERE codestep = 909032".executeUpdate()
      SQL"DELETE FROM aep_installations WHERE codeinstallation IN (909033, 909034, 909035)".executeUpdate()
      dao.updateSTEPCollectionBasins(909032L, Nil)
    }
  }
}
