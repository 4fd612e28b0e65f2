/*
 * Stores and reads SIM-to-subscription links in the table mat_sim_abonnements through Anorm, with
 * each public method borrowing a connection from the injected Play Database. A link counts as
 * current when its start date is null or past and its end date is null or future. Creating a link
 * first closes the open links that would clash with it, using closeLastSubscriptionWC on the same
 * connection, and deleting a link reopens the latest remaining rows of both its SIM and its
 * subscription.
 */
package fr.belrabex.daeau.materiel.anorms.simSubscription

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import fr.belrabex.daeau.materiel.domain.model.sim.SimSubscription
import org.joda.time.DateTime
import anorm._
import fr.belrabex.daeau.materiel.itf.simSubscription.SimSubscriptionDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimSubscriptionDao @Inject() (implicit logUtil: LogUtil, database: Database) extends SimSubscriptionDao {

  /**
    * Get a SimSubscription by sim and subscription
    *
    * @param idsim : id of the sim
    * @param idsub : id of the subscription
    * @return
    */
  override def get(idsim: Int, idsub: Int): Option[SimSubscription] = database.withConnection { implicit c =>
    // singleOpt gives None when no row matches and fails when more than one row has this SIM and
    // subscription pair.
    SQL"""SELECT * FROM mat_sim_abonnements where idsim=$idsim and idabonnement= $idsub """.as(SimSubscription.parser.singleOpt)
  }

  override def getSimBySubscription(idsub: Int): Option[SimSubscription] = database.withConnection { implicit c =>
    // Current link of the subscription; two current rows make singleOpt fail rather than pick one.
    SQL"""SELECT * FROM mat_sim_abonnements where idabonnement= $idsub
                 and (datedebut is null or datedebut < now())
                and (datefin is null or datefin > now() ) """.as(SimSubscription.parser.singleOpt)
  }

  /** List all subscriptions that are currently running (started and not ended)
    * */
  override def getAllLastSituation(): Seq[SimSubscription] = database.withConnection { implicit c =>
     SQL"SELECT * FROM mat_sim_abonnements where (datedebut is null or datedebut < now()) and (datefin is null or datefin > now())".as(SimSubscription.parser.*)
  }

  /**
    * Update a SimSubscription
    *
    * @param simsub : a SimSubscription object with new values
    * @return
    */
  override def update(simsub: SimSubscription): Int = database.withConnection { implicit c =>
    // The WHERE clause matches on the same idSubscription that is written back, so this cannot
    // move a link to another subscription; None values are written as SQL null and clear those
    // columns.
    SQL"""UPDATE mat_sim_abonnements SET idabonnement = ${simsub.idSubscription},
          datedebut = ${simsub.startDate.map(_.toDate)},
          datefin=  ${simsub.endDate.map(_.toDate)},
          commentaire=  ${simsub.comment},
          jobexecutionid= ${simsub.jobExecutionId},
          datemaj = ${simsub.updateDate.map(_.toDate)},
          loginmaj= ${simsub.updateLogin},
           codegestionnaire = ${simsub.managerCode}
           WHERE idsim = ${simsub.idSim} and idabonnement = ${simsub.idSubscription} """.executeUpdate()
  }

  /**
    * Create a SimSubscription
    *
    * @param simsub : a SimSubscription object with new values
    * @return
    */
  override def create(simsub: SimSubscription): Int = database.withConnection { implicit c =>
    // Finds the SIM whose link to this subscription has no end date; more than one such row makes
    // singleOpt fail.
    val idSim: Option[Int] = SQL"""
            SELECT idsim
            FROM mat_sim_abonnements
            WHERE idabonnement=${simsub.idSubscription} and datefin isnull
        """.as(scalar[Int].singleOpt)

    // Example: subscription 7 is open on SIM 3 and the new row links SIM 5 to 7, so SIM 3's link
    // is ended at the new start date.
    if (idSim.isDefined && idSim.get != simsub.idSim) {
      // startDate must be defined here and below, since .get throws when it is None.
      closeLastSubscriptionWC(idSim.get, simsub.startDate.get)
    }

    // Also ends the new SIM's own open link, so that only the inserted row is left open for it.
    closeLastSubscriptionWC(simsub.idSim, simsub.startDate.get)

    SQL"""
            INSERT INTO mat_sim_abonnements(
                idsim,
                idabonnement,
                datedebut,
                datefin,
                commentaire,
                jobexecutionid,
                datemaj,
                loginmaj,
                codegestionnaire
            ) VALUES (
                ${simsub.idSim},
                ${simsub.idSubscription},
                ${simsub.startDate.map(_.toDate)},
                ${simsub.endDate.map(_.toDate)},
                ${simsub.comment},
                ${simsub.jobExecutionId},
                ${simsub.updateDate.map(_.toDate)},
                ${simsub.updateLogin},
                ${simsub.managerCode}
            )
        """.executeUpdate()
  }

  /**
   * Runs the close on its own connection; callers already holding one use the WC variant.
   */
  override def closeLastSubscription(idSim: Int, date: DateTime = DateTime.now()): Int = database.withConnection { implicit c =>
    closeLastSubscriptionWC(idSim, date)
  }

  override def closeLastSubscriptionWC(idSim: Int, date: DateTime = DateTime.now())(implicit c: Connection): Int = {
    // Ends only the SIM's open row whose start equals the latest current start; coalesce lets a
    // null start match a null subquery result. Returns 0 when no row matches.
    SQL"""UPDATE mat_sim_abonnements SET
          datefin = ${date.toDate}
          WHERE idsim = $idSim and datefin is null
                       and coalesce(datedebut, '1900-01-01') = coalesce((select max(msa2.datedebut) from mat_sim_abonnements msa2
                       where (msa2.datedebut <= now() or msa2.datedebut is null)
                       and (msa2.datefin is null or msa2.datefin >= now())
                       and  msa2.idsim = $idSim group by msa2.datedebut order by msa2.datedebut desc limit 1), '1900-01-01')""".executeUpdate()
  }

  /**
    * Delete a SimSubscription
    *
    * @param idsim : id of the sim
    * @param idsub : id of the subscription
    * @return
    */
  override def delete(idsim: Int, idsub: Int): Int = database.withConnection { implicit c =>
    // Only this delete count is returned; the counts from the two reopening updates are dropped.
    val res = SQL"""DELETE FROM mat_sim_abonnements WHERE idsim = $idsim and idabonnement= $idsub""".executeUpdate()

    // Reopens the subscription's latest remaining row; rows with a null start never equal the max,
    // so they stay closed.
    SQL"""
            UPDATE mat_sim_abonnements
            SET datefin = null
            WHERE idabonnement = $idsub
              and datedebut = (select max(datedebut) from mat_sim_abonnements where idabonnement = $idsub)
        """.executeUpdate()

    // Same reopening for the SIM's latest remaining row.
    SQL"""
            UPDATE mat_sim_abonnements
            SET datefin = null
            WHERE idsim = $idsim
              and datedebut = (select max(datedebut) from mat_sim_abonnements where idsim = $idsim)
        """.executeUpdate()

    res
  }

  /**
    * Get all Sim for a subscription
    *
    * @param id : subscription id
    * @return
    */
  override def getAllSimBySubscription(id: Int): Seq[SimSubscription] = database.withConnection { implicit c =>
    // Returns every row, closed ones included, in no set order.
    SQL"SELECT * FROM mat_sim_abonnements WHERE idabonnement=$id".as(SimSubscription.parser *)
  }

  /**
    * Get all Subscription for a sim
    *
    * @param id : sim id
    * @return
    */
  override def getAllSubscriptionBySim(id: Int): Seq[SimSubscription] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_sim_abonnements WHERE idsim=$id".as(SimSubscription.parser *)
  }
}
