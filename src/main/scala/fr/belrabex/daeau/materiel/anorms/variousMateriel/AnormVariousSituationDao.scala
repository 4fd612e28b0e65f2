/*
 * Reads and writes rows of mat_divers_situations, each placing one item (id) at a site (codesite
 * plus typesite) with a status code (codeetat) between a start and an optional end date. Read
 * methods open their own connection and map every row through VariousSituation.parser. create runs
 * in one transaction: it skips exact duplicates, closes or bridges the item's latest situation,
 * then inserts through createWithConnection. The WithConnection and WC variants take the caller's
 * connection so several statements can share one transaction. Ids come from max plus one under a
 * transaction-scoped advisory lock, so inserts need an enclosing transaction for the lock to cover
 * them.
 */
package fr.belrabex.daeau.materiel.anorms.variousMateriel

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.agri_mobile.exploitation.ExploitationDao
import fr.belrabex.daeau.agri_mobile.links.declaration.chronicle.AgriMatChronicleDao
import fr.belrabex.daeau.materiel.domain.Input.VariousSituationInput
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import fr.belrabex.daeau.materiel.itf.variousMateriel.VariousSituationDao
import play.api.db.Database

/**
 * Database is implicit so withConnection and withTransaction can find it; matChronicleDao answers
 * the exploitation lookup.
 */
class AnormVariousSituationDao @Inject()(implicit database: Database, exploitationDao: ExploitationDao, matChronicleDao: AgriMatChronicleDao) extends VariousSituationDao {
  override def getVariousSituations(idVarious: Int): Seq[VariousSituation] = {
    database.withConnection{ implicit c =>
      // Returns every situation of one item, in no fixed order.
      SQL"""SELECT * FROM mat_divers_situations where id=$idVarious""".as(VariousSituation.parser.*)
    }
  }

  override def getVariousSituation(idVariousSituation: Int): Option[VariousSituation] = {
    database.withConnection{ implicit c =>
      // idsituation is the row key; singleOpt gives None for no row and fails if several rows
      // match.
      SQL"""SELECT * FROM mat_divers_situations where idsituation=$idVariousSituation""".as(VariousSituation.parser.singleOpt)
    }
  }

  /**
   * A row must match all three of event, site type and site code.
   */
  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[VariousSituation] = {
    database.withConnection{ implicit c =>
      SQL"""select * FROM mat_divers_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId"""
        .as(VariousSituation.parser.*)
    }
  }

