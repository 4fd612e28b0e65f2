/*
 * Records dated status situations for SIMs and for subscriptions, each in its own table, and
 * optionally copies a new situation onto the SIM or subscription that is currently linked to it.
 * The two checking create methods call each other with checkAssociated set to false, so the copy
 * goes only one level deep and never comes back. Before inserting, each checking create reuses an
 * identical existing row, or closes or bridges the latest situation. New ids are read as max plus
 * one on the caller's connection. The table lock taken outside autocommit keeps those reads
 * consistent until commit.
 */
package fr.belrabex.daeau.materiel.anorms.simSubscription

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.{SimSituationInput, SubscriptionSituationInput}
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation
import fr.belrabex.daeau.materiel.itf.simSubscription.SimSubscriptionSituationDao
import play.api.db.Database

/**
 * Every method uses the caller's implicit Connection, so the caller decides the transaction
 * boundaries and the commit.
 */
class AnormSimSubscriptionSituationDao @Inject() (implicit database: Database) extends SimSubscriptionSituationDao{

  /**
   * Returns (id, rows inserted). When an identical situation already exists, its id is returned
   * with 0 and nothing is written. When the SIM already has situations, situationDate must be
   * defined, because it is read with get.
   */
  override def createSimSituationWC(simSituationInput: SimSituationInput, checkAssociated: Boolean)(implicit c: Connection): (Int, Int) = {
    // Serialises concurrent creations until commit, so each reads its own maximum ids. Both tables
    // are taken at once, in the order that a linked delete writes them.
    if (!c.getAutoCommit) SQL"LOCK TABLE mat_sim_situations, mat_abonnements_situations IN SHARE ROW EXCLUSIVE MODE".execute()

    // An identical situation means the same SIM, status code and start date. A None date binds SQL
    // null, and a null never matches with =, so it finds nothing. singleOpt fails if several rows
    // match.
    val situation : Option[SimSituation] = SQL"""select * from mat_sim_situations where idSim =  ${simSituationInput.idSim}
              and codeetat= ${simSituationInput.statusCode} and datesituation = ${simSituationInput.situationDate.map(_.toDate)}""".as(SimSituation.parser.singleOpt)
    situation match {
      case None =>
        // This fetches the situation with the latest date for this SIM. If several rows share that
        // maximum date, the most recently inserted one is taken.
        val lastSituation : Option[SimSituation] = SQL"""
                select *
                from mat_sim_situations
                where idsim=${simSituationInput.idSim} and datesituation in (select max(datesituation) from mat_sim_situations where idsim=${simSituationInput.idSim})
                order by idsimsituation desc limit 1
            """.as(SimSituation.parser.singleOpt)

        lastSituation.map { sit =>
          // Example: the latest situation opened on 1 March with no end date, and the new one is
          // dated 10 March. The old row is given an end date of 10 March. If both are dated 1
          // March, it is closed on 1 March.
          if (sit.situationEndDate.isEmpty && !sit.situationDate.get.isAfter(simSituationInput.situationDate.get)) {
            // An open latest situation that started earlier or on the same date is closed on the new
            // situation's date.
            updateSimSituationWC(sit.copy(situationEndDate = simSituationInput.situationDate))
          }

          // This branch cannot run in the same pass as the previous one, which needs an empty end
          // date. Example: the latest situation ended on 5 March and the new one starts on 10
          // March. A status 2 row from 5 to 10 March is inserted to fill the gap, with no
          // duplicate check and no mirroring.
          if (sit.situationEndDate.isDefined && sit.situationEndDate.get.isBefore(simSituationInput.situationDate.get)) {
            val newSit = SimSituationInput(None, None, None, simSituationInput.idSim, Some(2), None, sit.situationEndDate, simSituationInput.situationDate, None, None, None, None)
            createSimSituationWithConnection(newSit)
          }
        }

        // Mirroring looks for the subscription whose link to this SIM has no end date (datefin is
        // null). The lookup fails if more than one open link exists.
        if(checkAssociated) {
          //Gestion de l'abonnement
          val idSubscription : Option[Long] = SQL"select idabonnement from mat_sim_abonnements where idsim=${simSituationInput.idSim} and datefin isnull".as(scalar[Long].singleOpt)
          if (idSubscription.isDefined){
            val subscriptionSituation = SubscriptionSituationInput(
              simSituationInput.siteCode, simSituationInput.siteType, simSituationInput.siteName, idSubscription.get.toInt,
              simSituationInput.statusCode, simSituationInput.comment, simSituationInput.situationDate, simSituationInput.situationEndDate,
              simSituationInput.campaignCode, simSituationInput.eventCode, simSituationInput.jobexecutionid, simSituationInput.administratorCode
            )
            // Passing false stops the subscription side from copying back onto the SIM. Its
            // returned ids are discarded.
            createSubscriptionSituationWC(subscriptionSituation, false)
          }
        }
        //Création de la situation
        createSimSituationWithConnection(simSituationInput)
      case Some(sit) =>
        (sit.idSimSituation, 0)
    }
  }

