/*
 * Checks the DAO of each installation kind against the database. Each test builds records for two
 * station ids, writes them, reads them back and changes one record so that the other can be seen
 * to stay untouched. Both are then deleted in a finally block, so a failed assertion still removes
 * its rows. Capture, STEP and pumping tests run inside withInstallations with id -> type pairs,
 * while the other kinds build their records directly. The last test checks that a partial link
 * update keeps the links it is not given, and that the login passed to insert and to update is
 * what updateLogin reads back.
 */
package fr.belrabex.daeau.installation

import fr.belrabex.Start
import fr.belrabex.daeau.installation.Installations._
import fr.belrabex.daeau.installation.domain.STEP.{STEPLinks, STEPWithLinks}
import fr.belrabex.daeau.installation.domain.capture.CaptureWithLinks
import fr.belrabex.daeau.installation.domain.lifting.LiftingWithLinks
import fr.belrabex.daeau.installation.domain.pumping.PumpingWithLinks
import fr.belrabex.daeau.installation.domain.tank.TankWithLinks
import fr.belrabex.daeau.installation.itf._
import fr.belrabex.daeau.installation.links.STEP.associatedTown.STEPAssociatedTown
import fr.belrabex.daeau.installation.links.STEP.equipments.STEPEquipments
import fr.belrabex.daeau.installation.links.capture.equipments.CaptureEquipments
import fr.belrabex.daeau.installation.links.lifting.equipments.LiftingEquipments
import fr.belrabex.daeau.installation.links.pumping.equipments.PumpingEquipments
import fr.belrabex.daeau.installation.links.tank.zone.TankZone
import fr.belrabex.daeau.installation.model.{InstallationCapture, InstallationNetwork, InstallationTreatment}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

import scala.language.implicitConversions

/** The installation kinds: capture, STEP, pumping, treatment, network, lifting and tank (ids 908001 to 908020). */
class InstallationKindsDaoTest {
  /**
   * Lets plain values fill Option parameters and copy arguments: an Option[Long] field given 7L
   * receives Some(7L). It also turns the Seq link arguments below into Some(Seq(...)).
   */
  private implicit def some[T](value: T): Option[T] = Some(value)
  /**
   * A fixed timestamp, so that records read back compare equal to the ones written whatever the
   * clock says.
   */
  private val date = new DateTime(2021, 3, 4, 5, 6)

  @Test def captures(): Unit = withInstallations(908001 -> 3, 908002 -> 3) {
    val dao = Start.instanceOf[InstallationCaptureDao]
    // Fields are derived from the id so the two captures differ: 908001 gives 908002L, 908003L,
    // "origin 908001" and 908001.5. A read that returned the other station's row would then fail
    // the equality check.
    val captures = Seq(908001, 908002).map(id => CaptureWithLinks(id, id + 1L, id + 2L, s"origin $id", id + 0.5, 1, 2,
      Some(Nil), Some(Seq(CaptureEquipments(id, 3, None, None, None, None, None, None, None, None, None)))))
    try {
      // The expected 2 is the count insert reports for one capture carrying one equipment link.
      captures.foreach(capture => assertEquals(2, dao.insert(capture)))
      captures.foreach(capture => assertEquals(Some(capture), dao.getWithLinks(capture.idStation)))
      // Replacing the equipments with Some(Nil) means 908001 must read back with no equipments,
      // while 908002 keeps its own.
      val updated = captures.head.copy(prodSite = 7L, link_equipments = Some(Nil))
      dao.update(updated)
      assertEquals(Seq(Some(updated), Some(captures(1))), Seq(908001, 908002).map(dao.getWithLinks))
      assertEquals(1, dao.delete(908001))
      // the installation stands without its capture; an unknown installation has none
      assertEquals(Some(InstallationCapture(908001L, None, None, None, None, None, None)), dao.get(908001))
      assertEquals(None, dao.get(908099))
    } finally Seq(908001, 908002).foreach(dao.delete)
  }

