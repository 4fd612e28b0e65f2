/*
 * Reads and writes sensor situation rows in mat_capteurs_situations through Anorm SQL on an
 * injected Play Database, turning each row into a SensorSituation with SensorSituation.parser.
 * Queries borrow their own connection per call, while the WithConnection variants take an implicit
 * Connection so that create can chain lookups, updates and inserts inside one transaction. Before
 * inserting, create reuses an identical situation if one exists; otherwise it closes the sensor's
 * open latest situation or fills the gap after its end date. Delete removes one row and then
 * clears the end date of that sensor's remaining latest situation.
 */
package fr.belrabex.daeau.materiel.anorms.sensor

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.SensorSituationInput
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation
import fr.belrabex.daeau.materiel.itf.sensor.SensorSituationDao
import play.api.db.Database

/**
 * The Database is an implicit constructor parameter, so every method opens its own connection or
 * transaction from it.
 */
class AnormSensorSituationDao @Inject()(implicit database: Database) extends SensorSituationDao {
  /**
    * Get all sensor situations by a sensor id
    *
    * @param idSensor id sensor
    * @return Seq[SensorSituation]
    */
  override def getSensorSituations(idSensor: Int): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // The star parser collects every matching row, giving an empty Seq when the sensor has no
      // situation.
      SQL"SELECT * FROM mat_capteurs_situations where idcapteur=$idSensor".as(SensorSituation.parser.*)
    }
  }

  /**
    * Get a sensor situation by its id
    *
    * @param idSensorSituation sensor situation id
    * @return Option[SensorSituation]
    */
  override def getSensorSituation(idSensorSituation: Int): Option[SensorSituation] = {
    database.withConnection { implicit c =>
      // singleOpt gives None when no row matches, and Anorm raises an error if more than one row
      // comes back.
      SQL"SELECT * FROM mat_capteurs_situations where idcapteursituation=$idSensorSituation"
        .as(SensorSituation.parser.singleOpt)
    }
  }

  /**
    * Get all sensor situations by an event and a station
    *
    * @param eventId     event id
    * @param stationType station type
    * @param stationId   station id
    * @return Seq[SensorSituation]
    */
  override def getSituationsByEvent(eventId: Int, stationType: Int, stationId: Int): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // A row is returned only when the event, the site type and the site code all match.
      SQL"""select * FROM mat_capteurs_situations where codeevenement=$eventId and typesite=$stationType and codesite=$stationId""".as(SensorSituation.parser.*)
    }
  }

  /**
    * Get last sensor situation by a site
    *
    * @param idSite   id site
    * @param typeSite type site
    * @return Seq[SensorSituation]
    */
  override def getLastSensorSituation(idSite: Int, typeSite: Int): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // Keeps situations with codeetat 1 whose period covers today: started on or before
      // current_date, and with no end date or an end date not yet passed. Several rows can come
      // back.
      SQL"""select * from mat_capteurs_situations s where s.codeetat= 1 and s.codesite = $idSite
                    and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                    and datesituation <= current_date""".as(SensorSituation.parser.*)
    }
  }

  /**
    * Get last sensor situation by a sensor id
    *
    * @param idSensor sensor id
    * @return SensorSituation
    */
  override def getLastSensorSituation(idSensor: Int): Option[SensorSituation] = {
    database.withConnection { implicit c =>
      // The subquery finds the sensor's latest datesituation, and the outer query picks the row
      // with that date, giving None for a sensor without situations.
      SQL"""select * from mat_capteurs_situations where idcapteur=$idSensor
                  and datesituation in (select max(datesituation) from mat_capteurs_situations where idcapteur=$idSensor)""".as(SensorSituation.parser.singleOpt)
    }
  }

  /**
    * Get lasts sensors situations
    *
    * @return Seq[SensorSituation]
    */
  override def getAllLastSituation(): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // The derived table holds each non-null sensor id with its latest datesituation, and the
      // join then keeps the full situation rows carrying that date, about one per sensor.
      SQL"""select *
            from mat_capteurs_situations as mat_sit 
              right join 
                (select idcapteur, max(datesituation) as datesituation from mat_capteurs_situations where idcapteur notnull group by idcapteur) as mat
              on mat_sit.idcapteur= mat.idcapteur where (mat_sit.datesituation = mat.datesituation or mat.datesituation isnull)
        """.as(SensorSituation.parser.*)
    }
  }

  /**
    * Get lasts sensor situations for an administrator and a user
    * @param code administrator code
    * @param login user login
    * @return Seq[SensorSituation]
    */
  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // mat_id gathers sensors managed by code, or currently installed (codeetat 1, no end date)
      // at a station of the login, where the station type text is mapped to typesite, e.g. 'HYDRO'
      // to 4. Sensors referenced in mat_equipements are left out, and each remaining sensor is
      // joined to its latest situation, dropping sensors that have none.
      SQL"""select idcapteursituation, codesite, typesite, libellesite, mat_sit.idcapteur, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement, profondeurCapteur, mat_sit.codegestionnaire
            from
                (select distinct me.idcapteur
                from
                    mat_capteurs as me left join mat_capteurs_situations mes on me.idcapteur = mes.idcapteur left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idcapteur not in (select idcapteur from mat_equipements where idcapteur notnull)) as mat_id
            left join (select idcapteur, max(datesituation) as datesituation from mat_capteurs_situations group by idcapteur) as mat on mat_id.idcapteur=mat.idcapteur
            left join mat_capteurs_situations as mat_sit on mat_sit.idcapteur=mat.idcapteur and mat_sit.datesituation = mat.datesituation where idcapteursituation notnull""".as(SensorSituation.parser.*)
    }
  }

  /**
    * Get all maintenance sensor
    *
    * @return Seq[SensorSituation]
    */
  override def getAllMaintenanceSensor(): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // Same date window as the site query, but for codeetat 3 situations.
      SQL"""select * from mat_capteurs_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(SensorSituation.parser.*)
    }
  }

  /**
   * Returns the situation id with the number of inserted rows. A count of 0 means an existing
   * identical situation was returned instead. withTransaction keeps the close, gap and insert
   * steps together.
   */
  override def create(sensorSituationInput: SensorSituationInput): (Int, Int) = {
    database.withTransaction {implicit c =>
      // Looks for a situation with the same sensor, site type, status code and start date, to
      // avoid inserting a duplicate.
      val situation = SQL"""
                select *
                from mat_capteurs_situations
                where idcapteur = ${sensorSituationInput.idSensor}
                  and typesite = ${sensorSituationInput.siteType}
                  and codeetat= ${sensorSituationInput.statusCode}
                  and datesituation = ${sensorSituationInput.situationDate.map(_.toDate)}
            """.as(SensorSituation.parser.singleOpt)
      if (situation.isEmpty) {
        // The sensor's latest situation is read before the new row exists, so it is the previous
        // one.
        val lastSituation = getLastSensorSituation(sensorSituationInput.idSensor)
        lastSituation.map(sit => {
          // An open latest situation that began before the new date is closed at the new start
          // date, e.g. open since 1 March and new on 10 March gives it an end date of 10 March.
          if (sit.situationEndDate.isEmpty && sit.situationDate.get.isBefore(sensorSituationInput.situationDate.get)) {
            updateWithConnection(sit.copy(situationEndDate = sensorSituationInput.situationDate))
          }
          if (sit.situationEndDate.isDefined && sit.situationEndDate.get.isBefore(sensorSituationInput.situationDate.get)) {
            // If the latest situation already ended before the new start, an extra situation for
            // the same sensor is inserted with the value 2, the old end date and the new start
            // date, e.g. ended 5 March with new on 10 March covers 5 to 10 March.
            createWithConnection(SensorSituationInput(None, None, None, sensorSituationInput.idSensor, Some(2), None, sit.situationEndDate, sensorSituationInput.situationDate, None, None, None, None, None))
          }
        })
        // The requested situation is inserted last, and its id and row count are the result.
        createWithConnection(sensorSituationInput)
      } else {
        (situation.get.idSensorSituation, 0)
      }
    }
  }

  /**
    * Create a sensor situation
    * @param sensorSituationInput sensor situation to create
    * @return (id, number of inserted rows)
    */
  override def createWithConnection(sensorSituationInput: SensorSituationInput)(implicit c: Connection): (Int, Int) = {
    // Next id is the current maximum plus one, e.g. 41 gives 42. Coalesce yields 1 on an empty
    // table. Inside a transaction, a transaction-level lock keeps concurrent creations from reading
    // the same maximum until this one ends.
    SQL"SELECT pg_advisory_xact_lock(hashtext('mat_capteurs_situations'))".execute()
    val id = SQL"SELECT coalesce(max(idcapteursituation)+1, 1) as id FROM mat_capteurs_situations".as(scalar[Int].singleOpt).getOrElse(1)

     // None fields bind as SQL null, and dates are converted with toDate.
     val result = SQL"""INSERT INTO mat_capteurs_situations (idcapteursituation, codesite, typesite,
                   libellesite, idcapteur, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement, profondeurCapteur, codegestionnaire)
               VALUES (
               $id,
               ${sensorSituationInput.siteCode},
               ${sensorSituationInput.siteType},
               ${sensorSituationInput.siteName},
               ${sensorSituationInput.idSensor},
               ${sensorSituationInput.statusCode},
               ${sensorSituationInput.comment},
               ${sensorSituationInput.situationDate.map(_.toDate)},
               ${sensorSituationInput.situationEndDate.map(_.toDate)},
               ${sensorSituationInput.campaignCode},
               ${sensorSituationInput.eventCode},
                ${sensorSituationInput.depthSensor},
                ${sensorSituationInput.administratorCode}
               )""".executeUpdate()

    (id, result)
  }

  /**
    * Update a sensor situation
 *
    * @param sensorSituation sensor situation to update
    * @return Int
    */
  override def update(sensorSituation: SensorSituation): Int =
    // Runs outside a transaction and returns the updated row count, 0 when no row has that id.
    database.withConnection{implicit c => updateWithConnection(sensorSituation)}

  /**
   * Every column is overwritten, so fields that are None in the given situation become null. The
   * row is chosen by idSensorSituation.
   */
  override def updateWithConnection(sensorSituation: SensorSituation)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_capteurs_situations SET
               codesite = ${sensorSituation.siteCode},
               typesite = ${sensorSituation.siteType},
               libellesite = ${sensorSituation.siteName},
               idcapteur = ${sensorSituation.idSensor},
               codeetat = ${sensorSituation.statusCode},
               commentaire = ${sensorSituation.comment},
               datesituation = ${sensorSituation.situationDate.map(_.toDate)},
               datefinsituation = ${sensorSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${sensorSituation.campaignCode},
               codeevenement = ${sensorSituation.eventCode},
               profondeurCapteur = ${sensorSituation.depthSensor},
               codegestionnaire = ${sensorSituation.administratorCode}
            WHERE idcapteursituation = ${sensorSituation.idSensorSituation}""".executeUpdate()
  }

  /**
    * Delete a sensor situation
    *
    * @param id sensor situation id
    * @return Int
    */
  override def delete(id: Int): Int = {
    database.withConnection { implicit c =>
       // The sensor id is read first, because the row can no longer be queried once it is deleted.
       val idSensor = SQL"SELECT idcapteur FROM mat_capteurs_situations WHERE idcapteursituation=$id".as(scalar[Int].singleOpt)
       val res = SQL"DELETE FROM mat_capteurs_situations WHERE idcapteursituation = $id".executeUpdate()

      if (idSensor.isDefined) {
        // The remaining latest situation of that sensor gets its end date cleared, e.g. deleting
        // the 10 March row of situations dated 1 and 10 March reopens the 1 March row. When no row
        // had the id, this step is skipped.
        SQL"""
                    UPDATE mat_capteurs_situations
                    SET datefinsituation = null
                    WHERE idcapteur = ${idSensor.get}
                      and datesituation = (select max(datesituation) from mat_capteurs_situations where idcapteur = ${idSensor.get})
                """.executeUpdate()
      }
      // The result is the DELETE count, not the count from the end-date update.
      res
    }
  }
}