  override def createSimSituationWithConnection(simSituationInput: SimSituationInput)(implicit c: Connection): (Int, Int) = {
    // Example: an empty table gives coalesce(null, 1) = 1, and a maximum of 41 gives 42. In
    // autocommit mode no lock is taken, so two callers can read the same maximum.
    val id = SQL"SELECT coalesce(max(idsimsituation)+1, 1) as id FROM mat_sim_situations".as(scalar[Int].singleOpt).getOrElse(1)
    // Returns the new id with the insert's row count.
    val result =
      SQL"""INSERT INTO mat_sim_situations (idsimsituation, codesite, typesite,
                   libellesite, idsim, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement,jobexecutionid, codegestionnaire)
               VALUES (
               $id,
               ${simSituationInput.siteCode},
               ${simSituationInput.siteType},
               ${simSituationInput.siteName},
               ${simSituationInput.idSim},
               ${simSituationInput.statusCode},
               ${simSituationInput.comment},
               ${simSituationInput.situationDate.map(_.toDate)},
               ${simSituationInput.situationEndDate.map(_.toDate)},
               ${simSituationInput.campaignCode},
               ${simSituationInput.eventCode},
               ${simSituationInput.jobexecutionid},
               ${simSituationInput.administratorCode}
               )""".executeUpdate()
    (id, result)
  }