  @Test def steps(): Unit = withInstallations(908003 -> 2, 908004 -> 2) {
    val dao = Start.instanceOf[InstallationSTEPDao]
    // Positional arguments; towns and equipments are given as Seq and wrapped by the implicit
    // some, the other links are empty.
    val steps = Seq(908003, 908004).map(id => STEPWithLinks(id, true, s"decree $id", date, 5, 1.5, 1L, 2L, 3L, false, 4L,
      true, false, true, false, 5L, s"medium $id", id + 6L, true, Seq(STEPEquipments(id, 7L, 8L)), Some(Nil),
      Seq(STEPAssociatedTown(id, "35000")), Some(Nil), Some(Nil)))
    try {
      // Insert counts are not checked for STEPs; only the read-back below is.
      steps.foreach(dao.insert)
      steps.foreach(step => assertEquals(Some(step), dao.getWithLinks(step.idStation)))
      // Changes the decree and clears the towns together, so one update is checked for both a
      // field and a link list.
      val updated = steps.head.copy(numDecree = "new decree", link_associatedTowns = Some(Nil))
      dao.update(updated)
      assertEquals(Seq(Some(updated), Some(steps(1))), Seq(908003, 908004).map(dao.getWithLinks))
    } finally Seq(908003, 908004).foreach(dao.delete)
  }

  @Test def pumpings(): Unit = withInstallations(908005 -> 4, 908006 -> 4) {
    val dao = Start.instanceOf[InstallationPumpingDao]
    // date.plusDays(1) gives a second date distinct from the first, so a swap of the two date
    // fields would show.
    val pumpings = Seq(908005, 908006).map(id => PumpingWithLinks(id, true, 1L, 1.5, 2.5, 3.5, s"params $id", 2L, false,
      s"decree $id", date, 6, true, date.plusDays(1), 4.5, 3L, 5.5, 6.5, id + 0.5, Some(Nil),
      Seq(PumpingEquipments(id, true, false, 4L))))
    try {
      // 2 again for one pumping with one equipment link.
      pumpings.foreach(pumping => assertEquals(2, dao.insert(pumping)))
      pumpings.foreach(pumping => assertEquals(Some(pumping), dao.getWithLinks(pumping.idStation)))
      val updated = pumpings.head.copy(nominalFlow = 9.5, link_equipments = Some(Nil))
      dao.update(updated)
      assertEquals(Seq(Some(updated), Some(pumpings(1))), Seq(908005, 908006).map(dao.getWithLinks))
    } finally Seq(908005, 908006).foreach(dao.delete)
  }

  @Test def treatments(): Unit = {
    val dao = Start.instanceOf[InstallationTreatmentDao]
    val treatments = Seq(908007L, 908008L).map(id => InstallationTreatment(id, true, s"order $id", 1.5, 2.5, "params", 3L,
      false, s"decree $id", date, 4, true, date.plusDays(1), false))
    try {
      treatments.foreach(treatment => assertEquals(1, dao.insert(treatment)))
      // get takes an Int, so the Long idStation is narrowed; every id here fits in an Int.
      treatments.foreach(treatment => assertEquals(Some(treatment), dao.get(treatment.idStation.toInt)))
      // Update reports 2 for one treatment; the next line checks that only 908007's exemptionOrder
      // changed and 908008 still has "order 908008".
      assertEquals(2, dao.update(treatments.head.copy(exemptionOrder = "new order")))
      assertEquals(Seq(Some("new order"), Some("order 908008")), Seq(908007, 908008).map(dao.get(_).get.exemptionOrder))
      assertEquals(1, dao.delete(908007))
      assertEquals(None, dao.get(908007))
    } finally Seq(908007, 908008).foreach(dao.delete)
  }

