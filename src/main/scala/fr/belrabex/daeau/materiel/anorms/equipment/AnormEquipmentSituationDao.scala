/*
 * Stores equipment situations in mat_equipements_situations, where each row places an equipment at
 * a site with a status code from datesituation until datefinsituation, a NULL end meaning the
 * situation is still open. Reads select situations by equipment, event, site or status, or take
 * the latest per equipment by start date. createWC keeps an equipment's history contiguous: it
 * closes the open latest situation and fills any gap with a status 2 row before inserting, while
 * delete reopens the latest remaining situation. New ids are the table's max plus one. Methods
 * ending in WC or WithConnection use the caller's connection; the others open their own.
 */
package fr.belrabex.daeau.materiel.anorms.equipment

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.Input.EquipmentSituationInput
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentSituation
import fr.belrabex.daeau.materiel.itf.MaterielTypeDao
import fr.belrabex.daeau.materiel.itf.equipment.EquipmentSituationDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormEquipmentSituationDao @Inject() (implicit database: Database, materielTypeDao: MaterielTypeDao)
  extends EquipmentSituationDao {

  /**
   * Returns all situations of one equipment, unordered.
   */
  override def getSituations(idEquipment: Int): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_equipements_situations where idequipement=$idEquipment".as(EquipmentSituation.parser.*)
  }

  /**
   * Gives None for an unknown id.
   */
  override def getSituation(idEquipmentSituation: Int): Option[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_equipements_situations where idequipementsituation=$idEquipmentSituation"
      .as(EquipmentSituation.parser.singleOpt)
  }

  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[EquipmentSituation] =
    database.withConnection { implicit c =>
      // Event, site type and site code must all match, so a situation missing any of them is not
      // returned.
      SQL"select * FROM mat_equipements_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId"
        .as(EquipmentSituation.parser.*)
    }

  /**
   * Status 1 situations of the site that have started by today and not yet ended.
   */
  override def getLastSituation(idSite: Int, typeSite: Int): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    // Open-ended rows (NULL end) count as in force, and both date bounds include today.
    SQL"""select * from mat_equipements_situations s where s.codeetat= 1 and s.codesite = $idSite
                and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                and datesituation <= current_date""".as(EquipmentSituation.parser.*)
  }

  /**
   * Returns the latest situation of one equipment on its own connection.
   */
  override def getLastSituation(idEquipment: Int): Option[EquipmentSituation] = database.withConnection { implicit c =>
    getLastSituationWC(idEquipment)
  }

  /**
   * Picks the rows with the greatest start date. limit 1 keeps singleOpt from failing when several
   * rows share that date, and which of them comes back is not ordered. An equipment whose
   * situations all lack a start date gives None, because max is NULL and nothing is in it.
   */
  private def getLastSituationWC(idEquipment: Int)(implicit c: Connection): Option[EquipmentSituation] =
    SQL"""select * from mat_equipements_situations where idequipement=$idEquipment
            and datesituation in (select max(datesituation) from mat_equipements_situations where idequipement=$idEquipment) limit 1"""
      .as(EquipmentSituation.parser.singleOpt)

  override def getAllLastSituation(): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    // The subquery finds each equipment's latest start date, and joining back returns the rows at
    // that date, several if they tie. When all of an equipment's situations have a NULL start, its
    // max is NULL and the isnull branch keeps every one of its rows.
    SQL"""select mat_sit.*
              from mat_equipements_situations as mat_sit
                  right join
                      (select idequipement, max(datesituation) as datesituation from mat_equipements_situations where idequipement notnull group by idequipement) as mat
                  on mat_sit.idequipement= mat.idequipement where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
          """.as(EquipmentSituation.parser.*)
  }

  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    // Equipments are selected in two ways: those whose codegestionnaire equals code, and those
    // with an open status 1 situation at a site linked to login in utilisateurs_stations. The case
    // expression turns the station type text into the numeric typesite (HYDRO gives 4), and an
    // unlisted type gives 0. us.identifiant is converted to a number so it can be compared with
    // codesite. For each selected equipment, the rows at its latest start date are returned, and
    // the final notnull filter drops equipments with no row at that date.
    SQL"""select idequipementsituation, codesite, typesite, libellesite, mat_sit.idequipement, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement, mat_sit.codegestionnaire
          from
              (select distinct me.idequipement
              from
                  mat_equipements as me left join mat_equipements_situations mes on me.idequipement = mes.idequipement left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
              where (me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                  mes.typesite=case when us.typestation='PIEZO' then 1
                                 when us.typestation='PLUVIO' then 2
                                 when us.typestation='QUALITO' then 3
                                 when us.typestation='HYDRO' then 4
                                 when us.typestation='PRODUCTION' then 5
                                 when us.typestation='DISTRIBUTION' then 6
                                 when us.typestation='INSTALLATION' then 7
                                 else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) as mat_id
          left join (select idequipement, max(datesituation) as datesituation from mat_equipements_situations group by idequipement) as mat on mat_id.idequipement=mat.idequipement
          left join mat_equipements_situations as mat_sit on mat_sit.idequipement=mat.idequipement and mat_sit.datesituation = mat.datesituation where idequipementsituation notnull"""
      .as(EquipmentSituation.parser.*)
  }

  /**
   * Status 3 situations in effect today.
   */
  override def getAllMaintenance(): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_equipements_situations s where s.codeetat = 3
                and (datefinsituation is null or datefinsituation >= current_date)
                and datesituation <= current_date""".as(EquipmentSituation.parser.*)
  }

  /**
   * Wraps createWC in one transaction, so closing the previous situation, the gap row and the new
   * row commit together.
   */
  override def create(equipmentSituationInput: EquipmentSituationInput): (Int, Int) = database.withTransaction { implicit c =>
    createWC(equipmentSituationInput)
  }

  /**
   * Closes the equipment's open previous situation at the new one's date, fills a gap after it with a status 2
   * situation, then inserts the new one. Returns (id, rows inserted); an existing duplicate (same equipment, site
   * type, status and start date) gives (its id, 0).
   */
  override def createWC(equipmentSituationInput: EquipmentSituationInput)(implicit c: Connection): (Int, Int) = {
    // The duplicate test compares equipment, site type, status and start date, but not site code;
    // singleOpt raises an error if several rows already match.
    val situation = SQL"""
              select *
              from mat_equipements_situations
              where idequipement = ${equipmentSituationInput.idEquipment}
                and typesite = ${equipmentSituationInput.siteType}
                and codeetat = ${equipmentSituationInput.statusCode}
                and datesituation = ${equipmentSituationInput.situationDate.map(_.toDate)}
          """.as(EquipmentSituation.parser.singleOpt)

    if (situation.isEmpty) {
      // Reads on the same connection, so it sees writes made earlier in this transaction.
      getLastSituationWC(equipmentSituationInput.idEquipment).foreach { sit =>
        // Both start dates must be set, since .get throws on None. Example: the latest situation
        // opened on day 1 with no end and the new one starts on day 10, so the latest is updated
        // to end on day 10. If the new date is on or before the latest's start, the latest stays
        // open.
        if (sit.situationEndDate.isEmpty && sit.situationDate.get.isBefore(equipmentSituationInput.situationDate.get)) {
          updateWithConnection(sit.copy(situationEndDate = equipmentSituationInput.situationDate))
        }
        // This test reads the original sit, not the copy written above, so a situation just closed
        // never also triggers a gap row. Example: the latest ended on day 5 and the new one starts
        // on day 10, so a status 2 row from day 5 to day 10 with no site is inserted first. An end
        // on or after the new date produces no gap row.
        if (sit.situationEndDate.isDefined && sit.situationEndDate.get.isBefore(equipmentSituationInput.situationDate.get)) {
          createWithConnection(EquipmentSituationInput(None, None, None, equipmentSituationInput.idEquipment, Some(2), None,
            sit.situationEndDate, equipmentSituationInput.situationDate, None, None, None, None))
        }
      }
      // The new row is inserted last, so its id is above any gap row's id.
      createWithConnection(equipmentSituationInput)
    } else {
      (situation.get.idEquipmentSituation, 0)
    }
  }

  override def createWithConnection(equipmentSituationInput: EquipmentSituationInput)(implicit c: Connection): (Int, Int) = {
    // The id is the current maximum plus one, or 1 on an empty table where max is NULL; for
    // example, a max of 41 gives 42. The returned pair is that id and the insert's row count.
    val id = SQL"SELECT coalesce(max(idequipementsituation)+1, 1) as id FROM mat_equipements_situations"
      .as(SqlParser.scalar[Int].singleOpt).getOrElse(1)

    val result = SQL"""
          INSERT INTO mat_equipements_situations (idequipementsituation, codesite, typesite, libellesite, idequipement,
              codeetat, commentaire, datesituation, datefinsituation, codecampagne, codeevenement, jobexecutionid,
              codegestionnaire
          ) VALUES (
              $id,
              ${equipmentSituationInput.siteCode},
              ${equipmentSituationInput.siteType},
              ${equipmentSituationInput.siteName},
              ${equipmentSituationInput.idEquipment},
              ${equipmentSituationInput.statusCode},
              ${equipmentSituationInput.comment},
              ${equipmentSituationInput.situationDate.map(_.toDate)},
              ${equipmentSituationInput.situationEndDate.map(_.toDate)},
              ${equipmentSituationInput.campaignCode},
              ${equipmentSituationInput.eventCode},
              ${equipmentSituationInput.jobexecutionid},
              ${equipmentSituationInput.administratorCode}
          )""".executeUpdate()
    (id, result)
  }

  /**
   * Runs on a plain connection, not a transaction.
   */
  override def update(equipmentSituation: EquipmentSituation): Int = database.withConnection { implicit c =>
    updateWithConnection(equipmentSituation)
  }

  override def updateWithConnection(equipmentSituation: EquipmentSituation)(implicit c: Connection): Int =
    // Overwrites every listed column from the object, so a None field sets NULL; jobexecutionid is
    // not touched. Returns 0 when no row has this idEquipmentSituation.
    SQL"""UPDATE mat_equipements_situations SET
             codesite = ${equipmentSituation.siteCode},
             typesite = ${equipmentSituation.siteType},
             libellesite = ${equipmentSituation.siteName},
             idequipement = ${equipmentSituation.idEquipment},
             codeetat = ${equipmentSituation.statusCode},
             commentaire = ${equipmentSituation.comment},
             datesituation = ${equipmentSituation.situationDate.map(_.toDate)},
             datefinsituation = ${equipmentSituation.situationEndDate.map(_.toDate)},
             codecampagne = ${equipmentSituation.campaignCode},
             codeevenement = ${equipmentSituation.eventCode},
             codegestionnaire = ${equipmentSituation.administratorCode}
          WHERE idequipementsituation = ${equipmentSituation.idEquipmentSituation}""".executeUpdate()

  /**
   * Reopens the equipment's latest remaining situation.
   */
  override def delete(id: Int): Int = database.withConnection { implicit c =>
    // The equipment id is read before the delete because the row is gone afterwards. An unknown id
    // gives None, so nothing is reopened and the result is 0.
    val idEquipment = SQL"SELECT idequipement FROM mat_equipements_situations WHERE idequipementsituation=$id"
      .as(SqlParser.scalar[Int].singleOpt)
    val res = SQL"DELETE FROM mat_equipements_situations WHERE idequipementsituation = $id".executeUpdate()
    idEquipment.foreach { idEquip =>
      // Clears the end date of every row at the equipment's greatest start date, whether or not
      // the deleted row was the latest one. If no situation is left, the subquery is NULL and
      // nothing changes.
      SQL"""UPDATE mat_equipements_situations SET datefinsituation = null
            WHERE idequipement = $idEquip
              and datesituation = (select max(datesituation) from mat_equipements_situations where idequipement = $idEquip)"""
        .executeUpdate()
    }
    res
  }

  /**
   * The id of the equipment of this asset number (code) and serial number that had a situation over the period.
   */
  override def checkNoImmo(code: String, serie: String, dtedeb: Option[DateTime], dtefin: Option[DateTime]): Option[Int] =
    database.withConnection { implicit c =>
      // Only fixed SQL fragments are spliced into the string; the values are bound through named
      // parameters. A situation overlaps the period when it starts by dtefin and, if it has an
      // end, ends on or after dtedeb; a missing bound drops its test. Example: with dtedeb given
      // and dtefin None, any situation still open or ending on or after dtedeb matches. With both
      // None, any situation counts.
      SQL(s"""select me.idequipement from mat_equipements me
              where me.code = {code} and me.noserie = {serie} and exists (select 1 from mat_equipements_situations s
                where s.idequipement = me.idequipement${dtefin.map(_ => " and s.datesituation <= {dtefin}").getOrElse("")}
                ${dtedeb.map(_ => "and (s.datefinsituation is null or s.datefinsituation >= {dtedeb})").getOrElse("")})
              limit 1""")
        .on("code" -> code, "serie" -> serie, "dtedeb" -> dtedeb.map(_.toDate), "dtefin" -> dtefin.map(_.toDate))
        .as(SqlParser.scalar[Int].singleOpt)
    }

  /**
   * Inserts "in stock" situations over the gaps of the equipment's history: from its purchase date to its first
   * situation, and from the end of each situation to the next one (open-ended after the last one).
   */
  override def fillEmptySituation(idEquipment: Int, jobExecutionId: Int): Int = database.withConnection { implicit c =>
    // The status is the code that materielTypeDao gives for this label under
    // MAT_SITUATIONS.CODEETAT.
    val situation = materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", "En stock")
    // The derived table pairs each situation end with the earliest start at or after it, and pairs
    // the purchase date (dateachat) with the earliest start overall. It keeps pairs whose start is
    // before their end, plus a pair with a start but no later situation. New ids are the current
    // max plus row_number in start order. Example: with purchase on day 0 and situations from day
    // 3 to 5 and from day 8 onward, rows for days 0 to 3 and 5 to 8 are inserted, while the open
    // situation yields a NULL pair and is dropped. Touching periods produce no row. Returns the
    // number of rows inserted.
    SQL"""insert into mat_equipements_situations (idequipementsituation, idequipement, codeetat, commentaire, datesituation,
              datefinsituation, jobexecutionid)
            select row_number() over (order by datedebutsituation) + (select coalesce(max(idequipementsituation), 0)
                from mat_equipements_situations), $idEquipment, $situation, 'ajout automatique', datedebutsituation,
              datefinsituation, $jobExecutionId
            from (select min(mms.datesituation) as datefinsituation, mms1.datefinsituation as datedebutsituation
                  from mat_equipements_situations mms1 left join mat_equipements_situations mms
                    on (mms.idequipement = mms1.idequipement and mms.datesituation >= mms1.datefinsituation)
                  where mms1.idequipement = $idEquipment
                  group by mms1.datefinsituation
                  union
                  select min(mms.datesituation), (select dateachat from mat_equipements where idequipement = $idEquipment)
                  from mat_equipements_situations mms where mms.idequipement = $idEquipment) tout
            where tout.datedebutsituation < tout.datefinsituation
              or (datefinsituation is null and datedebutsituation is not null)""".executeUpdate()
  }

  /**
   * An "in stock" situation of the equipment from startDate.
   */
  override def createDefaultSituationWC(id: Int, startDate: Option[DateTime])(implicit c: Connection): (Int, Int) =
    // The row has no site, no end date and no event, so it stays open until a later situation
    // closes it. Returns the new id and the insert count.
    createWithConnection(EquipmentSituationInput(None, None, None, id,
      materielTypeDao.getId("MAT_SITUATIONS.CODEETAT", "En stock"), None, startDate, None, None, None, None, None))
}
