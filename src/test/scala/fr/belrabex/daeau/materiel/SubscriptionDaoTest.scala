/*
 * Exercises the subscription DAOs against the database that Start provides. It covers
 * subscriptions and their lookups by line and by user, the dated situation chain of one
 * subscription, and the per-site-type assignment queries. Each test creates its own rows through
 * the DAOs or through raw Anorm SQL, checks what the queries return, then deletes what it added.
 * Because the database may hold other rows, asserts on list queries intersect with or filter by
 * the ids the test created. Patterns such as (open, 1) also act as asserts: a create that reports
 * another row count throws a MatchError.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input.{SubscriptionInput, SubscriptionSituationInput}
import fr.belrabex.daeau.materiel.domain.model.subscription.{Subscription, SubscriptionSituation}
import fr.belrabex.daeau.materiel.itf.simSubscription.SimSubscriptionSituationDao
import fr.belrabex.daeau.materiel.itf.subscription._
import fr.belrabex.daeau.materiel.itf.subscription.assignment._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class SubscriptionDaoTest {
  /**
   * Resolved through Start.instanceOf; raw SQL runs on db while the DAOs run their own queries, so
   * the asserts rely on both seeing the same data.
   */
  private val db = Start.instanceOf[Database]
  private val subscriptions = Start.instanceOf[SubscriptionDao]
  private val situations = Start.instanceOf[SubscriptionSituationDao]

  /**
   * Midnight on the first day of month m in the default zone. For example, d(2020, 6) is 1 June
   * 2020 00:00, so situation dates compare exactly.
   */
  private def d(y: Int, m: Int) = new DateTime(y, m, 1, 0, 0)
  /**
   * Every subscription gets operator code 905006 and a fixed 2020-01 date. Only the line number,
   * manager and closing date vary, and the closing date is what splits the active and inactive
   * line lookups below.
   */
  private def input(line: String, manager: Option[Int] = None, closing: Option[DateTime] = None) =
    SubscriptionInput(None, manager, None, Some(line), None, Some(905006), None, Some(d(2020, 1)), closing, None, None, None, None)
  /**
   * Places a subscription on a site of a given type with a status, a date and an optional event
   * code. Every other field stays empty.
   */
  private def sit(subscription: Int, site: Int, siteType: Int, status: Int, date: DateTime, event: Option[Int] = None) =
    SubscriptionSituationInput(Some(site), Some(siteType), Some("site"), subscription, Some(status), None, Some(date), None, None, event, None, None)

  @Test def subscriptionsAndTheirTypes(): Unit = {
    // The literal 1 in the pattern requires create to report one row; the generated id is bound to
    // open.
    val (open, 1) = subscriptions.create(input("905-L1", Some(905)))
    val (closed, 1) = subscriptions.create(input("905-L2", closing = Some(d(2020, 6))))
    assertEquals(Some((Some("905-L1"), Some(905006))), subscriptions.get(open).map(s => (s.numLine, s.operatorCode)))
    assertEquals(Set(open, closed), subscriptions.getAll().map(_.idSubscription).toSet.intersect(Set(open, closed)))
    // getByNoLigneActive finds only the subscription without a closing date. getByNoLigneInActive
    // finds only the one with a closing date.
    assertEquals((Some(open), None), (subscriptions.getByNoLigneActive("905-L1"), subscriptions.getByNoLigneActive("905-L2")))
    assertEquals((None, Some(closed)), (subscriptions.getByNoLigneInActive("905-L1"), subscriptions.getByNoLigneInActive("905-L2")))
    // a subscription is the user's through its manager or through a station of the user
    db.withConnection { implicit c =>
      // Station 905801 is linked to subscription-user. The situation of closed on site 905801 is
      // what brings closed into that user's getAll result.
      SQL"INSERT INTO utilisateurs_stations (login, identifiant, typestation) VALUES ('subscription-user', '905801', 'HYDRO')".executeUpdate()
      Start.instanceOf[SimSubscriptionSituationDao].createSubscriptionSituationWithConnection(sit(closed, 905801, 4, 1, d(2020, 2)))
      Start.instanceOf[SimSubscriptionSituationDao].createSubscriptionSituationWithConnection(sit(open, 905802, 1, 1, d(2020, 3)))
    }
    // A login with no stations sees only open, matched through its manager code 905.
    assertEquals(Seq(open), subscriptions.getAll(905, "nobody").map(_.idSubscription))
    assertEquals(Set(open, closed), subscriptions.getAll(905, "subscription-user").map(_.idSubscription).toSet)
    // open sits on site 905802 from March 2020. An event date in February finds nothing, and one
    // in April finds open.
    assertEquals(Seq(Nil, Seq(open)), Seq(d(2020, 2), d(2020, 4)).map(subscriptions.getAllSubscriptionByEvent(905802, _).map(_.idSubscription)))
    assertEquals(1, subscriptions.update(Subscription.toSubscription(open, input("905-L1").copy(comment = Some("c")))))
    // update reports rows touched: 0 for the unknown id -905. Because input("905-L1") has no
    // manager, the update above cleared managerCode, as the next read shows.
    assertEquals(0, subscriptions.update(Subscription.toSubscription(-905, input("905-L1"))))
    assertEquals(Some((Some("c"), None)), subscriptions.get(open).map(s => (s.comment, s.managerCode)))
    db.withConnection { implicit c =>
      // Removes the rows the test inserted directly, before the DAO deletes the two subscriptions.
      SQL"DELETE FROM utilisateurs_stations WHERE login = 'subscription-user'".executeUpdate()
      SQL"DELETE FROM mat_abonnements_situations WHERE idabonnement in ($open, $closed)".executeUpdate()
    }
    assertEquals(2, subscriptions.delete(open) + subscriptions.delete(closed))
    assertEquals(None, subscriptions.get(open))

    db.withConnection { implicit c =>
      // Two rows use field MAT_ABONNEMENT.TYPE and one uses another field. Among rows with update
      // login tester, SubscriptionTypeDao.getAll is expected to return only GSM and ADSL.
      SQL"""INSERT INTO mat_types (champ, type, libelle, loginmaj) VALUES ('MAT_ABONNEMENT.TYPE', 905, 'GSM', 'tester'),
             ('MAT_ABONNEMENT.TYPE', 906, 'ADSL', 'tester'), ('MAT_OTHER.TYPE', 907, 'other', 'tester')""".executeUpdate()
      assertEquals(Set(Some("GSM"), Some("ADSL")), Start.instanceOf[SubscriptionTypeDao].getAll().filter(_.updateLogin.contains("tester")).map(_.name).toSet)
      SQL"DELETE FROM mat_types WHERE type in (905, 906, 907) and loginmaj = 'tester'".executeUpdate()
    }
  }

  /**
   * Walks one subscription's situations. A new situation closes the previous one, a hole between
   * an end date and the next start is filled with a status 2 row, and deleting the last situation
   * reopens its predecessor.
   */
  @Test def situationsCloseFillAndReopen(): Unit = {
    val (subscription, _) = subscriptions.create(input("905-L3"))
    // The administratorCode given here is read back through a raw SELECT parsed with
    // SubscriptionSituationInput.parser.
    val (first, 1) = situations.create(sit(subscription, 905803, 1, 1, d(2020, 3)).copy(administratorCode = Some(905)))
    assertEquals(Some(Some(905)), db.withConnection { implicit c =>
      SQL"SELECT * FROM mat_abonnements_situations WHERE idabonnementsituation = $first".as(SubscriptionSituationInput.parser.singleOpt)
    }.map(_.administratorCode))
    // Creating the same site, status and date again returns the existing id with count 0 and adds
    // no row.
    assertEquals((first, 0), situations.create(sit(subscription, 905803, 1, 1, d(2020, 3))))
    // A situation starting in May 2020 ends first on that date, as the next assert checks.
    val (second, 1) = situations.create(sit(subscription, 905803, 1, 3, d(2020, 5), Some(905)))
    assertEquals(Some(d(2020, 5)), situations.get(first).get.situationEndDate)
    // second now ends in June 2020, so the third situation starting in August 2020 leaves June to
    // August uncovered.
    assertEquals(1, situations.update(situations.get(second).get.copy(situationEndDate = Some(d(2020, 6)))))
    assertEquals(0, situations.update(situations.get(second).get.copy(idSubscriptionSituation = -905)))
    val (third, 1) = situations.create(sit(subscription, 905803, 1, 1, d(2020, 8)))
    // The status 2 row is expected to span exactly the hole: from second's June end to third's
    // August start.
    val gap = situations.getSubscriptionSituation(subscription).find(_.statusCode.contains(2)).get
    assertEquals((Some(d(2020, 6)), Some(d(2020, 8))), (gap.situationDate, gap.situationEndDate))
    assertEquals(Some(third), situations.getLastSubscriptionSituation(subscription).map(_.idSubscriptionSituation))
    // Only second carries event 905, so it alone matches event 905 on site type 1 and site 905803.
    assertEquals(Seq(second), situations.getSituationsByEvent(905, 1, 905803).map(_.idSubscriptionSituation))
    assertEquals(Seq(third), situations.getAllLastSituation().filter(_.idSubscription.contains(subscription)).map(_.idSubscriptionSituation))
    // deleting the last situation reopens the one before; a plain delete does not
    assertEquals(1, situations.deleteWithLinkedSimSituation(third, situations.get(third).get))
    assertEquals(None, situations.get(gap.idSubscriptionSituation).get.situationEndDate)
    assertEquals(1, situations.delete(gap.idSubscriptionSituation))
    assertEquals(Some(Some(d(2020, 6))), situations.get(second).map(_.situationEndDate))
    // A second delete of the same id reports 0 rows.
    assertEquals(0, situations.delete(gap.idSubscriptionSituation))
    assertEquals(2, situations.delete(first) + situations.delete(second))
    assertEquals(1, subscriptions.delete(subscription))
  }

  /**
   * For each site type, one subscription with status 1 and one with status 3 share a site, and the
   * assignment DAO must return only the status 1 one.
   */
  @Test def assignmentsBySiteType(): Unit = {
    val (assigned, _) = subscriptions.create(input("905-L4"))
    val (stored, _) = subscriptions.create(input("905-L5"))
    def check(siteType: Int, bySite: Int => Seq[SubscriptionSituation]): Unit = {
      // Each site type gets its own site, for example 905604 for type 4, so the five checks do not
      // see each other's rows.
      val site = 905600 + siteType
      db.withConnection { implicit c =>
        val links = Start.instanceOf[SimSubscriptionSituationDao]
        links.createSubscriptionSituationWithConnection(sit(assigned, site, siteType, 1, d(2020, 2)))
        links.createSubscriptionSituationWithConnection(sit(stored, site, siteType, 3, d(2020, 2)))
      }
      assertEquals(Seq(Some(assigned)), bySite(site).map(_.idSubscription))
    }
    // Site types are paired with DAOs: 1 with piezometer, 2 with pluviometer, 3 with qualitometer,
    // 4 with hydrometry and 7 with installation.
    check(1, Start.instanceOf[SubscriptionPiezometerAssignmentDao].getPiezometerAssignements)
    check(2, Start.instanceOf[SubscriptionPluviometerAssignmentDao].getPluviometerAssignements)
    check(3, Start.instanceOf[SubscriptionQualitometerAssignmentDao].getQualitometerAssignements)
    check(4, Start.instanceOf[SubscriptionHydrometryAssignmentDao].getHydrometryAssignements)
    check(7, Start.instanceOf[SubscriptionInstallationAssignmentDao].getInstallationAssignements)
    (situations.getSubscriptionSituation(assigned) ++ situations.getSubscriptionSituation(stored))
      .foreach(s => situations.delete(s.idSubscriptionSituation))
    // Situations were deleted just above, so each subscription delete reports one row.
    assertEquals(2, subscriptions.delete(assigned) + subscriptions.delete(stored))
  }
}
