package fr.belrabex.daeau.materiel.anorms.subscription

import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation
import javax.inject.Inject

import fr.belrabex.daeau.materiel.domain.Input.SubscriptionSituationInput
import fr.belrabex.daeau.materiel.domain.model.sim.{SimSituation, SimSubscription}
import fr.belrabex.daeau.materiel.itf.simSubscription.SimSubscriptionSituationDao
import fr.belrabex.daeau.materiel.itf.subscription.SubscriptionSituationDao
import play.api.db.Database
import anorm.SqlParser.scalar
import anorm._

class AnormSubscriptionSituationDao @Inject()(implicit database: Database,
                                              simSubscriptionSituation: SimSubscriptionSituationDao)
  extends SubscriptionSituationDao {

  /**
    * Get one subscription situation by id
    * @param idSubscription id of one subscription situation
    * @return one subscription situation
    */
  override def get(idSubscription: Int): Option[SubscriptionSituation] =
  database.withConnection { implicit connection =>
    SQL"""SELECT * FROM mat_abonnements_situations where idAbonnementsituation=$idSubscription"""
      .as(SubscriptionSituation.parser.singleOpt)
  }

  /**
    * Get subscription situations
    * @param idSubscription the subscription id we want to get situation
    * @return list of situations
    */
  override def getSubscriptionSituation(idSubscription: Int): Seq[SubscriptionSituation] = {
    database.withConnection { implicit connection =>
      SQL"""SELECT * FROM mat_abonnements_situations where idabonnement=$idSubscription"""
        .as(SubscriptionSituation.parser.*)
    }
  }

  /**
    * Update one subscription situation
    * @param abo subscription situation we want to update
    * @return number of row updated
    */
  override def update(abo: SubscriptionSituation): Int =
    database.withConnection { implicit c =>

      simSubscriptionSituation.updateSubscriptionSituationWC(abo)
    }

  /**
    * Create a subscription situation
    * @param sit subscription situation we want to create
    * @return result of the creation
    */
  override def create(sit: SubscriptionSituationInput): (Int, Int) = {
    database.withTransaction { implicit c =>
      simSubscriptionSituation.createSubscriptionSituationWC(sit, checkAssociated = true)
    }
  }

  /**
    * Delete one subscription situation
    * @param subscriptionId id of subscription situation we want to delete
    * @return number of row deleted
    */
  override def delete(subscriptionId: Int): Int = {
    database.withConnection { implicit connection =>
      SQL"""DELETE FROM mat_abonnements_situations WHERE idAbonnementsituation = $subscriptionId  """.executeUpdate()
    }
  }

  // Deletes the subscription situation and the matching sim situation, then reopens the latest remaining ones
  override def deleteWithLinkedSimSituation(subscriptionSituationId:Int, subscriptionSituation: SubscriptionSituation): Int = {
    // This is not a transaction: each statement commits on its own, so a failure partway leaves
    // the earlier deletes in place.
    database.withConnection { implicit connection =>
      // Read the parent subscription id before the delete, because the row is gone afterwards; if
      // no row has this id, it is None and the reopen step is skipped.
      val idSubscription =
        SQL"""SELECT idabonnement FROM mat_abonnements_situations WHERE idAbonnementsituation=$subscriptionSituationId"""
          .as(scalar[Int].singleOpt)
      val deleteSubSituation = SQL"""DELETE FROM mat_abonnements_situations WHERE idAbonnementsituation = $subscriptionSituationId  """.executeUpdate()
      if(idSubscription.isDefined) {
        // Clear the end date of the latest remaining situation so it becomes current again; rows
        // that tie on the latest date are all reopened, and if none remain the subquery yields
        // null and nothing is updated.
        SQL"""
                    UPDATE mat_abonnements_situations
                    SET datefinsituation = null
                    WHERE idabonnement = ${idSubscription.get}
                      and datesituation = (select max(datesituation) from mat_abonnements_situations where idabonnement = ${idSubscription.get})
                """.executeUpdate()
      }
      // The sim subscription is matched from the passed-in situation, not the deleted row, on
      // subscription id and start date; singleOpt throws if several rows match.
      val simSubscription =
        SQL"""SELECT * FROM mat_sim_abonnements WHERE idabonnement = ${subscriptionSituation.idSubscription} AND datedebut = ${subscriptionSituation.situationDate.map(_.toDate)} """.as(SimSubscription.parser.singleOpt)
      val simSituation = simSubscription match {
        case Some(simSubscription) => SQL"""SELECT * FROM mat_sim_situations WHERE idsim = ${simSubscription.idSim} AND codesite = ${subscriptionSituation.siteCode} AND typesite = ${subscriptionSituation.siteType}
        AND libellesite = ${subscriptionSituation.siteName} AND datesituation = ${subscriptionSituation.situationDate
          .map(_.toDate)} """.as(SimSituation.parser.singleOpt)
        case None => None
      }
      val deleteSimSituation = simSituation match {
        case Some(simSituation) =>
          val res = SQL"""DELETE FROM mat_sim_situations WHERE idsimsituation = ${simSituation.idSimSituation} """.executeUpdate()
          SQL"""
                        UPDATE mat_sim_situations
                        SET datefinsituation = null
                        WHERE idsim = ${simSituation.idSim}
                          and datesituation = (select max(datesituation) from mat_sim_situations where idsim = ${simSituation.idSim})
                    """.executeUpdate()
          // Only the delete count is returned; the reopen update is not counted.
          res
        case None => 0
      }
      // For example, 1 + 1 = 2 when both rows are deleted, or 1 when no linked sim situation was
      // found.
      deleteSubSituation + deleteSimSituation
    }
  }

  override def getAllLastSituation(): Seq[SubscriptionSituation] = {
    database.withConnection { implicit connection =>
      // The right join keeps every situation dated on its subscription's latest date, so ties give
      // several rows; the isnull branch returns every situation of a subscription whose situations
      // all lack a date.
      SQL"""select *
            from mat_abonnements_situations as mat_sit
              right join
                (select idabonnement, max(datesituation) as datesituation from mat_abonnements_situations where idabonnement notnull group by idabonnement) as mat
              on mat_sit.idabonnement= mat.idabonnement where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
            """.as(SubscriptionSituation.parser.*)
    }
  }

  override def getLastSubscriptionSituation(idSubscription: Int): Option[SubscriptionSituation] = {
    database.withConnection { implicit connection =>
      // On a tie on the latest date the most recently inserted situation is taken; a subscription
      // without dated situations gives None.
      SQL"""select * from mat_abonnements_situations where idabonnement=$idSubscription
                  and datesituation in (select max(datesituation) from mat_abonnements_situations where idabonnement=$idSubscription)
                  order by idAbonnementsituation desc limit 1""".as(SubscriptionSituation.parser.singleOpt)
    }
  }

  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[SubscriptionSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_abonnements_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId"""
        .as(SubscriptionSituation.parser.*)
    }
  }
}
