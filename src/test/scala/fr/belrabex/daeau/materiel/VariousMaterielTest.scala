/*
 * Exercises the various-materiel DAOs against the database from Start. This covers materiels with
 * their pump, counter and codifications, the standalone pump and counter DAOs, materiel types,
 * situations placing materiels on sites, and the exploitation queries. Situations are written
 * either through VariousSituationDao or by raw Anorm inserts with fixed ids, so exact ids can be
 * asserted. Tests that add raw rows clean up in finally blocks, so a failing assert still removes
 * them. Row counts returned by create, update and delete show how many linked rows each call
 * touches.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input.{CounterInput, PumpInput, VariousMaterielInput, VariousSituationInput}
import fr.belrabex.daeau.materiel.domain.model.MaterielCodification
import fr.belrabex.daeau.materiel.domain.model.counter.Counter
import fr.belrabex.daeau.materiel.domain.model.pump.Pump
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMaterielType
import fr.belrabex.daeau.materiel.itf.counter.CounterDao
import fr.belrabex.daeau.materiel.itf.pump.PumpDao
import fr.belrabex.daeau.materiel.itf.variousMateriel.assignment._
import fr.belrabex.daeau.materiel.itf.variousMateriel.{MaterielVariousMaterielDao, VariousMaterielTypeDao, VariousSituationDao}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class VariousMaterielTest {
  private val db = Start.instanceOf[Database]
  private val dao = Start.instanceOf[MaterielVariousMaterielDao]

  /**
   * Materiels get type 180741, code 18074 and a serial. findBySerialNumber matches on 18074, and
   * isShared true and rent false are read back below. Pump and counter inputs are attached only
   * when given.
   */
  private def input(serial: String, pump: Option[PumpInput] = None, counter: Option[CounterInput] = None) =
    VariousMaterielInput(None, Some("ref"), Some("c"), Some(180741), None, None, Some(18074), Some(serial), None,
      Some("tester"), None, None, Some(18074), None, None, None, Some(true), None, Some(false), None, pump, counter)

  @Test def variousMaterielsWithTheirPumpCounterAndCodifications(): Unit = {
    val codification = MaterielCodification(0, 0, None, None, Some("code-a"), Some(1), None)
    // One create with pump, counter and one codification is expected to report 4 rows: the
    // materiel, the pump, the counter and the codification.
    val (pumped, created) = dao.createVariousMateriel(input("S1807A", Some(PumpInput(Some(2), Some(10), Some(5))),
      Some(CounterInput(Some(1), Some("brand"), Some(1.5), Some(2020), None, Some(true)))).copy(link_codifications = Some(Seq(codification))))
    assertEquals(4, created)
    val (plain, _) = dao.createVariousMateriel(input("S1807B"))
    // The finally block deletes both materiels even when an assert inside fails.
    try {
      val read = dao.getVariousMateriel(pumped).get
      assertEquals((Some("S1807A"), Some(true), Some(false), false), (read.serialNumber, read.isShared, read.rent, read.isEquipment))
      assertEquals(Some(Pump(pumped, Some(2), Some(10), Some(5))), read.pump)
      assertEquals(Some(Counter(pumped, Some(1), Some("brand"), Some(1.5), Some(2020), None, Some(true))), read.counter)
      assertEquals(Some(Seq(Some("code-a"))), read.link_codifications.map(_.map(_.internalRef)))
      assertEquals(None, dao.getVariousMateriel(plain).get.pump)
      assertEquals(Set(pumped, plain), dao.getVariousMaterielsWithType(180741).map(_.id).toSet)
      // Set(pumped, plain) serves as the filter predicate, dropping materiels that other rows put
      // in the database.
      assertEquals(Set(pumped, plain), dao.getAllVariousMateriels(false).map(_.id).filter(Set(pumped, plain)).toSet)
      assertEquals(Some(plain), dao.findBySerialNumber("S1807B", Some(18074)))
      assertEquals(None, dao.findBySerialNumber("S1807B", Some(18075)))
      // With no code given, the serial alone is enough to find the materiel.
      assertEquals(Some(pumped), dao.findBySerialNumber("S1807A", None))

      // The update input has no pump, so the pump row goes while the counter is rewritten with
      // type 2, for a count of 2. The codification survives, as the following read shows.
      assertEquals(2, dao.updateVariousMateriel(pumped, input("S1807C", counter = Some(CounterInput(Some(2), None, None, None, None, None)))))
      val updated = dao.getVariousMateriel(pumped).get
      assertEquals((Some("S1807C"), None, Some(Some(2))), (updated.serialNumber, updated.pump, updated.counter.map(_.counterType)))
      assertEquals(Some(Seq(Some("code-a"))), updated.link_codifications.map(_.map(_.internalRef)))
      // Updating the unknown id -1807 reports 0 rows.
      assertEquals(0, dao.updateVariousMateriel(-1807, input("none")))
    } finally {
      // 3 rows for pumped: the materiel, its counter and its codification, now that the pump is
      // gone.
      assertEquals(3, dao.deleteVariousMateriel(pumped))
      assertEquals(1, dao.deleteVariousMateriel(plain))
    }
    assertEquals(None, dao.getVariousMateriel(pumped))
    // The counter row was removed together with the materiel.
    assertEquals(None, Start.instanceOf[CounterDao].get(pumped))
  }

  @Test def pumpsAndCounters(): Unit = {
    val pumps = Start.instanceOf[PumpDao]
    val counters = Start.instanceOf[CounterDao]
    // The pumps and counters are created under ids 180751 and 180752 directly, without a materiel
    // row.
    assertEquals(1, pumps.create(180751, PumpInput(Some(1), Some(3), None)))
    assertEquals(1, pumps.create(180752, PumpInput(None, None, Some(4))))
    assertEquals(1, counters.create(180751, CounterInput(Some(1), Some("a"), None, None, None, None)))
    assertEquals(1, counters.create(180752, CounterInput(None, Some("b"), None, Some(2019), None, Some(false))))
    assertEquals(Some(Pump(180752, None, None, Some(4))), pumps.get(180752))
    // Integer division keeps ids 180750 to 180759; for example, 180751 / 10 is 18075.
    assertEquals(Set(180751L, 180752L), pumps.getAll().map(_.id).filter(_ / 10 == 18075).toSet)
    assertEquals(1, pumps.update(Pump(180751, Some(9), Some(8), Some(7))))
    // No pump or counter has id 180759, so updating it reports 0.
    assertEquals(0, pumps.update(Pump(180759, Some(9), None, None)))
    assertEquals(Some(Pump(180751, Some(9), Some(8), Some(7))), pumps.get(180751))
    assertEquals(Some("b"), counters.get(180752).flatMap(_.brand))
    assertEquals(Set(180751, 180752), counters.getAll().map(_.id).filter(_ / 10 == 18075).toSet)
    assertEquals(1, counters.update(Counter(180751, Some(3), Some("c"), Some(2.0), None, Some(2021), None)))
    assertEquals(0, counters.update(Counter(180759, None, None, None, None, None, None)))
    assertEquals(Some((Some("c"), Some(2021))), counters.get(180751).map(c => (c.brand, c.revisionYear)))
    Seq(180751, 180752).foreach { id => assertEquals(1, pumps.delete(id)); assertEquals(1, counters.delete(id)) }
    assertEquals(None, pumps.get(180751))
    // The counter was deleted in the loop above, so a second delete reports 0.
    assertEquals(0, counters.delete(180751))
  }

  @Test def variousMaterielTypes(): Unit = {
    val types = Start.instanceOf[VariousMaterielTypeDao]
    val t = VariousMaterielType(None, Some("type1807"), Some(18076), None, None, Some("tester"), None, None, None, None,
      Some(3L), None, Some("ref"), Some(1807L))
    val (first, created) = types.createVariousMaterielType(t, "tester")
    // The second type differs by name and has no provider, so findByName with None matches it
    // below.
    val (second, _) = types.createVariousMaterielType(t.copy(name = Some("type1807b"), provider = None), "tester")
    // Besides one created row, the test expects consecutive ids: second is first + 1.
    assertEquals((1, first + 1), (created, second))
    assertEquals(Some((Some("type1807"), Some(3L), Some(1807L))), types.getVariousMaterielType(first).map(v => (v.name, v.category, v.sandreCode)))
    assertEquals(Set(first, second), types.getAllVariousMaterielTypes().flatMap(_.materielType).filter(Set(first, second)).toSet)
    assertEquals(Some(first), types.findByName("type1807", Some(18076)))
    // The same name under provider 18077 finds nothing.
    assertEquals(None, types.findByName("type1807", Some(18077)))
    assertEquals(Some(second), types.findByName("type1807b", None))
    assertEquals(1, types.updateVariousMaterielType(t.copy(materielType = Some(first), name = Some("renamed")), "tester"))
    assertEquals(Some("renamed"), types.getVariousMaterielType(first).flatMap(_.name))
    // closeType records the closing login and sets an end date on the type.
    assertEquals(1, types.closeType(second, "closer"))
    assertEquals(Some(Some("closer")), types.getVariousMaterielType(second).map(_.updateLogin))
    assertTrue(types.getVariousMaterielType(second).get.endDate.isDefined)
    assertEquals(1, types.deleteVariousMaterielType(first))
    assertEquals(1, types.deleteVariousMaterielType(second))
    assertEquals(None, types.getVariousMaterielType(first))
  }

  @Test def situationsPlaceVariousMaterielsOnSites(): Unit = {
    val (a, _) = dao.createVariousMateriel(input("S1807D"))
    // b alone gets administrator 18078, which the per-user query below relies on.
    val (b, _) = dao.createVariousMateriel(input("S1807E").copy(administrator = Some(18078)))
    val day = new DateTime(2021, 6, 1, 0, 0)
    db.withConnection { implicit c =>
      // Inserts a situation row with a fixed id so assignment results can be compared id for id.
      // The end date is null when end is None.
      def situation(id: Int, idVarious: Int, site: Int, siteType: Int, status: Int, start: DateTime, end: Option[DateTime]) =
        SQL"""INSERT INTO mat_divers_situations (idsituation, id, codesite, typesite, codeetat, datesituation, datefinsituation)
              VALUES ($id, $idVarious, $site, $siteType, $status, ${start.toDate}, ${end.map(_.toDate)})""".executeUpdate()
      // a stays open on site 180781 with type 1. b sits on the same site but its situation ends
      // one month after day.
      situation(180771, a, 180781, 1, 1, day, None)
      situation(180772, b, 180781, 1, 1, day, Some(day.plusMonths(1)))
      // a also sits on site 180782 with site types 2, 3, 4 and 7, under situation ids 180774,
      // 180775, 180776 and 180779.
      Seq(2, 3, 4, 7).foreach(t => situation(180772 + t, a, 180782, t, 1, day, None))
      // Site type 8 with site code a links b to materiel a, which getAllVariousMaterielLinked
      // finds in both directions.
      situation(180780, b, a, 8, 1, day, None)
      // user1807 gets station 180781, the site of a's type 1 situation.
      SQL"INSERT INTO utilisateurs_stations (login, typestation, identifiant) VALUES ('user1807', 'PIEZO', '180781')".executeUpdate()
    }
    try {
      // A day after day, both are placed. Two months on, only a remains because b's situation has
      // ended, and before day neither is placed.
      assertEquals(Seq(a, b), dao.getAllVariousMaterielByEvent(180781, day.plusDays(1)).map(_.id).sorted)
      assertEquals(Seq(a), dao.getAllVariousMaterielByEvent(180781, day.plusMonths(2)).map(_.id))
      assertEquals(Seq(), dao.getAllVariousMaterielByEvent(180781, day.minusDays(1)))
      // Only a is returned for site type 1, not b.
      assertEquals(Seq(a), dao.getAllVariousMaterielsBySiteType(Seq(1)).map(_.id).filter(Set(a, b)))
      // user1807 sees a through station 180781 and b through administrator 18078. nobody1807 sees
      // only b.
      assertEquals(Seq(a, b), dao.getAllVariousMateriels(18078, "user1807", false).map(_.id).filter(Set(a, b)).sorted)
      assertEquals(Seq(b), dao.getAllVariousMateriels(18078, "nobody1807", false).map(_.id).filter(Set(a, b)))
      assertEquals(Seq(b), dao.getAllVariousMaterielLinked(Seq(a)).map(_.id))
      assertEquals(Seq(a), dao.getAllVariousMaterielLinked(Seq(b)).map(_.id))

      val piezo = Start.instanceOf[VariousPiezometerAssignmentDao]
      // Both situations on site 180781 count as piezometer assignments, including b's ended one.
      assertEquals(Seq(180771, 180772), piezo.getPiezometerAssignements(180781).map(_.idVariousSituation).sorted)
      assertEquals(Some(180771), piezo.getPiezometerAssignement(a, 180781).map(_.idVariousSituation))
      // a has no piezometer situation on site 180782.
      assertEquals(None, piezo.getPiezometerAssignement(a, 180782))
      assertEquals(Some(180772), piezo.get(b).map(_.idVariousSituation))
      assertTrue(piezo.getAll.exists(_.idVariousSituation == 180771))
      val pluvio = Start.instanceOf[VariousPluviometerAssignmentDao]
      val quality = Start.instanceOf[VariousQualitometerAssignmentDao]
      val hydro = Start.instanceOf[VariousHydrometryAssignmentDao]
      val installation = Start.instanceOf[VariousInstallationAssignmentDao]
      // Each DAO returns a's situation of its own site type: 180774 for type 2, 180775 for type 3,
      // 180776 for type 4 and 180779 for type 7.
      assertEquals(Seq(Some(180774), Some(180775), Some(180776), Some(180779)), Seq(pluvio.get(a), quality.get(a), hydro.get(a),
        installation.get(a)).map(_.map(_.idVariousSituation)))
      assertEquals(Seq(Seq(180774), Seq(180775), Seq(180776), Seq(180779)), Seq(pluvio.getPluviometerAssignements(180782),
        quality.getQualitometerAssignements(180782), hydro.getHydrometryAssignements(180782),
        installation.getInstallationAssignements(180782)).map(_.map(_.idVariousSituation)))
      assertEquals(Seq(true, true, true, true), Seq(pluvio.getPluviometerAssignement(a, 180782), quality.getQualitometerAssignement(a, 180782),
        hydro.getHydrometryAssignement(a, 180782), installation.getInstallationAssignement(a, 180782)).map(_.isDefined))
      assertEquals(Seq(true, true, true, true), Seq(pluvio.getAll, quality.getAll, hydro.getAll, installation.getAll)
        .map(_.exists(_.idVarious.contains(a))))
      // b has no situation on 180782, so the hydrometry lookup is empty.
      assertEquals(None, hydro.getHydrometryAssignement(b, 180782))
    } finally {
      db.withConnection { implicit c => SQL"DELETE FROM utilisateurs_stations WHERE login = 'user1807'".executeUpdate() }
      // 6 rows for a: the materiel and its five situations. 3 rows for b: the materiel, its type 1
      // situation and the type 8 link.
      assertEquals(6, dao.deleteVariousMateriel(a))
      assertEquals(3, dao.deleteVariousMateriel(b))
    }
  }

  @Test def situationsFollowEachOtherAndMaterielsOfAnExploitation(): Unit = {
    val situations = Start.instanceOf[VariousSituationDao]
    val (pump, _) = dao.createVariousMateriel(input("S1807P", Some(PumpInput(Some(1), None, None))))
    val (counter, _) = dao.createVariousMateriel(input("S1807Q", counter = Some(CounterInput(None, Some("c"), None, None, None, None))))
    // Dates are one year before now at start of day, so they depend on when the test runs.
    val day = new DateTime().minusYears(1).withTimeAtStartOfDay
    // Defaults place the materiel on installation 180791 (site type 7) with event 18079 and a
    // trailing value of 0.5.
    def placed(idVarious: Int, status: Int, start: DateTime, siteType: Int = 7, site: Int = 180791) =
      VariousSituationInput(Some(site), Some(siteType), None, idVarious, Some(status), None, Some(start), None, None, Some(18079), None, None, Some(0.5))
    db.withConnection { implicit c =>
      // Ties exploitation 180792 to installation 180791, which the exploitation queries below
      // follow.
      SQL"INSERT INTO agri_exploitations_points_prelevements (codeexploitation, codeinstallation) VALUES (180792, 180791)".executeUpdate()
    }
    try {
      val (first, one) = situations.create(placed(pump, 1, day))
      assertEquals(1, one)
      // Repeating the same placement returns first with count 0.
      assertEquals((first, 0), situations.create(placed(pump, 1, day)))
      // A status 3 situation one month later ends first on that date.
      val (maintenance, _) = situations.create(placed(pump, 3, day.plusMonths(1)))
      assertEquals(Some(Some(day.plusMonths(1))), situations.getVariousSituation(first).map(_.situationEndDate))
      // maintenance now ends at month two and last starts at month three, so a status 2 row fills
      // the month between.
      situations.update(situations.getVariousSituation(maintenance).get.copy(situationEndDate = Some(day.plusMonths(2))))
      val (last, _) = situations.create(placed(pump, 1, day.plusMonths(3)))
      // Only the status codes are compared, in date order 1, 3, 2, 1; the second member of each
      // tuple is dropped by the map.
      assertEquals(Seq((1, None), (3, None), (2, None), (1, Some(0.5))).map(_._1),
        situations.getVariousSituations(pump).sortBy(_.situationDate.get.getMillis).map(_.statusCode.get))
      assertEquals(Some(last), situations.getLastVariousSituation(pump).map(_.idVariousSituation))
      assertEquals(Seq(last), situations.getLastVariousSituation(180791, 7).map(_.idVariousSituation).filter(situations.getVariousSituations(pump).map(_.idVariousSituation).contains))
      assertEquals(Some(last), situations.getAllLastSituation().find(_.idVarious.contains(pump)).map(_.idVariousSituation))
      assertEquals(Seq(first, maintenance, last), situations.getSituationsByEvent(18079, 7, 180791).map(_.idVariousSituation).filter(Set(first, maintenance, last)).sorted)
      assertTrue(situations.getVariousSituationByType(7).exists(_.idVariousSituation == maintenance))
      // pump's last situation has status 1, so getAllMaintenanceVarious returns nothing for it.
      assertEquals(Seq(), situations.getAllMaintenanceVarious().filter(_.idVarious.contains(pump)))
      // The counter is placed on site type 8 with pump as site code, linking it to the pump.
      assertEquals(1, situations.createAll(Seq(placed(counter, 1, day, 8, pump))))
      val link = situations.getVariousSituations(counter).head
      assertEquals(Seq(link.idVariousSituation), situations.getVariousSituationLinked(Seq(pump)).map(_.idVariousSituation))
      assertEquals(Seq(last), situations.getAllAuthorizeLastSituationBySiteType(Seq(7)).filter(_.idVarious.contains(pump)).map(_.idVariousSituation))
      assertEquals(Seq(pump, counter), situations.getAllAuthorizeLastSituation(18074, "nobody").flatMap(_.idVarious).filter(Set(pump, counter)).sorted)

      // getAllMatsId takes an implicit connection, so it runs inside withConnection.
      assertEquals(Seq(pump, counter), db.withConnection(implicit c => dao.getAllMatsId(180792)).sorted)
      assertEquals(Seq(pump.toLong), dao.getExploitationPumps(180792).map(_.id))
      assertEquals(Seq(counter), dao.getExploitationCounters(180792).map(_.id))
      assertEquals(Seq(pump, counter), dao.getExploitationVariousMats(180792).map(_.id).sorted)
      assertEquals(5, dao.getExploitationLastSituation(180792).size)
      assertEquals(Seq(first, maintenance, last, link.idVariousSituation).sorted, situations.getExploitationSituationByYear(180792, day.getYear + 1)
        .map(_.idVariousSituation).sorted)
      // Exploitation 180793 has no installation, so its yearly situation query is empty.
      assertEquals(Seq(), situations.getExploitationSituationByYear(180793, day.getYear))
      // An exploitation with no installation yields empty lists from all four queries.
      assertEquals(Seq(Nil, Nil, Nil, Nil), Seq(dao.getExploitationPumps(928101), dao.getExploitationCounters(928101),
        dao.getExploitationVariousMats(928101), dao.getExploitationLastSituation(928101)))

      // Deleting last, the latest situation, clears the end date of the status 2 row before it.
      assertEquals(1, situations.delete(last))
      assertEquals(None, situations.getLastVariousSituation(pump).flatMap(_.situationEndDate))
      // A second delete of last reports 0 rows.
      assertEquals(0, situations.delete(last))
    } finally {
      db.withConnection { implicit c =>
        SQL"DELETE FROM agri_exploitations_points_prelevements WHERE codeexploitation = 180792".executeUpdate()
      }
      // The cleanup deletes the pump and counter materiels without checking the counts they
      // return.
      dao.deleteVariousMateriel(pump)
      dao.deleteVariousMateriel(counter)
    }
  }
}
