/*
 * Anorm SQL access to the `mat_sim_situations` table, which holds the dated situations of each
 * SIM, plus the linked subscription situations. Read methods each open a pooled connection and map
 * rows through `SimSituation.parser`. Creation and update are handed to the injected
 * `SimSubscriptionSituationDao`, passing it the open connection. Deletion with links and gap
 * filling issue several dependent statements on one connection, so their order matters.
 */
package fr.belrabex.daeau.materiel.anorms.sim

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.Input.SimSituationInput
import fr.belrabex.daeau.materiel.domain.model.sim.{SimSituation, SimSubscription}
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionSituation
import fr.belrabex.daeau.materiel.itf.MaterielTypeDao
import fr.belrabex.daeau.materiel.itf.sim.SimSituationDao
import fr.belrabex.daeau.materiel.itf.simSubscription.SimSubscriptionSituationDao
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The injected `Database` is implicit and is used by every method to obtain its connection or
 * transaction.
 */
class AnormSimSituationDao @Inject() (implicit database: Database,
                                      simSubscriptionSituation : SimSubscriptionSituationDao,
                                      materielTypeDao : MaterielTypeDao)
  extends SimSituationDao {

  /**
   * Returns every situation of the SIM with no ordering, or an empty sequence if it has none.
   */
  override def getSimSituations(idSim: Int) : Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_sim_situations where idsim=$idSim""".as(SimSituation.parser.*)
    }
  }

  override def getSimSituation(idSimSituation: Int) : Option[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_sim_situations where idsimsituation=$idSimSituation""".as(SimSituation.parser.singleOpt)
    }
  }

  /**
   * All three filters must match, so a situation is returned only if it has this event code and
   * this exact site type and code.
   */
  override def getSituationsByEvent(eventId : Int, stationType : Int, stationId : Int): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * FROM mat_sim_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId""".as(SimSituation.parser.*)
    }
  }

  /**
   * Despite the name, returns every state-code-1 situation at the site whose date range covers
   * today, with a null end counting as open. This can give several rows or none.
   */
  override def getLastSimSituation(idSite :Int, typeSite :Int) : Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_sim_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(SimSituation.parser.*)
    }
  }

  /**
   * For example, two situations dated on the same latest day with ids 40 and 42 give id 42. A SIM
   * without situations gives None.
   */
  override def getLastSimSituation(idSim : Int) : Option[SimSituation] = {
    database.withConnection { implicit c =>
      // If several situations share the latest date, the most recently inserted one is taken.
      SQL"""select * from mat_sim_situations where idsim=$idSim
                  and datesituation in (select max(datesituation) from mat_sim_situations where idsim=$idSim)
                  order by idsimsituation desc limit 1""".as(SimSituation.parser.singleOpt)
    }
  }

  /**
   * The subquery finds each SIM's latest situation date, and the join keeps only that SIM's
   * situations on that date. If all of a SIM's dates are null, the max is null and the `isnull`
   * branch keeps all of its rows.
   */
  override def getAllLastSituation(): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * 
            from mat_sim_situations as mat_sit 
              right join 
                (select idsim, max(datesituation) as datesituation from mat_sim_situations where idsim notnull group by idsim) as mat
              on mat_sit.idsim= mat.idsim where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
      """.as(SimSituation.parser.*)
    }
  }
  /**
   * First selects distinct SIMs that either have the given manager code or have an open state-1
   * situation at a site listed for this login in `utilisateurs_stations`. The `case` maps the
   * station type text to numbers 1 to 7 so it can be compared with `typesite`. SIMs referenced by
   * `mat_equipements` are excluded. Each remaining SIM is joined to its latest-dated situation,
   * and SIMs with no situation are dropped by the final `notnull` filter.
   */
  override def getAllAuthorizeLastSituation(code : Double, login: String): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select idsimsituation, codesite, typesite, libellesite, mat_sit.idsim, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement, mat_sit.codegestionnaire
            from
                (select distinct me.idsim
                from
                    mat_sim as me left join mat_sim_situations mes on me.idsim = mes.idsim left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idsim not in (select idsim from mat_equipements where idsim notnull)) as mat_id
            left join (select idsim, max(datesituation) as datesituation from mat_sim_situations group by idsim) as mat on mat_id.idsim=mat.idsim
            left join mat_sim_situations as mat_sit on mat_sit.idsim=mat.idsim and mat_sit.datesituation = mat.datesituation where idsimsituation notnull""".as(SimSituation.parser.*)
    }
  }

  /**
   * Returns state-code-3 situations in effect today, meaning they started on or before today and
   * end today, later, or never.
   */
  override def getAllMaintenanceSim() : Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_sim_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(SimSituation.parser.*)
    }
  }

  /**
   * The delegate runs inside one transaction with `checkAssociated = true`. A failure in any of
   * its statements rolls back the whole creation. Its pair result is passed through unchanged.
   */
  override def create(simSituationInput: SimSituationInput) : (Int, Int) = {
    database.withTransaction { implicit c =>
      simSubscriptionSituation.createSimSituationWC(simSituationInput, checkAssociated = true)
    }
  }
  /**
   * Unlike `create`, this runs on a plain connection, not in a transaction.
   */
  override def update(simSituation: SimSituation) : Int = {
    database.withConnection { implicit c =>
      simSubscriptionSituation.updateSimSituationWC(simSituation)
    }
  }
  override def delete(id: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE FROM mat_sim_situations WHERE idsimsituation = ${id}""".executeUpdate()
    }
  }

  // Deletes the situation, reopens the previous one, and removes the matching subscription situation if any
  override def deleteWithLinkedSimSituation(simSituationId: Int, simSituation: SimSituation): Int = {
    // The steps share one transaction, so the delete, the reopening and the subscription cleanup
    // are committed together or not at all.
    database.withTransaction { implicit c =>
      // The SIM id is read before the delete because the row is gone afterwards. For an unknown id
      // it is None, and the reopening step is skipped.
      val idSim = SQL"""SELECT idsim FROM mat_sim_situations WHERE idsimsituation=$simSituationId""".as(SqlParser.scalar[Int].singleOpt)
      val deleteSimSituation = SQL"""DELETE FROM mat_sim_situations WHERE idsimsituation = ${simSituationId}  """.executeUpdate()

      if (idSim.isDefined){
        // Clears the end date of the SIM's remaining latest-dated situation, so it becomes open
        // again. If no situation remains, the subquery yields null and no row is updated.
        SQL"""
                    UPDATE mat_sim_situations
                    SET datefinsituation = null
                    WHERE idsim = ${idSim.get}
                      and datesituation = (select max(datesituation) from mat_sim_situations where idsim = ${idSim.get})
                """.executeUpdate()}
      // The subscription is found from the caller's `simSituation` (SIM id and situation date),
      // not from the deleted row. A null date matches nothing, so the cleanup then does nothing.
      val simSubscription : Option[SimSubscription] = SQL"""SELECT * FROM mat_sim_abonnements WHERE idsim = ${simSituation.idSim} AND datedebut = ${simSituation.situationDate.map(_.toDate)} """.as(SimSubscription.parser.singleOpt)
      val subscriptionSituation : Option[SubscriptionSituation] = simSubscription match {
        case Some(simSubscription) =>
          // The subscription situation must match on site code, type, name and date all together.
          // Any mismatch leaves it untouched.
          SQL"""SELECT * FROM mat_abonnements_situations WHERE idabonnement = ${simSubscription.idSubscription} AND codesite = ${simSituation.siteCode} AND typesite = ${simSituation.siteType}
        AND libellesite = ${simSituation.siteName} AND datesituation = ${simSituation.situationDate.map(_.toDate)} """.as(SubscriptionSituation.parser.singleOpt)
        case _ => None

      }
        val deleteSubSituation = subscriptionSituation  match {
          case Some(subscriptionSituation) =>
            // Delete first, then reopen that subscription's latest remaining situation, mirroring
            // the SIM-side steps above.
            val res = SQL"""DELETE FROM mat_abonnements_situations WHERE idabonnementsituation = ${subscriptionSituation.idSubscriptionSituation} """.executeUpdate()
            SQL"""
                        UPDATE mat_abonnements_situations
                        SET datefinsituation = null
                        WHERE idabonnement = ${subscriptionSituation.idSubscription}
                          and datesituation = (select max(datesituation) from mat_abonnements_situations where idabonnement = ${subscriptionSituation.idSubscription})
                    """.executeUpdate()

            res
          case _ =>
            0
        }

      // The total number of deleted rows: for example, 1 SIM situation plus 1 subscription
      // situation gives 2, and without a matching subscription it gives 1.
      deleteSubSituation + deleteSimSituation
    }
  }

  // Inserts automatic "in stock" situations covering the gaps between the existing situations of a sim
  override def fillEmptySituation (idSim : Int, jobExecutionId : Int ): Int ={
    database.withConnection{ implicit c =>

      // Looks up the state id labelled "En stock". Every inserted row uses it as its state.
      val situation: Option[Int] = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", "En stock")
      // The purchase date is the start of the first gap, before the earliest situation.
      val situationDate: Option[DateTime] = SQL"""SELECT dateachat FROM mat_sim where idsim= $idSim """.as(SqlParser.scalar[DateTime].singleOpt)
      // New ids are numbered after the current maximum id across all SIMs, not only this one.
      val maxId : Option[Int] = SQL"""SELECT max(idsimsituation) FROM mat_sim_situations  """.as(SqlParser.scalar[Int].singleOpt)
      val nbsituation : Option[Int] = SQL"""SELECT count(idsimsituation) FROM mat_sim_situations where idsim= $idSim  """.as(SqlParser.scalar[Int].singleOpt)

      // With existing situations, each situation's end date is paired with the earliest situation
      // starting on or after it. The purchase date is also paired with the earliest start. Each
      // pair whose start is before its end becomes a gap. An end date with no later situation
      // gives an open gap. Example: purchase 01-01, situations 03-01 to 05-01 and 06-01 with no
      // end give gaps 01-01 to 03-01 and 05-01 to 06-01, with ids maxId+1 and maxId+2 in start
      // order.
      if (nbsituation.isDefined && nbsituation.get > 0)
        SQL"""insert into mat_sim_situations (idsimsituation,idsim, codeetat , commentaire,  datesituation,datefinsituation , jobexecutionid )
                    select  count(*) OVER (ORDER BY datedebutsituation) + $maxId as ROWNUM , $idSim, $situation , 'ajout automatique' ,datedebutsituation,  datefinsituation , $jobExecutionId  from (
                        select     min (mms.datesituation) as datefinsituation,  mms1.datefinsituation  as datedebutsituation, mms.idsim
                    from mat_sim_situations mms1 left join mat_sim_situations mms
                    on (mms.idsim =  mms1.idsim  and mms.datesituation >= mms1.datefinsituation)
                    where  mms1.idsim =$idSim
                    group by mms1.datefinsituation, mms.idsim
                    union
                    select min (mms.datesituation) as datefinsituation , ${situationDate.map(_.toDate)} as datedebutsituation , $idSim as idsim
                    from mat_sim_situations mms where  mms.idsim =$idSim
                    )tout
                    where tout.datedebutsituation < tout.datefinsituation
                     or ( datefinsituation is null and datedebutsituation is not null) """.executeUpdate()
      else
        // With no situations, the self-join yields nothing. The union row (null end, purchase date
        // as start) passes the null-end filter, so one open "in stock" situation starting at the
        // purchase date is inserted. If the purchase date is null, nothing is inserted.
        SQL"""insert into mat_sim_situations (idsimsituation,idsim, codeetat , commentaire,  datesituation,datefinsituation, jobexecutionid )
                        select  count(*) OVER (ORDER BY datedebutsituation) + $maxId as ROWNUM , $idSim, $situation , 'ajout automatique' ,datedebutsituation,  datefinsituation , $jobExecutionId  from (
                             select     min (mms.datesituation) as datefinsituation,  mms1.datefinsituation  as datedebutsituation, mms.idsim
                        from mat_sim_situations mms1 left join mat_sim_situations mms
                        on (mms.idsim =  mms1.idsim  and mms.datesituation >= mms1.datefinsituation)
                        where  mms1.idsim =$idSim
                        group by mms1.datefinsituation, mms.idsim
                         union select null,dateachat as datedebutsituation , $idSim as idsim FROM mat_sim where idsim= $idSim
                        )tout
                        where tout.datedebutsituation < tout.datefinsituation
                         or ( datefinsituation is null and datedebutsituation is not null)  """.executeUpdate()
    }

  }

}
