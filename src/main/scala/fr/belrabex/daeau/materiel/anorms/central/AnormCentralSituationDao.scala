/*
 * Reads and writes rows of mat_centrales_situations, the dated status history of each central,
 * using Anorm SQL over Play's injected Database. Each query method opens its own connection and
 * maps rows with CentralSituation.parser. create runs in one transaction: it locks the table,
 * skips duplicates, closes or bridges the previous situation, then inserts through
 * createWithConnection. The *WithConnection variants use the caller's implicit Connection so they
 * join that transaction. New ids are computed as max+1 in SQL, and fillEmptySituation inserts "En
 * stock" rows into the date gaps between existing situations.
 */
package fr.belrabex.daeau.materiel.anorms.central

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.materiel.domain.Input.CentralSituationInput
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation
import fr.belrabex.daeau.materiel.itf.MaterielTypeDao
import fr.belrabex.daeau.materiel.itf.central.CentralSituationDao
import play.api.db.Database

import javax.inject.Inject

/**
 * materielTypeDao is used only by fillEmptySituation, to look up the status code to insert.
 */
class AnormCentralSituationDao @Inject() (implicit database: Database, materielTypeDao: MaterielTypeDao) extends CentralSituationDao {

  /**
   * Returns every situation of one central in database order, or an empty Seq when it has none.
   */
  override def getCentralSituations(idCentral : Int) : Seq[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_centrales_situations where idcentrale=$idCentral"
        .as(CentralSituation.parser.*)
    }
  /**
   * singleOpt gives None when no row matches and fails if more than one does.
   */
  override def getCentralSituation(idCentralSituation : Int) : Option[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_centrales_situations where idcentralesituation=$idCentralSituation"
        .as(CentralSituation.parser.singleOpt)
    }

  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[CentralSituation] = database.withConnection { implicit c =>
    SQL"select * FROM mat_centrales_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId"
      .as(CentralSituation.parser.*)
  }

  /**
   * Despite the name, returns every status-1 situation of the site that is current today: started
   * on or before current_date and ending today or later, or not at all. For example, a row started
   * yesterday with a null end is kept, and one that ended yesterday is dropped.
   */
  override def getLastCentralSituation(idSite : Int, typeSite : Int) : Seq[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations s where s.codeetat= 1 and s.codesite = ${idSite}
                  and s.typesite = ${typeSite} and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date"""
        .as(CentralSituation.parser.*)
    }

  /**
   * Keeps the rows whose date equals the central's latest date. Two situations sharing that date
   * make singleOpt fail, and a central with no situations gives None.
   */
  override def getLastCentralSituation(idCentral : Int) : Option[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations where idcentrale=$idCentral
                  and datesituation in (select max(datesituation) from mat_centrales_situations where idcentrale=$idCentral)""".as(CentralSituation.parser.singleOpt)
    }

  /**
   * The derived table holds each central's latest date and the join pairs it with that central's
   * rows, keeping only rows at that date. Ties give several rows per central, and a central whose
   * dates are all null keeps all its rows through the isnull branch.
   */
  override def getAllLastSituation() : Seq[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"""select *
                from mat_centrales_situations as mat_sit
                    right join
                        (select idcentrale, max(datesituation) as datesituation from mat_centrales_situations where idcentrale notnull group by idcentrale) as mat
                    on mat_sit.idcentrale= mat.idcentrale where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
            """
        .as(CentralSituation.parser.*)
    }

  /**
   * mat_id selects distinct centrals that either belong to administrator code or have an open
   * status-1 situation on a station linked to login. The station type text is mapped to the
   * numeric typesite 1–7 and the identifier is converted to a number to match codesite. Centrals
   * referenced in mat_equipements are excluded, and only each central's latest situation is
   * returned.
   */
  override def getAllAuthorizeLastSituation(code : Double, login : String) : Seq[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"""select idcentralesituation, codesite, typesite, libellesite, mat_sit.idcentrale, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement, mat_sit.codegestionnaire
            from
                (select distinct me.idcentrale
                from
                    mat_centrales as me left join mat_centrales_situations mes on me.idcentrale = mes.idcentrale left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=${code} and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=${login})) and me.idcentrale not in (select idcentrale from mat_equipements where idcentrale notnull)) as mat_id
            left join (select idcentrale, max(datesituation) as datesituation from mat_centrales_situations group by idcentrale) as mat on mat_id.idcentrale=mat.idcentrale
            left join mat_centrales_situations as mat_sit on mat_sit.idcentrale=mat.idcentrale and mat_sit.datesituation = mat.datesituation where idcentralesituation notnull""".as(CentralSituation.parser.*)
    }

