/*
 * Stores power supply situations in mat_batteries_situations, where each row places a battery at a
 * site with a status from datesituation until datefinsituation (NULL meaning open), plus an
 * expected renewal date. Reads select situations by battery, event, site, status or renewal due,
 * or take the latest per battery. create runs in one transaction that skips duplicates, closes the
 * battery's open latest situation, fills any gap with a status 2 row and then inserts; delete
 * reopens the latest remaining situation. New ids are the table's max plus one.
 */
package fr.belrabex.daeau.materiel.anorms.powerSupply

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.PowerSupplySituationInput
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.daeau.materiel.itf.powerSupply.PowerSupplySituationDao
import play.api.db.Database

class AnormPowerSupplySituationDao @Inject()(implicit database: Database) extends PowerSupplySituationDao {

  /**
   * Returns all situations of one battery, unordered.
   */
  override def getPowerSupplySituations(idPowerSupply: Int): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_batteries_situations where idbatterie=$idPowerSupply".as(PowerSupplySituation.parser.*)
  }

  override def getPowerSupplySituation(idPowerSupplySituation: Int): Option[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_batteries_situations where idbatteriesituation=$idPowerSupplySituation"
      .as(PowerSupplySituation.parser.singleOpt)
  }

  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    // Event, site type and site code must all match.
    SQL"select * FROM mat_batteries_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId"
      .as(PowerSupplySituation.parser.*)
  }

  override def getLastPowerSupplySituation(idSite: Int, typeSite: Int): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    // Returns status 1 situations of the site in force today, open-ended rows included.
    SQL"""select * from mat_batteries_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(PowerSupplySituation.parser.*)
  }

  override def getLastPowerSupplySituation(idPowerSupply: Int): Option[PowerSupplySituation] = database.withConnection { implicit c =>
    // Returns the rows at the battery's greatest start date, newest id first, and headOption keeps
    // the highest id when dates tie; for example, ids 7 and 9 on the same latest date give 9. No
    // rows, or only NULL starts, give None.
    SQL"""select * from mat_batteries_situations where idbatterie=$idPowerSupply
                  and datesituation in (select max(datesituation) from mat_batteries_situations where idbatterie=$idPowerSupply)
                  order by idbatteriesituation desc"""
      .as(PowerSupplySituation.parser.*).headOption
  }

  override def getAllMaintenancePowerSupply(): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    // Returns status 3 situations in force today, open-ended rows included.
    SQL"""select * from mat_batteries_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(PowerSupplySituation.parser.*)
  }

  override def getAllLastSituation(): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    // Returns the rows at each battery's latest start date, several when dates tie. A battery
    // whose starts are all NULL keeps all its rows through the isnull branch.
    SQL"""select *
                from mat_batteries_situations as mat_sit
                    right join
                        (select idbatterie, max(datesituation) as datesituation from mat_batteries_situations where idbatterie notnull group by idbatterie) as mat
                    on mat_sit.idbatterie= mat.idbatterie where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
            """.as(PowerSupplySituation.parser.*)
  }

  // Status 1 situations in force today whose expected renewal date is reached
  override def getPowerSupplyToReplace(): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations s where s.codeetat = 1
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date and daterenouvellementprevue <= current_date""".as(PowerSupplySituation.parser.*)
  }

  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    // Uses the same selection as for equipments, by manager code or by an open status 1 situation
    // at a site linked to login, with station types mapped to typesite numbers. In addition,
    // batteries named as idalimentation by any equipment are excluded, and the enclosing
    // parentheses apply that exclusion to both branches. For each remaining battery, the
    // situations at its latest start date are returned.
    SQL"""select idbatteriesituation, codesite, typesite, libellesite, mat_sit.idbatterie, codeetat, commentaire, mat_sit.datesituation, datefinsituation, daterenouvellementprevue, codecampagne, codeevenement, mat_sit.codegestionnaire
            from
                (select distinct me.idbatterie
                from
                    mat_batteries as me left join mat_batteries_situations mes on me.idbatterie = mes.idbatterie left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idbatterie not in (select idalimentation from mat_equipements where idalimentation notnull)) as mat_id
            left join (select idbatterie, max(datesituation) as datesituation from mat_batteries_situations group by idbatterie) as mat on mat_id.idbatterie=mat.idbatterie
            left join mat_batteries_situations as mat_sit on mat_sit.idbatterie=mat.idbatterie and mat_sit.datesituation = mat.datesituation where idbatteriesituation notnull""".as(PowerSupplySituation.parser.*)
  }

  /**
   * Runs in one transaction. A situation with the same power supply, site type, status and start
   * date gives back its id with 0 inserted rows.
   */
  override def create(powerSupplySituationInput: PowerSupplySituationInput): (Int, Int) = database.withTransaction { implicit c =>
    // The duplicate test compares battery, site type, status and start date, but not site code;
    // singleOpt raises an error if several rows already match.
    val situation = SQL"""
                select *
                from mat_batteries_situations
                where idbatterie = ${powerSupplySituationInput.idPowerSupply}
                  and typesite = ${powerSupplySituationInput.siteType}
                  and codeetat = ${powerSupplySituationInput.statusCode}
                  and datesituation = ${powerSupplySituationInput.situationDate.map(_.toDate)}
            """.as(PowerSupplySituation.parser.singleOpt)

    if (situation.isEmpty) {
      // getLastPowerSupplySituation opens its own connection from the pool instead of using c,
      // while the update and inserts below run on c.
      val lastSituation = getLastPowerSupplySituation(powerSupplySituationInput.idPowerSupply)
      // Both start dates must be set, since .get throws otherwise. The second test reads the
      // original sit, so a situation closed by the first test never gets a gap row. Example: if
      // the latest ended on day 5 and the new one starts on day 10, a status 2 row from day 5 to
      // 10 is added; if the latest has been open since day 1 and the new one starts on day 10, the
      // latest is closed on day 10.
      lastSituation.map(sit => {
        // close the open previous situation at the new situation's date
        if (sit.situationEndDate.isEmpty && sit.situationDate.get.isBefore(powerSupplySituationInput.situationDate.get)) {
          updateWithConnection(sit.copy(situationEndDate = powerSupplySituationInput.situationDate))
        }
        // fill the gap between the previous situation's end and the new one with status 2
        if (sit.situationEndDate.isDefined && sit.situationEndDate.get.isBefore(powerSupplySituationInput.situationDate.get)) {
          createWithConnection(PowerSupplySituationInput(None, None, None, powerSupplySituationInput.idPowerSupply, Some(2), None,
            sit.situationEndDate, powerSupplySituationInput.situationDate, None, None, None, None, None))
        }
      })
      // The new row goes in after any gap row, so its id is the higher one.
      createWithConnection(powerSupplySituationInput)
    } else {
      (situation.get.idPowerSupplySituation, 0)
    }
  }

  override def createWithConnection(powerSupplySituationInput: PowerSupplySituationInput)(implicit c: Connection): (Int, Int) = {
    // The id is the max plus one, or 1 when the table is empty; for example, a max of 12 gives 13.
    // Returns that id with the insert's row count.
    val id = SQL"SELECT coalesce(max(idbatteriesituation)+1, 1) as id FROM mat_batteries_situations".as(scalar[Int].singleOpt).getOrElse(1)

    val result = SQL"""INSERT INTO mat_batteries_situations (idbatteriesituation, codesite, typesite, libellesite, idbatterie, codeetat,
                   commentaire, datesituation, datefinsituation, daterenouvellementprevue, codecampagne, codeevenement, codegestionnaire)
               VALUES (
               $id,
               ${powerSupplySituationInput.siteCode},
               ${powerSupplySituationInput.siteType},
               ${powerSupplySituationInput.siteName},
               ${powerSupplySituationInput.idPowerSupply},
               ${powerSupplySituationInput.statusCode},
               ${powerSupplySituationInput.comment},
               ${powerSupplySituationInput.situationDate.map(_.toDate)},
               ${powerSupplySituationInput.situationEndDate.map(_.toDate)},
               ${powerSupplySituationInput.expectedRenewalDate.map(_.toDate)},
               ${powerSupplySituationInput.campaignCode},
               ${powerSupplySituationInput.eventCode},
               ${powerSupplySituationInput.administratorCode}
               )""".executeUpdate()

    (id, result)
  }

  override def update(powerSupplySituation: PowerSupplySituation): Int =
    // Runs on a plain connection, without a transaction.
    database.withConnection { implicit c => updateWithConnection(powerSupplySituation) }

  override def updateWithConnection(powerSupplySituation: PowerSupplySituation)(implicit c: Connection): Int =
    // Writes every listed column, so a None clears a value, including the expected renewal date.
    // Returns 0 when the id is unknown.
    SQL"""UPDATE mat_batteries_situations SET
               codesite = ${powerSupplySituation.siteCode},
               typesite = ${powerSupplySituation.siteType},
               libellesite = ${powerSupplySituation.siteName},
               idbatterie = ${powerSupplySituation.idPowerSupply},
               codeetat = ${powerSupplySituation.statusCode},
               commentaire = ${powerSupplySituation.comment},
               datesituation = ${powerSupplySituation.situationDate.map(_.toDate)},
               datefinsituation = ${powerSupplySituation.situationEndDate.map(_.toDate)},
               daterenouvellementprevue = ${powerSupplySituation.expectedRenewalDate.map(_.toDate)},
               codecampagne = ${powerSupplySituation.campaignCode},
               codeevenement = ${powerSupplySituation.eventCode},
               codegestionnaire = ${powerSupplySituation.administratorCode}
            WHERE idbatteriesituation = ${powerSupplySituation.idPowerSupplySituation}""".executeUpdate()

  override def delete(id: Int): Int = database.withConnection { implicit c =>
    // The battery id is read first because the row is gone after the delete; an unknown id gives 0
    // and nothing is reopened.
    val idPowerSupply = SQL"SELECT idbatterie FROM mat_batteries_situations WHERE idbatteriesituation=$id".as(scalar[Int].singleOpt)
    val res = SQL"DELETE FROM mat_batteries_situations WHERE idbatteriesituation = $id".executeUpdate()

    // reopen the power supply's latest remaining situation
    if (idPowerSupply.isDefined) {
      // Every row at the greatest remaining start date is reopened, even when the deleted row was
      // not the latest. If no rows are left, nothing matches.
      SQL"""
                    UPDATE mat_batteries_situations
                    SET datefinsituation = null
                    WHERE idbatterie = ${idPowerSupply.get}
                      and datesituation = (select max(datesituation) from mat_batteries_situations where idbatterie = ${idPowerSupply.get})
                """.executeUpdate()
    }
    res
  }
}
