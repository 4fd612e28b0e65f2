/*
 * Reads and writes rows of mat_telecom_situations through Anorm, each row recording where a
 * telecom material sits, its status code and a start and optional end date. Public methods open
 * their own connection from the injected Database, while createWithConnection and
 * updateWithConnection run on a Connection supplied by the caller so that create can chain several
 * writes. Reads map rows with TelecomSituation.parser. Creation skips exact duplicates, closes or
 * bridges the material's previous situation, then inserts a row whose identifier is computed as
 * the table maximum plus one. Deletion clears the end date of the newest situation left for the
 * same material.
 */
package fr.belrabex.daeau.materiel.anorms.telecom

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.TelecomSituationInput
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.belrabex.daeau.materiel.itf.telecom.TelecomSituationDao
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The Database is an implicit constructor parameter and backs every method that is not handed a
 * Connection.
 */
class AnormTelecomSituationDao @Inject()(implicit database: Database) extends TelecomSituationDao {
  /**
    * Get the list of all the situations of a telecom material
    * @param idTelecom Identifiant of the telecom material
    * @return list of the corresponding telecom situations
    */
  override def getTelecomSituations(idTelecom: Int): Seq[TelecomSituation] =
    database.withConnection { implicit c =>
      // The star parser yields an empty Seq when the material has no situations.
      SQL"""SELECT * FROM mat_telecom_situations where idtelecom=$idTelecom""".as(TelecomSituation.parser.*)
    }

  override def getTelecomSituation(idTelecomSituation: Int): Option[TelecomSituation] =
    database.withConnection { implicit c =>
      // singleOpt gives None when no row matches and raises an error if more than one does.
      SQL"""SELECT * FROM mat_telecom_situations where idtelecomsituation=$idTelecomSituation""".as(TelecomSituation.parser.singleOpt)
    }

  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[TelecomSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * FROM mat_telecom_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId""".as(TelecomSituation.parser.*)
    }
  }

  override def getLastTelecomSituation(idSite: Int, typeSite : Int): Seq[TelecomSituation] =
    database.withConnection { implicit c =>
      // Keeps situations with status 1 at the site whose start is today or earlier and whose end
      // is missing or not yet past; several rows can come back despite the name.
      SQL"""select * from mat_telecom_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(TelecomSituation.parser.*)
    }

  override def getLastTelecomSituation(idTelecom: Int): Option[TelecomSituation] =
    database.withConnection { implicit c =>
      // Keeps the material's rows dated at its latest start date, so singleOpt gives None for a
      // material without situations and fails if two situations share that latest date.
      SQL"""select * from mat_telecom_situations where idtelecom=$idTelecom
                  and datesituation in (select max(datesituation) from mat_telecom_situations where idtelecom=$idTelecom)""".as(TelecomSituation.parser.singleOpt)
    }


  override def getAllLastSituation(): Seq[TelecomSituation] =
    database.withConnection { implicit c =>
      // The subquery gives each material with a non-null idtelecom its latest start date, and the
      // join keeps only rows at that date, so ties return every tied row.
      SQL"""select *
                from mat_telecom_situations as mat_sit
                    right join
                    (select idtelecom, max(datesituation) as datesituation from mat_telecom_situations where idtelecom notnull group by idtelecom) as mat
                on mat_sit.idtelecom= mat.idtelecom where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
            """.as(TelecomSituation.parser.*)
    }

  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[TelecomSituation] =
    database.withConnection { implicit c =>
      // The inner query keeps materials either managed by code or sitting, in an open status-1
      // situation, at a station the login is linked to, where the station type is mapped to site
      // types 1 to 7 and unknown types to 0. Station identifiers are converted to numbers to match
      // codesite, and materials referenced in mat_equipements are excluded. Each kept material is
      // then joined to its latest situation, and materials without any situation are dropped by
      // the final filter.
      SQL"""select idtelecomsituation, codesite, typesite, libellesite, mat_sit.idtelecom, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement, mat_sit.codegestionnaire
            from
                (select distinct me.idtelecom
                from
                    mat_telecom as me left join mat_telecom_situations mes on me.idtelecom = mes.idtelecom left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idtelecom not in (select idtelecom from mat_equipements where idtelecom notnull)) as mat_id
            left join (select idtelecom, max(datesituation) as datesituation from mat_telecom_situations group by idtelecom) as mat on mat_id.idtelecom=mat.idtelecom
            left join mat_telecom_situations as mat_sit on mat_sit.idtelecom=mat.idtelecom and mat_sit.datesituation = mat.datesituation where idtelecomsituation notnull""".as(TelecomSituation.parser.*)
    }