  override def getVariousSituationByType(typeSite: Int): Seq[VariousSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * FROM mat_divers_situations where typesite=$typeSite""".as(VariousSituation.parser.*)
    }
  }

  /**
   * Situations with status 1 that are current today at one site. For example, a row that started
   * yesterday with no end is kept, and one that ended yesterday is dropped.
   */
  override def getLastVariousSituation(idSite: Int, typeSite: Int): Seq[VariousSituation] ={
    database.withConnection { implicit c =>
      SQL"""select * from mat_divers_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(VariousSituation.parser.*)
    }
  }

  override def getLastVariousSituation(idVarious : Int): Option[VariousSituation] = {
    database.withConnection{ implicit c =>
      // Picks the row whose start date is the item's maximum; limit 1 keeps one row when several
      // share that date. If every start date is null, max is null, nothing matches and the result
      // is None.
      SQL"""select * from mat_divers_situations where id=$idVarious
                  and datesituation in (select max(datesituation) from mat_divers_situations where id=$idVarious) limit 1"""
        .as(VariousSituation.parser.singleOpt)
    }
  }

  override def getAllLastSituation(): Seq[VariousSituation] = {
    database.withConnection{ implicit c =>
      // The right join keeps every item id from the grouped subquery. The filter keeps rows dated
      // at that item's latest start, so ties give several rows per item, and an item whose dates
      // are all null returns all its rows.
      SQL"""select *
                from mat_divers_situations as mat_sit
                    right join
                    (select id, max(datesituation) as datesituation from mat_divers_situations where id notnull group by id) as mat
                on mat_sit.id= mat.id where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
            """.as(VariousSituation.parser.*)
    }
  }

  /**
   * The inner query keeps items managed by code, or items with an open status 1 situation at a
   * station linked to login, where the station type text maps to typesite 1 to 7 and anything else
   * maps to 0. Items referenced in mat_equipements are excluded. Each item is then joined to its
   * latest situation. Null dates are coalesced to the same fixed date so they compare equal, and
   * rows with no situation are dropped.
   */
  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[VariousSituation] = {
    database.withConnection { implicit c =>
      SQL"""select idsituation, codesite, typesite, libellesite, mat_sit.id, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement, mat_sit.codegestionnaire, repartition
            from
                (select distinct me.id
                from
                    mat_divers as me left join mat_divers_situations mes on me.id = mes.id left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.id not in (select iddivers from mat_equipements where iddivers notnull)) as mat_id
            left join (select id, max(datesituation) as datesituation from mat_divers_situations group by id) as mat on mat_id.id=mat.id
            left join mat_divers_situations as mat_sit on mat_sit.id=mat.id and coalesce(mat_sit.datesituation, to_date('01/01/1900', 'DD/MM/YYYY')) = coalesce(mat.datesituation, to_date('01/01/1900', 'DD/MM/YYYY')) where idsituation notnull"""
        .as(VariousSituation.parser.*)
    }
  }

  /**
   * Same latest-situation join as above, but items are chosen only by having a status 1 situation
   * whose typesite is in the list, with no manager or login filter.
   */
  override def getAllAuthorizeLastSituationBySiteType(typessite: Seq[Int]): Seq[VariousSituation] = {
    database.withConnection { implicit c =>
      SQL"""select idsituation, codesite, typesite, libellesite, mat_sit.id, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement, mat_sit.codegestionnaire, repartition
                    from
                        (select distinct me.id
                         from
                     mat_divers as me left join mat_divers_situations mes on me.id = mes.id
                     where me.id not in (select iddivers from mat_equipements where iddivers notnull) AND (mes.typesite IN ($typessite)) AND mes.codeetat = 1) as mat_id
                        left join (select id, max(datesituation) as datesituation from mat_divers_situations group by id) as mat on mat_id.id=mat.id
                        left join mat_divers_situations as mat_sit on (mat_sit.id=mat.id and coalesce(mat_sit.datesituation, to_date('01/01/1900', 'DD/MM/YYYY')) = coalesce(mat.datesituation, to_date('01/01/1900', 'DD/MM/YYYY')))"""
        .as(VariousSituation.parser.*)
    }
  }

  /**
   * Situations of type 8 that are active now, where the given ids match either the item id or the
   * site code; union merges rows found both ways.
   */
  override def getVariousSituationLinked(materielsId: Seq[Int]): Seq[VariousSituation] = {
    database.withConnection{ implicit c =>
      SQL"""
                SELECT *
                FROM mat_divers_situations mds
                where typesite = 8
                  AND mds.id IN ($materielsId)
                  AND ((mds.datesituation isnull OR mds.datesituation <= now()) AND
                       (mds.datefinsituation isnull OR mds.datefinsituation >= now()))
                union
                SELECT *
                FROM mat_divers_situations mds
                where typesite = 8
                  AND mds.codesite IN ($materielsId)
                  AND ((mds.datesituation isnull OR mds.datesituation <= now()) AND
                       (mds.datefinsituation isnull OR mds.datefinsituation >= now()));
			   """.as(VariousSituation.parser.*)
    }
  }

  /**
   * Situations with status 3 that are active today, across all sites.
   */
  override def getAllMaintenanceVarious(): Seq[VariousSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_divers_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(VariousSituation.parser.*)
    }
  }

  /**
   * If a row with the same site, type, status and start date exists, its id is returned with 0 and
   * nothing is written. Otherwise the item's latest situation is adjusted first, then the new row
   * is inserted.
   */
  override def create(variousSituationInput: VariousSituationInput): (Int, Int) = {
    database.withTransaction { implicit c =>
      val situation = SQL"""
                select *
                from mat_divers_situations
                where codesite = ${variousSituationInput.siteCode}
                  and typesite = ${variousSituationInput.siteType}
                  and codeetat = ${variousSituationInput.statusCode}
                  and datesituation = ${variousSituationInput.situationDate.map(_.toDate)}
            """.as(VariousSituation.parser.singleOpt)
      if (situation.isEmpty) {
        // This read uses its own connection, not this transaction's connection.
        val lastSituation = getLastVariousSituation(variousSituationInput.idVarious)
        lastSituation.map { sit =>
          // An open-ended previous situation that started earlier gets the new start as its end
          // date. For example, a start on day 1 with no end and a new situation on day 10 gives
          // the old row an end on day 10.
          if (sit.situationEndDate.isEmpty && sit.situationDate.get.isBefore(variousSituationInput.situationDate.get)) {
            updateWithConnection(sit.copy(situationEndDate = variousSituationInput.situationDate))
          }
          // If the previous situation ended before the new start, a row with value 2 is inserted
          // spanning from the old end to the new start. situationDate must be set here, or .get
          // throws.
          if (sit.situationEndDate.isDefined && sit.situationEndDate.get.isBefore(variousSituationInput.situationDate.get)) {
            val newSit = new VariousSituationInput(None, None, None,variousSituationInput.idVarious, Some(2), None, sit.situationEndDate,
              variousSituationInput.situationDate, None, None, None, None, None)
            createWithConnection(newSit)
          }
        }
        createWithConnection(variousSituationInput)
      } else {
        (situation.get.idVariousSituation, 0)
      }
    }
  }

  /**
   * Returns the total count of inserted rows, or 0 for an empty input; any failure rolls back
   * every insert.
   */
  override def createAll(various: Seq[VariousSituationInput]): Int ={
    database.withTransaction { implicit c =>
      various.map(mat => createWithConnection(mat)._2).sum
    }
  }

  /**
   * Returns the new idsituation with the insert count. Unlike create, it makes no duplicate check.
   * Optional dates are converted with toDate, and None is written as null.
   */
  override def createWithConnection(variousSituationInput: VariousSituationInput)(implicit c: Connection): (Int, Int) = {
    // The next id is the largest existing idsituation plus 1, or 1 on an empty table. For example,
    // a max of 41 gives 42. Id allocation is serialized until the surrounding transaction ends.
    SQL"""SELECT pg_advisory_xact_lock(hashtext('mat_divers_situations'))""".execute()
    val id = SQL"""SELECT coalesce(max(idsituation)+1, 1) as id FROM mat_divers_situations""".as(scalar[Int].singleOpt).getOrElse(1)
    val result = SQL"""INSERT INTO mat_divers_situations (idsituation, codesite, typesite,
                   libellesite, id, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement, codegestionnaire, repartition)
               VALUES (
               $id,
               ${variousSituationInput.siteCode},
               ${variousSituationInput.siteType},
               ${variousSituationInput.siteName},
               ${variousSituationInput.idVarious},
               ${variousSituationInput.statusCode},
               ${variousSituationInput.comment},
               ${variousSituationInput.situationDate.map(_.toDate)},
               ${variousSituationInput.situationEndDate.map(_.toDate)},
               ${variousSituationInput.campaignCode},
               ${variousSituationInput.eventCode},
               ${variousSituationInput.administratorCode},
               ${variousSituationInput.distribution}
               )""".executeUpdate()
    (id, result)
  }

  /**
   * Runs on its own connection, outside any transaction.
   */
  override def update(variousSituation:VariousSituation) = {
    database.withConnection { implicit c =>
      updateWithConnection(variousSituation)(c)
    }
  }

  /**
   * Overwrites every column of the row with this idsituation and returns the updated count, which
   * is 0 when the id is absent.
   */
  override def updateWithConnection(variousSituation:VariousSituation)(implicit c: Connection) = {
    SQL"""UPDATE mat_divers_situations SET
               codesite = ${variousSituation.siteCode},
               typesite = ${variousSituation.siteType},
               libellesite = ${variousSituation.siteName},
               id = ${variousSituation.idVarious},
               codeetat = ${variousSituation.statusCode},
               commentaire = ${variousSituation.comment},
               datesituation = ${variousSituation.situationDate.map(_.toDate)},
               datefinsituation = ${variousSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${variousSituation.campaignCode},
               codeevenement = ${variousSituation.eventCode},
               codegestionnaire = ${variousSituation.administratorCode},
               repartition = ${variousSituation.distribution}
            WHERE idsituation = ${variousSituation.idVariousSituation}""".executeUpdate()
  }

  /**
   * The item id is read before the delete because the row is gone afterwards. The item's remaining
   * latest situation then has its end date cleared, so it becomes open-ended again.
   */
  override def delete(id : Int)  = {
    database.withConnection { implicit c =>
      val idVarious = SQL"""SELECT id FROM mat_divers_situations WHERE idsituation=$id""".as(scalar[Int].singleOpt)
      val res = SQL"""DELETE FROM mat_divers_situations WHERE idsituation = $id""".executeUpdate()
      if (idVarious.isDefined) {
        SQL"""
                    UPDATE mat_divers_situations
                    SET datefinsituation = null
                    WHERE id = ${idVarious.get}
                      and datesituation = (select max(datesituation) from mat_divers_situations where id = ${idVarious.get})
                """.executeUpdate()
      }
      res
    }
  }

  override def getExploitationLastSituation(idExploitation: Long): Seq[VariousSituation] = {
    database.withTransaction { implicit c =>
      // The chronicle DAO runs on this transaction's connection.
      matChronicleDao.getAllMatsIdByExploitation(idExploitation)
    }
  }

  override def getExploitationSituationByYear(idExploitation: Long, year: Int): Seq[VariousSituation] = {
    database.withTransaction { implicit c =>
      getExploitationSituationByYearWC(idExploitation,year)
    }
  }

  /**
   * The window runs from the first day of the year before year to the last second of year; #$
   * splices year into the SQL text rather than binding it. Situations of type 7 are kept when
   * their site is an installation linked to the exploitation within that window.
   */
  override def getExploitationSituationByYearWC(idExploitation: Long, year: Int)(implicit c: Connection): Seq[VariousSituation] = {

    // Get all various for the exploitation for the selected year
    val pumpsSitu = SQL"""SELECT distinct *
                                FROM mat_divers_situations mds WHERE mds.typesite = 7
                                    AND ((mds.datesituation isnull OR mds.datesituation <= '31/12/#$year 23:59:59') AND (mds.datefinsituation isnull OR mds.datefinsituation >= '01/01/#${year -1}'))
                                    AND mds.codesite in (
                                        SELECT codeinstallation FROM agri_exploitations_points_prelevements WHERE codeexploitation = $idExploitation AND
                                                                                                      ((datedebut is null OR datedebut <= '31/12/#$year 23:59:59') AND
                                                                                                     (datefin is null OR datefin >= '01/01/#${year -1}'))
                                        )"""
      .as(VariousSituation.parser.*)(c)

    // Item ids of those situations; rows with no item id are skipped.
    val pumpsIds = pumpsSitu.flatMap(_.idVarious)

    // The guard keeps the next query from running with an empty IN list.
    if (pumpsSitu.nonEmpty && pumpsIds.nonEmpty) {
      // Situations of type 8 whose site code is one of those item ids, within the same window; the
      // result is merged with the type 7 rows and deduplicated.
      val countersSitu = SQL"""SELECT distinct *
                                        FROM mat_divers_situations mds WHERE mds.codesite in ($pumpsIds) AND mds.typesite = 8
                                            AND ((mds.datesituation isnull OR mds.datesituation <= '31/12/#$year 23:59:59') AND (mds.datefinsituation isnull OR mds.datefinsituation >= '01/01/#${year -1}'))"""
        .as(VariousSituation.parser.*)(c)

      (pumpsSitu ++ countersSitu).distinct
    } else {
      // Without any type 7 item in the window, no type 8 rows are fetched and the result is empty.
      Seq()
    }
  }
}