  @Test def networksTakeTheNextIdWhenTheyHaveNone(): Unit = {
    val dao = Start.instanceOf[InstallationNetworkDao]
    // Each network's id is its station id plus 100000: 908009 gives 1008009 and 908010 gives
    // 1008010.
    val networks = Seq(908009L, 908010L).map(id => InstallationNetwork(id + 100000, id, 1L, 2L, 3L, id + 0.5))
    try {
      networks.foreach(network => assertEquals(1, dao.insert(network)))
      networks.foreach(network => assertEquals(Some(network), dao.get(network.idStation.get.toInt)))
      // With id = None the DAO assigns one on update. The expected 1008011 is one above 1008010,
      // the larger id inserted here.
      assertEquals(2, dao.update(networks.head.copy(id = None, length = 9.5)))
      val updated = dao.get(908009).get
      assertEquals((Some(1008011L), Some(9.5)), (updated.id, updated.length))
      assertEquals(Some(networks(1)), dao.get(908010))
    } finally Seq(908009, 908010).foreach(dao.delete)
  }

  @Test def liftings(): Unit = {
    val dao = Start.instanceOf[InstallationLiftingDao]
    val liftings = Seq(908011, 908012).map(id => LiftingWithLinks(id, Some(Nil), Seq(LiftingEquipments(id, 2, 1.5, 2.5, 3L))))
    try {
      liftings.foreach(lifting => assertEquals(1, dao.insert(lifting)))
      liftings.foreach(lifting => assertEquals(Some(lifting), dao.getWithLinks(lifting.idStation)))
      // Update reports 1 even though it removes the only equipment link.
      assertEquals(1, dao.update(liftings.head.copy(link_equipments = Some(Nil))))
      assertEquals(Seq(Some(Nil), liftings(1).link_equipments), Seq(908011, 908012).map(dao.getWithLinks(_).get.link_equipments))
    } finally Seq(908011, 908012).foreach(dao.delete)
  }

  @Test def tanks(): Unit = {
    val dao = Start.instanceOf[InstallationTankDao]
    val tanks = Seq(908013, 908014).map(id => TankWithLinks(id, Some(Nil), Some(Nil), Seq(TankZone(id, 1L, 2L, s"zone $id")),
      Some(Nil), Some(Nil)))
    try {
      tanks.foreach(tank => assertEquals(1, dao.insert(tank)))
      tanks.foreach(tank => assertEquals(Some(tank), dao.getWithLinks(tank.idStation)))
      // The .get on the next line means a tank is still returned for 908013 after delete, but its
      // zones read Some(Nil) while 908014 keeps its zone.
      assertEquals(1, dao.delete(908013))
      assertEquals(Seq(Some(Nil), tanks(1).link_zones), Seq(908013, 908014).map(dao.getWithLinks(_).get.link_zones))
    } finally Seq(908013, 908014).foreach(dao.delete)
  }

  @Test def linksLeftOutAreKeptAndAUserStampsTheInstallation(): Unit = withInstallations(908015 -> 2) {
    val dao = Start.instanceOf[InstallationSTEPDao]
    // Builds the STEP from the installation row that dao.get reads for 908015 plus an explicit set
    // of links.
    val step = new STEPWithLinks(dao.get(908015).get, STEPLinks(908015, Seq(STEPEquipments(908015, 1L, 2L)), Some(Nil),
      Seq(STEPAssociatedTown(908015, "35000")), Some(Nil), Some(Nil)))
    try {
      // The login given to insert is the one updateLogin reads back.
      dao.insert(step, "creator")
      assertEquals(Some("creator"), updateLogin(908015))
      // only the towns are given: the equipments stay
      assertEquals(2, dao.updateLinks(STEPLinks(908015, link_associatedTowns = Seq(STEPAssociatedTown(908015, "29000")))))
      val read = dao.getWithLinks(908015).get
      assertEquals((step.link_equipments, Some(Seq(STEPAssociatedTown(908015, "29000")))),
        (read.link_equipments, read.link_associatedTowns))
      // A later update with another login replaces the stamp.
      dao.update(read.copy(numDecree = "decree"), "updater")
      assertEquals(Some("updater"), updateLogin(908015))
    } finally dao.delete(908015)
  }
}