  override def getAllMaintenanceTelecom(): Seq[TelecomSituation] =
    database.withConnection { implicit c =>
      // Same date window as the site query above, but for status 3 across all sites.
      SQL"""select * from mat_telecom_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(TelecomSituation.parser.*)
    }

  override def create(telecomSituationInput: TelecomSituationInput): (Int, Int) =
    database.withConnection { implicit c =>
      // A None start date binds NULL here, and an equality with NULL matches no row in SQL, so
      // such inputs never count as duplicates.
      val situation = SQL"""
                select *
                from mat_telecom_situations
                where idtelecom = ${telecomSituationInput.idTelecom}
                  and typesite = ${telecomSituationInput.siteType}
                  and codeetat = ${telecomSituationInput.statusCode}
                  and datesituation = ${telecomSituationInput.situationDate.map(_.toDate)}
            """.as(TelecomSituation.parser.singleOpt)

      // When a matching situation already exists, its id is returned with 0 rows inserted.
      if (situation.isEmpty) {
        // This call opens its own connection through database, separate from c.
        val lastSituation = getLastTelecomSituation(telecomSituationInput.idTelecom)

        // map is used only for its side effects on the previous situation; its result is
        // discarded.
        lastSituation.map(sit => {
          // An open previous situation that started before the new date is closed at that date:
          // started on the 1st, new date on the 10th, so the old row ends on the 10th. A previous
          // row without a start date makes get throw here.
          if (sit.situationEndDate.isEmpty && telecomSituationInput.situationDate.exists(d => sit.situationDate.get.isBefore(d)))
            updateWithConnection(sit.copy(situationEndDate = telecomSituationInput.situationDate))

          // When the previous situation ended before the new date, a status-2 row fills the gap:
          // ended on the 5th, new date on the 10th, so a row spanning the 5th to the 10th is
          // inserted, with no site fields set.
          if (sit.situationEndDate.isDefined && telecomSituationInput.situationDate.exists(d => sit.situationEndDate.get.isBefore(d))) {
            val newSit = new TelecomSituationInput(
              None,
              None,
              None,
              telecomSituationInput.idTelecom,
              Some(2),
              None,
              sit.situationEndDate,
              telecomSituationInput.situationDate,
              None,
              None,
              None,
              None
            )
            createWithConnection(newSit)
          }
        })
        // The requested situation is inserted last, and its id and inserted-row count are the
        // result.
        createWithConnection(telecomSituationInput)
      }
      else
        (situation.get.idTelecomSituation, 0)
    }

  override def createWithConnection(telecomSituationInput: TelecomSituationInput)(implicit c: Connection): (Int, Int) = {
    // coalesce turns the NULL maximum of an empty table into 1, so the first row gets id 1.
    val id = SQL"SELECT coalesce(max(idtelecomsituation)+1, 1) as id FROM mat_telecom_situations"
      .as(scalar[Int].singleOpt).getOrElse(1)

    // executeUpdate returns the number of rows inserted, paired with the chosen id.
    val result = SQL"""INSERT INTO mat_telecom_situations (idtelecomsituation, codesite, typesite,
                   libellesite, idtelecom, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement, codegestionnaire)
               VALUES (
               ${id},
               ${telecomSituationInput.siteCode},
               ${telecomSituationInput.siteType},
               ${telecomSituationInput.siteName},
               ${telecomSituationInput.idTelecom},
               ${telecomSituationInput.statusCode},
               ${telecomSituationInput.comment},
               ${telecomSituationInput.situationDate.map(_.toDate)},
               ${telecomSituationInput.situationEndDate.map(_.toDate)},
               ${telecomSituationInput.campaignCode},
               ${telecomSituationInput.eventCode},
               ${telecomSituationInput.administratorCode}
               )""".executeUpdate()

    (id, result)
  }

  override def update(telecomSituation: TelecomSituation): Int =
    database.withConnection { implicit c =>
      updateWithConnection(telecomSituation)
    }

  /**
   * Every column is overwritten, with None values written as NULL; the result is the number of
   * rows updated, 0 when the id is unknown.
   */
  override def updateWithConnection(telecomSituation: TelecomSituation)(implicit c: Connection): Int = {
      SQL"""UPDATE mat_telecom_situations SET
               codesite = ${telecomSituation.siteCode},
               typesite = ${telecomSituation.siteType},
               libellesite = ${telecomSituation.siteName},
               idtelecom = ${telecomSituation.idTelecom},
               codeetat = ${telecomSituation.statusCode},
               commentaire = ${telecomSituation.comment},
               datesituation = ${telecomSituation.situationDate.map(_.toDate)},
               datefinsituation = ${telecomSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${telecomSituation.campaignCode},
               codeevenement = ${telecomSituation.eventCode},
               codegestionnaire = ${telecomSituation.administratorCode}
            WHERE idtelecomsituation = ${telecomSituation.idTelecomSituation}""".executeUpdate()
    }

  override def delete(id: Int): Int =
    database.withConnection { implicit c =>
      // The material id is read before the row disappears, since the reopening step below needs
      // it.
      val idTelecom = SQL"""SELECT idtelecom FROM mat_telecom_situations WHERE idtelecomsituation=$id"""
        .as(scalar[Int].singleOpt)

      val res = SQL"DELETE FROM mat_telecom_situations WHERE idtelecomsituation = $id"
        .executeUpdate()

      if (idTelecom.isDefined) {
        // Clears the end date of the material's newest remaining situation, so deleting the latest
        // one reopens its predecessor; if no rows remain, nothing is updated.
        SQL"""
                    UPDATE mat_telecom_situations
                    SET datefinsituation = null
                    WHERE idtelecom = ${idTelecom.get}
                      and datesituation = (select max(datesituation) from mat_telecom_situations where idtelecom = ${idTelecom.get})
                """.executeUpdate()
      }

      // Rows deleted, 0 for an unknown id, in which case idTelecom is None and nothing is
      // reopened.
      res
    }

  override def getCountTelecomSituations(idTelecom: Int, statusCode: Option[Int], situationDate: Option[DateTime]): Int =
    database.withConnection { implicit c =>
      // A None status or date binds NULL, which no row equals in SQL, so the count is then 0.
      SQL"""SELECT count(*) FROM mat_telecom_situations where idtelecom=$idTelecom
      and codeetat= $statusCode   and datesituation = ${situationDate.map(_.toDate)} """.as(scalar[Int].single)
    }
}