  /**
   * Uses the same today window as the site query, but for status 3 across all sites.
   */
  override def getAllMaintenanceCentral() : Seq[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_centrales_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date"""
        .as(CentralSituation.parser.*)
    }

  override def create(centralSituationInput: CentralSituationInput) : (Int, Int) = database.withTransaction { implicit  c =>

    // Serialises concurrent creations until commit so each one reads its own maximum id.
    SQL"LOCK TABLE mat_centrales_situations IN SHARE ROW EXCLUSIVE MODE".execute()

    // An existing row with the same central, site type, status and start date makes create return
    // its id with 0 rows inserted. A missing situationDate binds null, which matches no row.
    val situation = SQL"""
                select *
                from mat_centrales_situations
                where idcentrale = ${centralSituationInput.idCentral}
                  and typesite =${centralSituationInput.siteType}
                  and codeetat= ${centralSituationInput.statusCode}
                  and datesituation = ${centralSituationInput.situationDate.map(_.toDate)}
            """.as(CentralSituation.parser.singleOpt)

    if(situation.isEmpty)  {
      // situationDate is read with .get below, so it must be set whenever the central already has
      // a situation.
      val lastSituation = getLastCentralSituation(centralSituationInput.idCentral)
      // Both checks use the previous row as read. If it started Jan 1 and is open, a new situation
      // on Mar 1 sets its end to Mar 1, and no gap row follows. If it ended Feb 1, a status-2 row
      // from Feb 1 to Mar 1 is inserted instead.
      lastSituation.map( sit => {

        // close the open previous situation at the new situation's date
        if(sit.situationEndDate.isEmpty && sit.situationDate.get.isBefore(centralSituationInput.situationDate.get)) {
          updateWithConnection(sit.copy(situationEndDate = centralSituationInput.situationDate))
        }
        // fill the gap between the previous situation's end and the new one with status 2
        if(sit.situationEndDate.isDefined && sit.situationEndDate.get.isBefore(centralSituationInput.situationDate.get)) {
          // The gap row has no site, name or comment. Its arguments are positional, so their order
          // must follow CentralSituationInput's constructor. The returned id pair is discarded.
          val newSit = new CentralSituationInput(None, None, None, centralSituationInput.idCentral, Some(2), None, sit.situationEndDate, centralSituationInput.situationDate, None, None, None, None)
          createWithConnection(newSit)
        }
      })
      // create's result is this insert's new id and row count.
      createWithConnection(centralSituationInput)
    }
    else {
      (situation.get.idCentralSituation, 0)
    }
  }

  /**
   * The id is the table's max plus 1, and coalesce makes it 1 on an empty table; for example, a
   * max of 41 gives 42. Because it runs on the caller's connection, inside create it stays under
   * the table lock.
   */
  override def createWithConnection(centralSituationInput: CentralSituationInput)(implicit c: Connection) : (Int, Int) = {
    val id =
      SQL"""
            SELECT coalesce(max(idcentralesituation)+1, 1) as id FROM mat_centrales_situations
        """.as(SqlParser.scalar[Int].singleOpt).getOrElse(1)

    // None options are written as NULL columns; the method returns the new id and the inserted row
    // count.
    val result = SQL"""
            INSERT INTO mat_centrales_situations (
                idcentralesituation,
                codesite,
                typesite,
                libellesite,
                idcentrale,
                codeetat,
                commentaire,
                datesituation,
                datefinsituation,
                codecampagne,
                codeevenement,
                codegestionnaire
            ) VALUES (
                $id,
                ${centralSituationInput.siteCode},
                ${centralSituationInput.siteType},
                ${centralSituationInput.siteName},
                ${centralSituationInput.idCentral},
                ${centralSituationInput.statusCode},
                ${centralSituationInput.comment},
                ${centralSituationInput.situationDate.map(_.toDate)},
                ${centralSituationInput.situationEndDate.map(_.toDate)},
                ${centralSituationInput.campaignCode},
                ${centralSituationInput.eventCode},
                ${centralSituationInput.administratorCode}
            )
        """
      .executeUpdate()

    (id, result)
  }

  /**
   * Runs the update on a fresh connection with no surrounding transaction.
   */
  override def update(centralSituation: CentralSituation) : Int =
    database.withConnection { implicit c =>
      updateWithConnection(centralSituation)
    }

  /**
   * Overwrites every column, writing NULL for empty options, on the row with this id. It returns
   * the rows updated, which is 0 when the id does not exist.
   */
  override def updateWithConnection(centralSituation: CentralSituation)(implicit c: Connection): Int =
    SQL"""UPDATE mat_centrales_situations SET
               codesite = ${centralSituation.siteCode},
               typesite = ${centralSituation.siteType},
               libellesite = ${centralSituation.siteName},
               idcentrale = ${centralSituation.idCentral},
               codeetat = ${centralSituation.statusCode},
               commentaire = ${centralSituation.comment},
               datesituation = ${centralSituation.situationDate.map(_.toDate)},
               datefinsituation = ${centralSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${centralSituation.campaignCode},
               codeevenement = ${centralSituation.eventCode},
               codegestionnaire=${centralSituation.administratorCode}
            WHERE idcentralesituation = ${centralSituation.idCentralSituation}""".executeUpdate()

  override def delete(id: Int) : Int =
    database.withConnection { implicit c =>
      // The central is read before deleting, since the row is gone afterwards; an unknown id gives
      // None and skips the reopen step.
      val idCentral = SQL"SELECT idcentrale FROM mat_centrales_situations WHERE idcentralesituation=$id".as(SqlParser.scalar[Int].singleOpt)
      val res =
        SQL"DELETE FROM mat_centrales_situations WHERE idcentralesituation = $id".executeUpdate()

      // reopen the central's latest remaining situation
      if(idCentral.isDefined) {
        // Clears the end date of rows at the central's latest remaining date, so ties are all
        // reopened. If no situation remains, the max is null and nothing is updated.
        SQL"""
                    UPDATE mat_centrales_situations
                    SET datefinsituation = null
                    WHERE idcentrale = ${idCentral.get}
                      and datesituation = (select max(datesituation) from mat_centrales_situations where idcentrale = ${idCentral.get})
                """.executeUpdate()
      }

      // Only the delete count is returned; the reopen count is dropped.
      res
    }

  override def fillEmptySituation(idcentrales : Int, jobExecutionId : Int) : Int = database.withConnection { implicit c =>
    // Status code for the "En stock" label, which is written on every inserted row.
    val situation = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", "En stock")
    // The central's purchase date is the start of the first gap; it is None when the central is
    // missing.
    val situationDate = SQL"SELECT dateachat FROM mat_centrales where idcentrale= $idcentrales ".as(SqlParser.scalar[org.joda.time.DateTime].singleOpt)
    val maxId = SQL"SELECT max(idcentralesituation) FROM mat_centrales_situations  ".as(SqlParser.scalar[Int].singleOpt)
    val nbsituation = SQL"SELECT count(idcentralesituation) FROM mat_centrales_situations where idcentrale= $idcentrales  ".as(SqlParser.scalar[Int].singleOpt)
    // insert "in stock" situations covering the gaps between existing situations, starting at the purchase date
    if(nbsituation.isDefined && nbsituation.get > 0 )
       // Each existing end date is paired with the earliest situation starting on or after it, and
       // the union adds the span from purchase date to the earliest start. Spans with equal bounds
       // are dropped, and an unmatched end date gives an open-ended row. Ids are maxId plus a
       // running count ordered by start. Example: situations Jan 1–Feb 1 and Mar 1–open with
       // purchase Dec 1 insert Dec 1–Jan 1 as max+1 and Feb 1–Mar 1 as max+2.
       SQL"""insert into mat_centrales_situations (idcentralesituation,idcentrale, codeetat , commentaire,  datesituation,datefinsituation , jobexecutionid )
                    select  count(*) OVER (ORDER BY datedebutsituation) + $maxId as ROWNUM , $idcentrales, ${situation} , 'ajout automatique' ,datedebutsituation,  datefinsituation , ${jobExecutionId}  from (
                        select     min (mms.datesituation) as datefinsituation,  mms1.datefinsituation  as datedebutsituation, mms.idcentrale
                    from mat_centrales_situations mms1 left join mat_centrales_situations mms
                    on (mms.idcentrale =  mms1.idcentrale  and mms.datesituation >= mms1.datefinsituation)
                    where  mms1.idcentrale =$idcentrales
                    group by mms1.datefinsituation, mms.idcentrale
                    union
                    select min (mms.datesituation) as datefinsituation , ${situationDate.map(_.toDate)} as datedebutsituation , $idcentrales as idcentrale
                     from mat_centrales_situations mms where  mms.idcentrale =$idcentrales
                    )tout
                    where tout.datedebutsituation <> tout.datefinsituation
                     or ( datefinsituation is null and datedebutsituation is not null) """.executeUpdate()
    else
      // With no situations, the first branch of the union is empty. The purchase-date row then
      // yields one open-ended "En stock" situation starting at dateachat, or none if that date is
      // null.
      SQL"""insert into mat_centrales_situations (idcentralesituation,idcentrale, codeetat , commentaire,  datesituation,datefinsituation, jobexecutionid )
                        select  count(*) OVER (ORDER BY datedebutsituation) + $maxId as ROWNUM , $idcentrales, ${situation} , 'ajout automatique' ,datedebutsituation,  datefinsituation , ${jobExecutionId}  from (
                             select     min (mms.datesituation) as datefinsituation,  mms1.datefinsituation  as datedebutsituation, mms.idcentrale
                        from mat_centrales_situations mms1 left join mat_centrales_situations mms
                        on (mms.idcentrale =  mms1.idcentrale  and mms.datesituation >= mms1.datefinsituation)
                        where  mms1.idcentrale =$idcentrales
                        group by mms1.datefinsituation, mms.idcentrale
                         union select null,dateachat as datedebutsituation , $idcentrales as idcentrale FROM mat_centrales where idcentrale= $idcentrales
                        )tout
                        where tout.datedebutsituation <> tout.datefinsituation
                         or ( datefinsituation is null and datedebutsituation is not null)  """.executeUpdate()
    }

}