  /**
   * Rewrites every column except jobexecutionid from the given object, keyed by idsimsituation. It
   * returns the number of rows changed, which is 0 when the id does not exist.
   */
  override def updateSimSituationWC(simSituation: SimSituation)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_sim_situations SET
               codesite = ${simSituation.siteCode},
               typesite = ${simSituation.siteType},
               libellesite = ${simSituation.siteName},
               idsim = ${simSituation.idSim},
               codeetat = ${simSituation.statusCode},
               commentaire = ${simSituation.comment},
               datesituation = ${simSituation.situationDate.map(_.toDate)},
               datefinsituation = ${simSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${simSituation.campaignCode},
               codeevenement = ${simSituation.eventCode},
               codegestionnaire = ${simSituation.administratorCode}
            WHERE idsimsituation = ${simSituation.idSimSituation}""".executeUpdate()
  }

  /**
   * Mirrors the SIM version with the tables swapped. The same preconditions and return values
   * apply.
   */
  override def createSubscriptionSituationWC(sit: SubscriptionSituationInput, checkAssociated: Boolean)(implicit c: Connection): (Int, Int)  = {
    // Serialises concurrent creations until commit, so each reads its own maximum ids. Both tables
    // are taken at once, in the order that a linked delete writes them.
    if (!c.getAutoCommit) SQL"LOCK TABLE mat_sim_situations, mat_abonnements_situations IN SHARE ROW EXCLUSIVE MODE".execute()

    // Unlike the SIM check, the site type must also match. A None siteType, like a None date,
    // never matches, so a new row is inserted.
    val situation : Option[SubscriptionSituation] = SQL"""select * from mat_abonnements_situations where idabonnement = ${sit.idSubscription}
               and  typesite =${sit.siteType} and codeetat= ${sit.statusCode} and datesituation = ${sit.situationDate.map(_.toDate)}""".as(SubscriptionSituation.parser.singleOpt)
    situation match {
      case None =>
        // Among the rows with the subscription's latest start date, the one with the highest id is
        // taken.
        val lastSituation : Option[SubscriptionSituation] = SQL"""
                select *
                from mat_abonnements_situations
                where idabonnement=${sit.idSubscription} and datesituation in (select max(datesituation) from mat_abonnements_situations where idabonnement=${sit.idSubscription})
                order by idAbonnementsituation desc limit 1
            """.as(SubscriptionSituation.parser.singleOpt)

        lastSituation.map { situation =>
          // An open latest situation that started on or before the new date is closed on that
          // date.
          if (situation.situationEndDate.isEmpty && !situation.situationDate.get.isAfter(sit.situationDate.get)) {
            updateSubscriptionSituationWC(situation.copy(situationEndDate = sit.situationDate))
          }
          // A gap after a closed latest situation is bridged by a status 2 row from the old end
          // date to the new start date.
          if (situation.situationEndDate.isDefined && situation.situationEndDate.get.isBefore(sit.situationDate.get)) {
            val newSit = SubscriptionSituationInput(None, None, None, sit.idSubscription, Some(2), None, situation.situationEndDate, sit.situationDate, None, None, None, None)
            createSubscriptionSituationWithConnection(newSit)
          }
        }

        if(checkAssociated) {
          //Gestion de la SIM
          val idSim : Option[Long] = SQL"select idsim from mat_sim_abonnements where idabonnement=${sit.idSubscription} and datefin isnull".as(scalar[Long].singleOpt)
          if (idSim.isDefined) {
            val simSituation = SimSituationInput(
              sit.siteCode, sit.siteType, sit.siteName, idSim.get.toInt,
              sit.statusCode, sit.comment, sit.situationDate, sit.situationEndDate, sit.campaignCode,
              sit.eventCode, sit.jobexecutionid, sit.administratorCode
            )
            // false keeps the SIM side from creating another subscription situation.
            createSimSituationWC(simSituation, false)
          }
        }
        //Création de la situation
        createSubscriptionSituationWithConnection(sit)

      // A duplicate returns its existing id and 0 rows inserted.
      case Some(situation) =>
        (situation.idSubscriptionSituation, 0)

    }
  }

  override def createSubscriptionSituationWithConnection(sit: SubscriptionSituationInput)(implicit c: Connection): (Int, Int) = {
    // Uses the same max plus one scheme as the SIM ids. It relies on the lock for consistency
    // outside autocommit.
    val id = SQL"SELECT coalesce(max(idAbonnementsituation)+1, 1) as id FROM mat_abonnements_situations".as(scalar[Int].singleOpt).getOrElse(1)
    val result =
      SQL"""
            INSERT INTO mat_abonnements_situations(
                idAbonnementsituation,
                codesite,
                typesite,
                libellesite,
                idabonnement,
                codeetat,
                codecampagne,
                datesituation,
                datefinsituation,
                commentaire,
                codeevenement,
                jobexecutionid,
                codegestionnaire
            ) VALUES (
                $id,
                ${sit.siteCode},
                ${sit.siteType},
                ${sit.siteName},
                ${sit.idSubscription},
                ${sit.statusCode},
                ${sit.campaignCode},
                ${sit.situationDate.map(_.toDate)},
                ${sit.situationEndDate.map(_.toDate)},
                ${sit.comment},
                ${sit.eventCode},
                ${sit.jobexecutionid},
                ${sit.administratorCode}
            )
        """.executeUpdate()
    (id, result)
  }

  /**
   * Writes back every column except jobexecutionid. The usual caller is the closing step, which
   * changes only the end date. It returns the number of rows updated.
   */
  override def updateSubscriptionSituationWC(abo: SubscriptionSituation)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_abonnements_situations SET
            codesite = ${abo.siteCode},
            typesite = ${abo.siteType},
            libellesite = ${abo.siteName},
            idabonnement = ${abo.idSubscription},
            codeetat = ${abo.statusCode},
            codecampagne = ${abo.campaignCode},
            datesituation = ${abo.situationDate.map(_.toDate)},
            datefinsituation = ${abo.situationEndDate.map(_.toDate)},
            commentaire = ${abo.comment},
            codeevenement= ${abo.eventCode},
            codegestionnaire = ${abo.administratorCode}
          WHERE idAbonnementsituation = ${abo.idSubscriptionSituation}""".executeUpdate()
  }
}
