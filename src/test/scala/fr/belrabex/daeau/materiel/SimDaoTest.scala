/*
 * Exercises the sim DAOs against the database that Start supplies: sim types, sims, links between
 * sims and subscriptions, sim situations, the mirroring of situations between a sim and its
 * subscription, and the assignment DAOs for each site type. Each test builds its own rows around
 * 905, checks the DAOs' results and deletes its rows again. Delete counts asserted at the end show
 * how many rows go with a sim. Where a lookup table entry the code needs may be missing, the test
 * adds it and removes it only if it added it itself. Results from other data are kept out by
 * filtering on the test's own ids.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input.{SimInput, SimSituationInput, SubscriptionInput, SubscriptionSituationInput}
import fr.belrabex.daeau.materiel.domain.model.sim.{Sim, SimSituation, SimSubscription, SimType}
import fr.belrabex.daeau.materiel.itf.MaterielTypeDao
import fr.belrabex.daeau.materiel.itf.sim._
import fr.belrabex.daeau.materiel.itf.sim.assignment._
import fr.belrabex.daeau.materiel.itf.simSubscription.{SimSubscriptionDao, SimSubscriptionSituationDao}
import fr.belrabex.daeau.materiel.itf.subscription.{SubscriptionDao, SubscriptionSituationDao}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class SimDaoTest {
  private val db = Start.instanceOf[Database]
  private val sims = Start.instanceOf[MaterielSimDao]
  private val situations = Start.instanceOf[SimSituationDao]
  private val simSubscriptions = Start.instanceOf[SimSubscriptionDao]
  private val subscriptions = Start.instanceOf[SubscriptionDao]

  private def d(y: Int, m: Int) = new DateTime(y, m, 1, 0, 0)
  /**
   * code is stored as the field getByImei matches, and "06" + code becomes the call number
   * getByNum matches. The sim is bought on 1 January 2020, and disabled sets the date from which
   * it is disabled.
   */
  private def input(code: String, simType: Int, admin: Option[Int] = None, disabled: Option[DateTime] = None) =
    SimInput(None, Some(code), None, Some(simType), None, disabled, None, Some("06" + code), Some(905004), None, None, None, admin,
      Some(d(2020, 1)), None, None)
  private def sit(sim: Int, site: Int, siteType: Int, status: Int, date: DateTime, event: Option[Int] = None) =
    SimSituationInput(Some(site), Some(siteType), Some("site"), sim, Some(status), None, Some(date), None, None, event, None, None)
  /**
   * Creates a subscription on the given line starting in January 2020 and keeps only its id.
   */
  private def subscription(line: String) =
    subscriptions.create(SubscriptionInput(None, None, None, Some(line), None, None, None, Some(d(2020, 1)), None, None, None, None, None))._1

  @Test def simsAndTheirTypes(): Unit = {
    val types = Start.instanceOf[SimTypeDao]
    val simType = SimType(None, Some("SIMT-905"), Some(905004), None, None, None, None, None, None, Some(905L))
    // The pattern (typeId, 1) throws a MatchError unless exactly one row was written.
    val (typeId, 1) = types.createSimType(simType, "tester")
    val (inEquipmentTypeId, 1) = types.createSimType(simType.copy(name = Some("SIMT-905-eq")), "tester")
    assertEquals(Some((Some("tester"), Some(905L))), types.getSimType(typeId).map(t => (t.updateLogin, t.jobExecutionId)))
    assertEquals(Some(typeId), types.getByName("SIMT-905"))
    assertTrue(types.existByName("SIMT-905"))
    assertFalse(types.existByName("SIMT-905-unknown"))
    // The update writes jobExecutionId None over the stored 905, as the check two lines down
    // shows.
    assertEquals(1, types.updateSimType(simType.copy(materielType = Some(typeId), comment = Some("c"), jobExecutionId = None), "u"))
    // No type has id -905, so no row is updated.
    assertEquals(0, types.updateSimType(simType.copy(materielType = Some(-905)), "u"))
    assertEquals(Some((Some("c"), None)), types.getSimType(typeId).map(t => (t.comment, t.jobExecutionId)))
    assertEquals(1, types.closeType(typeId, "closer"))
    assertTrue(types.getSimType(typeId).get.endDate.isDefined)
    db.withConnection { implicit c =>
      // Listing the second type as an equipment type keeps it in getAllSimTypes but leaves it out
      // of getSimTypes; the row is removed again before the types are deleted.
      SQL"INSERT INTO mat_equipements_types_detail (idtype, typemateriel) VALUES ($inEquipmentTypeId, 'sim')".executeUpdate()
      assertTrue(Set(typeId, inEquipmentTypeId).subsetOf(types.getAllSimTypes().flatMap(_.materielType).toSet))
      assertEquals(Set(typeId), types.getSimTypes().flatMap(_.materielType).toSet.intersect(Set(typeId, inEquipmentTypeId)))
      SQL"DELETE FROM mat_equipements_types_detail WHERE idtype = $inEquipmentTypeId and typemateriel = 'sim'".executeUpdate()
    }

    val (sim, 1) = sims.createSim(input("905-1", typeId, Some(905)))
    // This sim is disabled from June 2020 and later marked as equipment.
    val (inEquipment, 1) = sims.createSim(input("905-2", typeId, disabled = Some(d(2020, 6))))
    db.withConnection { implicit c =>
      SQL"INSERT INTO mat_equipements_detail (idmateriel, typemateriel) VALUES ($inEquipment, 'sim')".executeUpdate()
      // A sim inside equipment is referenced both from the detail table and from
      // mat_equipements.idsim; both rows are deleted before deleteSim runs.
      SQL"INSERT INTO mat_equipements (idsim) VALUES ($inEquipment)".executeUpdate()
      // a sim is found by its line only while it is not disabled
      assertEquals((Some(sim.toLong), None), (sims.getByNum("06905-1"), sims.getByNum("06905-2")))
      // getByImei still finds the sim that getByNum skips.
      assertEquals(Some(inEquipment), sims.getByImei("905-2"))
    }
    assertEquals(Some((Some("06905-1"), false)), sims.getSim(sim).map(s => (s.callNumber, s.isEquipment)))
    assertEquals(Some(true), sims.getSim(inEquipment).map(_.isEquipment))
    // Both sims have typeId, yet only the non-equipment one is returned.
    assertEquals(Seq(sim), sims.getSimsWithType(typeId).map(_.id))
    val ours = Set(sim, inEquipment)
    assertEquals(ours, sims.getAllSims(true).map(_.id).toSet.intersect(ours))
    assertEquals(Set(sim), sims.getAllSims(false).map(_.id).toSet.intersect(ours))
    // Only the first sim has admin 905, which the three-argument getAllSims filters on.
    assertEquals(Seq(sim), sims.getAllSims(905, "nobody", true).map(_.id))
    assertEquals(1, sims.updateSim(Sim.toSim(sim, input("905-1", typeId).copy(comment = Some("updated")))))
    assertEquals(0, sims.updateSim(Sim.toSim(-905, input("905-1", typeId))))
    assertEquals(Some(Some("updated")), sims.getSim(sim).map(_.comment))
    db.withConnection { implicit c =>
      SQL"DELETE FROM mat_equipements_detail WHERE idmateriel = $inEquipment and typemateriel = 'sim'".executeUpdate()
      SQL"DELETE FROM mat_equipements WHERE idsim = $inEquipment".executeUpdate()
    }
    assertEquals(2, sims.deleteSim(sim) + sims.deleteSim(inEquipment))
    assertEquals(None, sims.getSim(sim))
    assertEquals(2, types.deleteSimType(typeId) + types.deleteSimType(inEquipmentTypeId))
  }

  @Test def subscriptionsOfSims(): Unit = {
    val sub = subscription("905-SUB-1")
    val (first, _) = sims.createSim(input("905-3", -905))
    val (second, _) = sims.createSim(input("905-4", -905))
    // The link to the first sim starts in February 2020.
    assertEquals(1, simSubscriptions.create(SimSubscription(first, sub, Some(d(2020, 2)))))
    assertEquals(Some(first), simSubscriptions.getSimBySubscription(sub).map(_.idSim))
    // a subscription moved to another sim is closed on the first one
    assertEquals(1, simSubscriptions.create(SimSubscription(second, sub, Some(d(2020, 6)))))
    // The first link is closed on the date the second one starts.
    assertEquals(Some(Some(d(2020, 6))), simSubscriptions.get(first, sub).map(_.endDate))
    assertEquals(Some(second), simSubscriptions.getSimBySubscription(sub).map(_.idSim))
    // getAllLastSituation gives one row for the subscription: its newest sim.
    assertEquals(Seq(second), simSubscriptions.getAllLastSituation().filter(_.idSubscription == sub).map(_.idSim))
    // getAllSimBySubscription keeps the whole history, closed links included.
    assertEquals(Set(first, second), simSubscriptions.getAllSimBySubscription(sub).map(_.idSim).toSet)
    assertEquals(Seq(sub), simSubscriptions.getAllSubscriptionBySim(second).map(_.idSubscription))
    assertEquals(Some(Some(sub)), sims.getSimWithSubscription(second).map(_.subscription.map(_.idSubscription)))
    // The first sim's link is closed, so it has no current subscription.
    assertEquals(Some(None), sims.getSimWithSubscription(first).map(_.subscription))
    assertEquals(1, simSubscriptions.update(SimSubscription(second, sub, Some(d(2020, 6)), comment = Some("c"))))
    assertEquals(Some(Some("c")), simSubscriptions.get(second, sub).map(_.comment))
    // The open link of the second sim is closed in September.
    assertEquals(1, simSubscriptions.closeLastSubscription(second, d(2020, 9)))
    assertEquals(Some(Some(d(2020, 9))), simSubscriptions.get(second, sub).map(_.endDate))
    // deleting a link reopens the latest one left
    assertEquals(1, simSubscriptions.delete(second, sub))
    assertEquals(Some(None), simSubscriptions.get(first, sub).map(_.endDate))
    // The link is already gone, so nothing is deleted.
    assertEquals(0, simSubscriptions.delete(second, sub))
    assertEquals(1, simSubscriptions.delete(first, sub))
    // 3 = one row per sim plus the subscription; no links are left by then.
    assertEquals(3, sims.deleteSim(first) + sims.deleteSim(second) + subscriptions.delete(sub))
  }

  @Test def situationsCloseFillAndReopen(): Unit = {
    val (sim, _) = sims.createSim(input("905-5", -905, Some(905)))
    val (first, 1) = situations.create(sit(sim, 905504, 1, 1, d(2020, 3)))
    // The site type differs from the first call, but the same sim, site, status and date still
    // returns the existing id with a count of 0.
    assertEquals((first, 0), situations.create(sit(sim, 905504, 2, 1, d(2020, 3))))
    // This May situation closes the first one and is the only one carrying event 905.
    val (second, 1) = situations.create(sit(sim, 905504, 1, 3, d(2020, 5), Some(905)))
    assertEquals(Some(d(2020, 5)), situations.getSimSituation(first).get.situationEndDate)
    assertEquals(1, situations.update(situations.getSimSituation(second).get.copy(situationEndDate = Some(d(2020, 6)))))
    // With the second situation ending in June, an August situation fills June to August with a
    // status 2 situation.
    val (third, 1) = situations.create(sit(sim, 905504, 1, 1, d(2020, 8)))
    val gap = situations.getSimSituations(sim).find(_.statusCode.contains(2)).get
    assertEquals((Some(d(2020, 6)), Some(d(2020, 8))), (gap.situationDate, gap.situationEndDate))
    assertEquals(Some(third), situations.getLastSimSituation(sim).map(_.idSimSituation))
    assertEquals(Seq(third), situations.getLastSimSituation(905504, 1).map(_.idSimSituation))
    assertEquals(Seq(second), situations.getSituationsByEvent(905, 1, 905504).map(_.idSimSituation))
    assertEquals(Seq(third), situations.getAllLastSituation().filter(_.idSim.contains(sim)).map(_.idSimSituation))
    assertEquals(Seq(third), situations.getAllAuthorizeLastSituation(905, "nobody").map(_.idSimSituation))
    // April and September fall in status 1 situations; on 1 May the status 3 situation starts and
    // the sim is not returned.
    assertEquals(Seq(Seq(sim), Nil, Seq(sim)), Seq(d(2020, 4), d(2020, 5), d(2020, 9)).map(sims.getAllSimByEvent(905504, _).map(_.id)))
    assertFalse(situations.getAllMaintenanceSim().exists(_.idSim.contains(sim)))
    // a plain delete leaves the situation before closed
    assertEquals(1, situations.delete(third))
    assertEquals(Some(d(2020, 8)), situations.getSimSituation(gap.idSimSituation).get.situationEndDate)
    // Deleting the gap together with its linked situation reopens the second one.
    assertEquals(1, situations.deleteWithLinkedSimSituation(gap.idSimSituation, gap))
    assertEquals(None, situations.getSimSituation(second).get.situationEndDate)

    // gaps since the purchase become "in stock"; a sim without situations is in stock since its purchase
    val materielTypes = Start.instanceOf[MaterielTypeDao]
    // Looks up the "En stock" value of field MAT_SITUATIONS.CODEETAT; the line below adds it with
    // type 905 only when it is missing, and it is deleted again at the end only in that case.
    val stock = materielTypes.getId("MAT_SITUATIONS.CODEETAT", "En stock")
    if (stock.isEmpty) db.withConnection { implicit c =>
      SQL"INSERT INTO mat_types (champ, type, libelle) VALUES ('MAT_SITUATIONS.CODEETAT', 905, 'En stock')".executeUpdate()
    }
    // The sim now has a March to May situation and one open since June.
    assertEquals(1, situations.update(situations.getSimSituation(second).get.copy(situationDate = Some(d(2020, 6)), situationEndDate = None)))
    // Two gaps are filled: purchase (January) to March, and May to June.
    assertEquals(2, situations.fillEmptySituation(sim, 905))
    val filled = situations.getSimSituations(sim).filter(_.comment.contains("ajout automatique"))
    assertEquals(Set(d(2020, 1) -> d(2020, 3), d(2020, 5) -> d(2020, 6)), filled.map(s => s.situationDate.get -> s.situationEndDate.get).toSet)
    val (unused, _) = sims.createSim(input("905-6", -905))
    // A sim with no situations gets one open situation from its January purchase.
    assertEquals(1, situations.fillEmptySituation(unused, 905))
    assertEquals(Seq((Some(d(2020, 1)), None)), situations.getSimSituations(unused).map(s => (s.situationDate, s.situationEndDate)))
    // of two situations on the same day, the newest is the one a later situation closes
    val (sameDay, 1) = situations.create(sit(unused, 928301, 1, 1, d(2020, 1)))
    // The February situation closes sameDay, not the filled one on the same date.
    situations.create(sit(unused, 928301, 1, 3, d(2020, 2)))
    assertEquals(Some(d(2020, 2)), situations.getSimSituation(sameDay).get.situationEndDate)
    if (stock.isEmpty) materielTypes.delete("MAT_SITUATIONS.CODEETAT", 905)
    // 9 = first sim: four situations (first, second and two filled) plus the sim; unused sim:
    // three situations plus the sim.
    assertEquals(9, sims.deleteSim(sim) + sims.deleteSim(unused))
  }

  @Test def situationsFollowTheSubscriptionOfTheSim(): Unit = {
    val links = Start.instanceOf[SimSubscriptionSituationDao]
    val subscriptionSituations = Start.instanceOf[SubscriptionSituationDao]
    val sub = subscription("905-SUB-2")
    val (sim, _) = sims.createSim(input("905-7", -905))
    // The sim's link to the subscription opens in March 2020.
    simSubscriptions.create(SimSubscription(sim, sub, Some(d(2020, 3))))
    // a situation of the sim is also one of its open subscription, unless asked not to be
    val (onSite, 1) = situations.create(sit(sim, 905505, 1, 1, d(2020, 3)))
    assertEquals(Seq(Some(905505)), subscriptionSituations.getSubscriptionSituation(sub).map(_.siteCode))
    // With checkAssociated = false, the April situation closes onSite but adds nothing to the
    // subscription.
    db.withConnection { implicit c => links.createSimSituationWC(sit(sim, 905506, 1, 1, d(2020, 4)), checkAssociated = false) }
    assertEquals(Some(Some(d(2020, 4))), situations.getSimSituation(onSite).map(_.situationEndDate))
    assertEquals(1, subscriptionSituations.getSubscriptionSituation(sub).size)
    // and the other way round
    val (subscriptionSituation, 1) = subscriptionSituations.create(SubscriptionSituationInput(Some(905507), Some(1), Some("site"), sub,
      Some(1), None, Some(d(2020, 5)), None, None, None, None, None))
    assertEquals(Some(Some(d(2020, 5))), subscriptionSituations.getSubscriptionSituation(sub).find(_.siteCode.contains(905505)).map(_.situationEndDate))
    assertEquals(Some(Some(905507)), situations.getLastSimSituation(sim).map(_.siteCode))
    db.withConnection { implicit c =>
      val mirrored = subscriptionSituations.get(subscriptionSituation).get
      assertEquals(1, links.updateSubscriptionSituationWC(mirrored.copy(comment = Some("c"))))
      assertEquals(1, links.updateSimSituationWC(situations.getLastSimSituation(sim).get.copy(comment = Some("c"))))
      // Unknown ids make both link updates touch no row.
      assertEquals((0, 0), (links.updateSubscriptionSituationWC(mirrored.copy(idSubscriptionSituation = -905)),
        links.updateSimSituationWC(situations.getSimSituation(onSite).get.copy(idSimSituation = -905))))
    }
    // a situation at the start of the sim's subscription goes with the subscription's one
    assertEquals(2, situations.deleteWithLinkedSimSituation(onSite, situations.getSimSituation(onSite).get))
    assertEquals(Seq(Some(905507)), subscriptionSituations.getSubscriptionSituation(sub).map(_.siteCode))
    assertEquals(Seq(Some(905506), Some(905507)), situations.getSimSituations(sim).map(_.siteCode).sorted)
    simSubscriptions.delete(sim, sub)
    assertEquals(1, subscriptionSituations.delete(subscriptionSituation))
    // 4 = the sim's two situations (905506 and 905507), the sim and the subscription.
    assertEquals(4, sims.deleteSim(sim) + subscriptions.delete(sub))
  }

  @Test def assignmentsBySiteType(): Unit = {
    val (assigned, _) = sims.createSim(input("905-8", -905))
    val (stored, _) = sims.createSim(input("905-9", -905))
    val links = Start.instanceOf[SimSubscriptionSituationDao]
    def check(siteType: Int, all: => Seq[SimSituation], get: Int => Option[SimSituation],
              bySite: Int => Seq[SimSituation], one: (Int, Int) => Option[SimSituation]): Unit = {
      // Each site type gets its own site code, e.g. type 4 uses 905604.
      val site = 905600 + siteType
      db.withConnection { implicit c =>
        links.createSimSituationWithConnection(sit(assigned, site, siteType, 1, d(2020, 2)))
        links.createSimSituationWithConnection(sit(stored, site, siteType, 3, d(2020, 2)))
      }
      assertEquals(Set(assigned, stored), all.filter(_.siteCode.contains(site)).flatMap(_.idSim).toSet)
      assertEquals(Some(site), get(stored).flatMap(_.siteCode))
      // Only the status 1 sim is returned by site; the status 3 one is still listed by getAll and
      // get.
      assertEquals(Seq(Some(assigned)), bySite(site).map(_.idSim))
      assertEquals(Some(site), one(assigned, site).flatMap(_.siteCode))
      assertEquals(None, one(stored, site))
    }
    val piezo = Start.instanceOf[SimPiezometerAssignmentDao]
    check(1, piezo.getAll, piezo.get, piezo.getPiezometerAssignements, piezo.getPiezometerAssignement)
    val pluvio = Start.instanceOf[SimPluviometerAssignmentDao]
    check(2, pluvio.getAll, pluvio.get, pluvio.getPluviometerAssignements, pluvio.getPluviometerAssignement)
    val quality = Start.instanceOf[SimQualitometerAssignmentDao]
    check(3, quality.getAll, quality.get, quality.getQualitometerAssignements, quality.getQualitometerAssignement)
    val hydro = Start.instanceOf[SimHydrometryAssignmentDao]
    check(4, hydro.getAll, hydro.get, hydro.getHydrometryAssignements, hydro.getHydrometryAssignement)
    val installation = Start.instanceOf[SimInstallationAssignmentDao]
    check(7, installation.getAll, installation.get, installation.getInstallationAssignements, installation.getInstallationAssignement)
    // 12 = for each sim, five situations (one per site type checked) plus the sim row.
    assertEquals(12, sims.deleteSim(assigned) + sims.deleteSim(stored))
  }
}
