/*
 * Exercises the telecom DAOs against the database from Start: telecom types and modes, telecoms
 * and their equipment flag, the dated situation chain of one telecom, and the per-site-type
 * assignment queries. Each test builds its rows through the DAOs or raw Anorm SQL, asserts on the
 * results and removes what it added. List queries are narrowed to the test's own ids by intersect
 * or filter, because the database may already hold other rows. Patterns like (first, 1) fail with
 * a MatchError when a create reports another row count. The delete counts at the end of the
 * situation and assignment tests show that deleteTelecom also removes the telecom's situations.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input.{TelecomInput, TelecomSituationInput}
import fr.belrabex.daeau.materiel.domain.model.telecom.{Telecom, TelecomMode, TelecomSituation, TelecomType}
import fr.belrabex.daeau.materiel.itf.telecom._
import fr.belrabex.daeau.materiel.itf.telecom.assignment._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class TelecomDaoTest {
  private val db = Start.instanceOf[Database]
  private val telecoms = Start.instanceOf[TelecomDao]
  private val situations = Start.instanceOf[TelecomSituationDao]

  private def d(y: Int, m: Int) = new DateTime(y, m, 1, 0, 0)
  /**
   * serial sets the serial number and, prefixed, the reference and IMEI; for example, SN-905-1
   * gives REF-SN-905-1 and IMEI-SN-905-1. Code 905005 is fixed and is what getBySerialNumber
   * matches on below.
   */
  private def input(serial: String, telecomType: Int, admin: Option[Int] = None) =
    TelecomInput(None, Some(telecomType), Some("REF-" + serial), Some(serial), None, None, Some(905005), None, None, None, None, None, admin,
      Some(d(2020, 1)), Some("IMEI-" + serial), None, Some(true), None, None, None, None, None, None)
  /**
   * Places a telecom on a site of a given type with a status, a date and an optional event code.
   */
  private def sit(telecom: Int, site: Int, siteType: Int, status: Int, date: DateTime, event: Option[Int] = None) =
    TelecomSituationInput(Some(site), Some(siteType), Some("site"), telecom, Some(status), None, Some(date), None, None, event, None, None)

  @Test def telecomTypesAndModes(): Unit = {
    val types = Start.instanceOf[TelecomTypeDao]
    val telecomType = TelecomType(None, Some("TT-905"), Some(905005), None, None, None, None, None, Some(10), None, None, None, None, None,
      Some(true), None, Some(24), None)
    // Three types share the name TT-905: active and closed with provider 905005, and
    // withoutProvider with none.
    val (active, 1) = types.createTelecomType(telecomType, "tester")
    val (closed, 1) = types.createTelecomType(telecomType, "tester")
    val (withoutProvider, 1) = types.createTelecomType(telecomType.copy(provider = None), "tester")
    // closeType records the closing login as updateLogin and leaves digitalLine as it was.
    assertEquals(1, types.closeType(closed, "closer"))
    assertEquals(Some((Some(true), Some("closer"))), types.getTelecomType(closed).map(t => (t.digitalLine, t.updateLogin)))
    assertTrue(types.existByName("TT-905"))
    assertFalse(types.existByName("TT-905-unknown"))
    // a type in force is preferred; without any, one of the closed ones is taken
    assertEquals(Some(active), types.findByName("TT-905", Some(905005)))
    assertEquals(Some(withoutProvider), types.findByName("TT-905", None))
    // Once active is closed too, both candidates are closed and either may come back, so only
    // membership is asserted.
    types.closeType(active, "closer")
    assertTrue(Set(active, closed).contains(types.findByName("TT-905", Some(905005)).get))
    // No TT-905 type has provider 1, so nothing is found.
    assertEquals(None, types.findByName("TT-905", Some(1)))
    // updateTelecomType selects the row by materielType. The unknown id -905 updates nothing.
    assertEquals(1, types.updateTelecomType(telecomType.copy(materielType = Some(active), comment = Some("c")), "u"))
    assertEquals(0, types.updateTelecomType(telecomType.copy(materielType = Some(-905)), "u"))
    assertEquals(Some(Some("c")), types.getTelecomType(active).map(_.comment))
    db.withConnection { implicit c =>
      // closed is registered in mat_equipements_types_detail. getAllTelecomTypes still lists it,
      // while getTelecomTypes is expected to keep active and withoutProvider but not closed.
      SQL"INSERT INTO mat_equipements_types_detail (idtype, typemateriel) VALUES ($closed, 'telecom')".executeUpdate()
      assertTrue(Set(active, closed).subsetOf(types.getAllTelecomTypes().flatMap(_.materielType).toSet))
      assertEquals(Set(active, withoutProvider), types.getTelecomTypes().flatMap(_.materielType).toSet.intersect(Set(active, closed, withoutProvider)))
      SQL"DELETE FROM mat_equipements_types_detail WHERE idtype = $closed and typemateriel = 'telecom'".executeUpdate()
    }
    // Each deleteTelecomType call reports one row, three in all.
    assertEquals(3, Seq(active, closed, withoutProvider).map(types.deleteTelecomType).sum)
    assertEquals(None, types.getTelecomType(active))

    val modes = Start.instanceOf[TelecomModeDao]
    val (gsm, 1) = modes.create(TelecomMode(None, Some("TM-905-GSM"), Some("modem")))
    val (radio, 1) = modes.create(TelecomMode(None, Some("TM-905-RADIO"), None))
    assertEquals(Some(Some("modem")), modes.get(gsm).map(_.telecomType))
    assertEquals(Set(gsm, radio), modes.getAll().flatMap(_.id).toSet.intersect(Set(gsm, radio)))
    // update renames radio. The same update on the unknown id -905 reports 0.
    assertEquals(1, modes.update(TelecomMode(Some(radio), Some("TM-905-LORA"), Some("radio"))))
    assertEquals(0, modes.update(TelecomMode(Some(-905), Some("TM-905-LORA"), None)))
    // After the rename, only the new name TM-905-LORA resolves.
    assertEquals((Some(radio), None), (modes.findByName("TM-905-LORA"), modes.findByName("TM-905-RADIO")))
    assertEquals(2, modes.delete(gsm) + modes.delete(radio))
    assertEquals(None, modes.get(gsm))
  }

  @Test def telecomsAndTheirEquipments(): Unit = {
    // Both telecoms use type -905. telecom also gets administrator 905, which the per-user getAll
    // relies on below.
    val (telecom, 1) = telecoms.createTelecom(input("SN-905-1", -905, Some(905)))
    val (inEquipment, 1) = telecoms.createTelecom(input("SN-905-2", -905))
    db.withConnection { implicit c =>
      // These two rows make inEquipment read as equipment. isEquipment becomes true, getAll(false)
      // leaves it out, and getTelecomsWithType returns only telecom.
      SQL"INSERT INTO mat_equipements_detail (idmateriel, typemateriel) VALUES ($inEquipment, 'telecom')".executeUpdate()
      SQL"INSERT INTO mat_equipements (idtelecom) VALUES ($inEquipment)".executeUpdate()
    }
    assertEquals(Some((Some("IMEI-SN-905-1"), Some(true), false)), telecoms.get(telecom).map(t => (t.imei, t.digitalLine, t.isEquipment)))
    assertEquals(Some(true), telecoms.get(inEquipment).map(_.isEquipment))
    // Both lookups return the id as a Long, hence the toLong on the expected value.
    assertEquals(Some(inEquipment.toLong), telecoms.getByImei("IMEI-SN-905-2"))
    assertEquals(Some(telecom.toLong), telecoms.getBySerialNumber("SN-905-1", 905005))
    // The same serial under code 1 finds nothing, so the code takes part in the match.
    assertEquals(None, telecoms.getBySerialNumber("SN-905-1", 1))
    assertEquals(Seq(telecom), telecoms.getTelecomsWithType(-905).map(_.id))
    val ours = Set(telecom, inEquipment)
    assertEquals(ours, telecoms.getAll(true).map(_.id).toSet.intersect(ours))
    assertEquals(Set(telecom), telecoms.getAll(false).map(_.id).toSet.intersect(ours))
    // Login nobody has no stations, so only telecom, whose administrator is 905, is visible.
    assertEquals(Seq(telecom), telecoms.getAll(905, "nobody", true).map(_.id))
    // The update sets digitalLine to false; updating the unknown id -905 reports 0 rows.
    assertEquals(1, telecoms.updateTelecom(Telecom.toTelecom(telecom, input("SN-905-1", -905).copy(digitalLine = Some(false)))))
    assertEquals(0, telecoms.updateTelecom(Telecom.toTelecom(-905, input("SN-905-1", -905))))
    assertEquals(Some(Some(false)), telecoms.get(telecom).map(_.digitalLine))
    db.withConnection { implicit c =>
      SQL"DELETE FROM mat_equipements_detail WHERE idmateriel = $inEquipment and typemateriel = 'telecom'".executeUpdate()
      SQL"DELETE FROM mat_equipements WHERE idtelecom = $inEquipment".executeUpdate()
    }
    // The equipment rows were removed first; each deleteTelecom then reports one row.
    assertEquals(2, telecoms.deleteTelecom(telecom) + telecoms.deleteTelecom(inEquipment))
    assertEquals(None, telecoms.get(telecom))
  }

  /**
   * Same chain as for subscriptions. A new situation closes the previous one, a hole is filled
   * with status 2, and deleting the last situation reopens the one before.
   */
  @Test def situationsCloseFillAndReopen(): Unit = {
    val (telecom, _) = telecoms.createTelecom(input("SN-905-3", -905, Some(905)))
    val (first, 1) = situations.create(sit(telecom, 905508, 1, 1, d(2020, 3)))
    assertEquals((first, 0), situations.create(sit(telecom, 905508, 1, 1, d(2020, 3))))
    // The count filters on status and date: status 1 on March 2020 matches first, while a None
    // status matches nothing.
    assertEquals(1, situations.getCountTelecomSituations(telecom, Some(1), Some(d(2020, 3))))
    assertEquals(0, situations.getCountTelecomSituations(telecom, None, Some(d(2020, 3))))
    // Starting in May 2020, this situation ends first on that date and carries event 905, which
    // getSituationsByEvent finds below.
    val (second, 1) = situations.create(sit(telecom, 905508, 1, 3, d(2020, 5), Some(905)))
    assertEquals(Some(d(2020, 5)), situations.getTelecomSituation(first).get.situationEndDate)
    assertEquals(1, situations.update(situations.getTelecomSituation(second).get.copy(situationEndDate = Some(d(2020, 6)))))
    // second ends in June and third starts in August, so a status 2 row covering June to August is
    // expected.
    val (third, 1) = situations.create(sit(telecom, 905508, 1, 1, d(2020, 8)))
    val gap = situations.getTelecomSituations(telecom).find(_.statusCode.contains(2)).get
    assertEquals((Some(d(2020, 6)), Some(d(2020, 8))), (gap.situationDate, gap.situationEndDate))
    assertEquals(Some(third), situations.getLastTelecomSituation(telecom).map(_.idTelecomSituation))
    // This overload looks up by site 905508 and site type 1 and returns a list.
    assertEquals(Seq(third), situations.getLastTelecomSituation(905508, 1).map(_.idTelecomSituation))
    assertEquals(Seq(second), situations.getSituationsByEvent(905, 1, 905508).map(_.idTelecomSituation))
    assertEquals(Seq(third), situations.getAllLastSituation().filter(_.idTelecom.contains(telecom)).map(_.idTelecomSituation))
    // Login nobody still gets third, through administrator 905 of the telecom.
    assertEquals(Seq(third), situations.getAllAuthorizeLastSituation(905, "nobody").map(_.idTelecomSituation))
    // April falls in first and September in third, so both find the telecom. May 2020, the start
    // of the status 3 situation second, finds none.
    assertEquals(Seq(Seq(telecom), Nil, Seq(telecom)), Seq(d(2020, 4), d(2020, 5), d(2020, 9)).map(telecoms.getAllByEvent(905508, _).map(_.id)))
    // This status 3 situation in January 2021 ends third and is what getAllMaintenanceTelecom
    // returns for this telecom.
    val (maintenance, 1) = situations.create(sit(telecom, 905508, 1, 3, d(2021, 1)))
    assertEquals(Seq(maintenance), situations.getAllMaintenanceTelecom().filter(_.idTelecom.contains(telecom)).map(_.idTelecomSituation))
    // maintenance is the last situation, so deleting it clears third's end date.
    assertEquals(1, situations.delete(maintenance))
    assertEquals(None, situations.getTelecomSituation(third).get.situationEndDate)
    assertEquals(0, situations.delete(maintenance))
    // a situation without a date is added after the open one
    assertEquals(1, situations.create(sit(telecom, 928301, 1, 1, d(2020, 9)).copy(situationDate = None))._2)
    // 6 rows: the telecom plus its five situations, which are first, second, gap, third and the
    // dateless one.
    assertEquals(6, telecoms.deleteTelecom(telecom))
  }

  @Test def assignmentsBySiteType(): Unit = {
    val (assigned, _) = telecoms.createTelecom(input("SN-905-4", -905))
    val (stored, _) = telecoms.createTelecom(input("SN-905-5", -905))
    // all and get are expected to see every situation. bySite and one must return only the status
    // 1 one, which is assigned.
    def check(siteType: Int, all: => Seq[TelecomSituation], get: Int => Option[TelecomSituation],
              bySite: Int => Seq[TelecomSituation], one: (Int, Int) => Option[TelecomSituation]): Unit = {
      val site = 905600 + siteType
      db.withConnection { implicit c =>
        // Both situations are created on the same connection through createWithConnection.
        situations.createWithConnection(sit(assigned, site, siteType, 1, d(2020, 2)))
        situations.createWithConnection(sit(stored, site, siteType, 3, d(2020, 2)))
      }
      // Filtering on the check's own site keeps rows from other site types out.
      assertEquals(Set(assigned, stored), all.filter(_.siteCode.contains(site)).flatMap(_.idTelecom).toSet)
      assertEquals(Some(site), get(stored).flatMap(_.siteCode))
      assertEquals(Seq(Some(assigned)), bySite(site).map(_.idTelecom))
      assertEquals(Some(site), one(assigned, site).flatMap(_.siteCode))
      // stored has status 3, so the single-assignment lookup finds nothing for it.
      assertEquals(None, one(stored, site))
    }
    val piezo = Start.instanceOf[TelecomPiezometerAssignmentDao]
    // Site types are paired with DAOs: 1 with piezometer, 2 with pluviometer, 3 with qualitometer,
    // 4 with hydrometry and 7 with installation.
    check(1, piezo.getAll, piezo.get, piezo.getPiezometerAssignements, piezo.getPiezometerAssignement)
    val pluvio = Start.instanceOf[TelecomPluviometerAssignmentDao]
    check(2, pluvio.getAll, pluvio.get, pluvio.getPluviometerAssignements, pluvio.getPluviometerAssignement)
    val quality = Start.instanceOf[TelecomQualitometerAssignmentDao]
    check(3, quality.getAll, quality.get, quality.getQualitometerAssignements, quality.getQualitometerAssignement)
    val hydro = Start.instanceOf[TelecomHydrometryAssignmentDao]
    check(4, hydro.getAll, hydro.get, hydro.getHydrometryAssignements, hydro.getHydrometryAssignement)
    val installation = Start.instanceOf[TelecomInstallationAssignmentDao]
    check(7, installation.getAll, installation.get, installation.getInstallationAssignements, installation.getInstallationAssignement)
    // 12 rows: two telecoms plus ten situations, one per telecom in each of the five checks.
    assertEquals(12, telecoms.deleteTelecom(assigned) + telecoms.deleteTelecom(stored))
  }
}
