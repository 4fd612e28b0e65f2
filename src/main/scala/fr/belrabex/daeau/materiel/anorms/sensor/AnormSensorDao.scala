package fr.belrabex.daeau.materiel.anorms.sensor

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.materiel.domain.Input.SensorInput
import fr.belrabex.daeau.materiel.domain.model.sensor.Sensor
import fr.belrabex.daeau.materiel.domain.output.SensorOutput
import fr.belrabex.daeau.materiel.itf.sensor.MaterielSensorDao
import fr.belrabex.utils.MaterielUtils
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormSensorDao @Inject()(implicit database: Database) extends MaterielSensorDao{

  /**
    * Get all the sensors
    * @param withEquipment True if we want sensors in equipment as well, false otherwise
    * @return All the sensors
    */
  override def getAllSensors(withEquipment: Boolean): Seq[SensorOutput] = {
    database.withConnection{
      implicit c =>
        // When withEquipment is true, the WHERE passes every row. Otherwise, sensors listed as
        // equipment details are dropped. isEquipment falls back to false when no detail row
        // exists.
        SQL"""
                 SELECT *, coalesce((select true from mat_equipements_detail where idmateriel=mat_capteurs.idcapteur and typemateriel=${MaterielUtils.sensorTypeLabel}), false) as isEquipment
                 FROM mat_capteurs
                 WHERE $withEquipment or idcapteur not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.sensorTypeLabel})""".as(SensorOutput.parser.*)
    }
  }

  /**
    * Get all the sensors rights by the user
    * @param contributorCode Code of the contributor
    * @param login Login of the user
    * @param withEquipment True if we want sensors in equipment as well, false otherwise
    * @return All the sensors rights by the user
    */
  override def getAllSensors(contributorCode: Double, login: String, withEquipment: Boolean): Seq[SensorOutput] = {
    database.withConnection {
      implicit c =>
      // A sensor is visible if its manager code equals the contributor, or if it has an active
      // situation (codeetat 1, no end date) on a station the login has rights on. The CASE turns
      // the station type label into the typesite code, and unknown labels give 0, which matches
      // nothing. The left joins can repeat a sensor per situation and right, hence distinct.
      SQL"""
                select distinct mc.*, coalesce((select true from mat_equipements_detail where idmateriel=mc.idcapteur and typemateriel=${MaterielUtils.sensorTypeLabel}), false) as isEquipment
                from mat_capteurs as mc left join mat_capteurs_situations mcs on mc.idcapteur = mcs.idcapteur left join utilisateurs_stations us on mcs.codesite = to_number(us.identifiant, '9999999999999')
                where ((mc.codegestionnaire=$contributorCode and mc.codegestionnaire notnull) or (
                    mcs.typesite=case when us.typestation='PIEZO' then 1
                                      when us.typestation='PLUVIO' then 2
                                      when us.typestation='QUALITO' then 3
                                      when us.typestation='HYDRO' then 4
                                      when us.typestation='PRODUCTION' then 5
                                      when us.typestation='DISTRIBUTION' then 6
                                      when us.typestation='INSTALLATION' then 7
                    else 0 end and mcs.codeetat=1 and datefinsituation isnull and us.login=$login)) and ($withEquipment or mc.idcapteur not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.sensorTypeLabel}))
            """.as(SensorOutput.parser.*)
    }
  }

  /**
    * Get all the sensor in current event
    * @return Sensors in current event
    */
  override def getAllSensorByEvent(id: Int, date: DateTime): Seq[Sensor] = {
    database.withConnection{
      implicit c =>
        // Keeps situations whose period contains the date, start included and end excluded. A null
        // end date means the situation is still open. Only typesite 1, the PIEZO code in the
        // mapping above, is searched.
        SQL"""
                select mat.* from mat_capteurs as mat right join mat_capteurs_situations as sit on mat.idcapteur = sit.idcapteur where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(Sensor.parser.*)
    }
  }

  /**
    * Get the sensor corresponding to the id
    * @param id Identifier of the sensor
    * @return Sensor corresponding to the id
    */
  override def getSensor(id: Int): Option[SensorOutput] = {
    database.withConnection{
      implicit c =>
        // singleOpt returns None when the id is unknown.
        SQL"""select *, coalesce((select true from mat_equipements_detail where idmateriel = idcapteur and typemateriel = ${MaterielUtils.sensorTypeLabel}), false) as isEquipment from mat_capteurs where idcapteur = $id""".as(SensorOutput.parser.singleOpt)
    }
  }

  /**
   * Sensors that belong to an equipment are always excluded, whatever their type.
   */
  override def getSensorsWithType(typeCode: Int): Seq[Sensor] = {
    database.withConnection {
      implicit c =>
        SQL"""select * from mat_capteurs where type = $typeCode and idcapteur not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.sensorTypeLabel})""".as(Sensor.parser.*)
    }
  }

  /**
    * Create sensor in the database
    * @param sensor Information about the sensor to create
    * @return Add id to database Information
    */
  override def createSensor(sensor: SensorInput): (Int, Int) = database.withTransaction {
    implicit c =>
      createSensorWithConnection(sensor)
  }

  /**
    * Create sensor in the database
    * @param sensor Information about the sensor to create
    * @param c Connection to the database
    * @return Add id to database Information
    */
  override def createSensorWithConnection(sensor: SensorInput)(implicit c: Connection): (Int, Int) = {
    // Takes the next id as the current maximum plus one, so an empty table yields 1 and a maximum
    // of 41 yields 42. Run it in the same transaction as the insert that follows. The returned
    // pair is this id and the insert's row count.
    SQL("LOCK TABLE mat_capteurs IN EXCLUSIVE MODE").execute()
    val id = SQL("SELECT coalesce(max(idcapteur)+1, 1) FROM mat_capteurs").as(SqlParser.scalar[Int].singleOpt).getOrElse(1)

    (id, SQL"""
                INSERT INTO mat_capteurs(
                    idcapteur,
                    gamme,
                    commentaire,
                    type,
                    dateachat,
                    dureegarantie,
                    datefabrication,
                    noserie,
                    longueurcable,
                    nocellule,
                    codefournisseur,
                    hauteur,
                    loginreferent,
                    codefabricant,
                    codegestionnaire,
                    code,
                    typealimentation,
                    dessicant,
                    nbpiles,
                    codereseau,
                    loginmaj,
                    datemaj,
                    dureealimentation,
                    jobexecutionid
                ) VALUES (
                    $id,
                    ${sensor.range},
                    ${sensor.comment},
                    ${sensor.sensorType},
                    ${sensor.purchaseDate.map(_.toDate)},
                    ${sensor.warrantyTime},
                    ${sensor.manufactureDate.map(_.toDate)},
                    ${sensor.serialNumber},
                    ${sensor.length},
                    ${sensor.cellNumber},
                    ${sensor.providerId},
                    ${sensor.height},
                    ${sensor.referentLogin},
                    ${sensor.manufacturerId},
                    ${sensor.administrator},
                    ${sensor.reference},
                    ${sensor.powerSupplyType},
                    ${sensor.desiccant},
                    ${sensor.pileNumber},
                    ${sensor.networkCode},
                    ${sensor.updateLogin},
                    ${sensor.updateDate.map(_.toDate)},
                    ${sensor.dureealimentation},
                    ${sensor.jobexecutionid}
                )
            """.executeUpdate())
  }

  /**
    * Update sensor in the database
    * @param sensor Information about the sensor to update
    * @return Number of row updated
    */
  override def updateSensor(sensor: Sensor): Int = {
    database.withConnection{
      implicit c =>
        updateSensorWithConnection(sensor)
    }
  }

  /**
    * Update sensor in the database
    * @param sensor Information about the sensor to update
    * @param c Connection to the database
    * @return Number of row updated
    */
  override def updateSensorWithConnection(sensor: Sensor)(implicit c: Connection): Int = {
    // Writes supplyTime into dureealimentation and leaves idcapteur and jobexecutionid untouched.
    // Returns 0 when no sensor has this id.
    SQL"""UPDATE mat_capteurs SET
           gamme = ${sensor.range},
           commentaire = ${sensor.comment},
           type = ${sensor.sensorType},
           dateachat = ${sensor.purchaseDate.map(_.toDate)},
           dureegarantie = ${sensor.warrantyTime},
           datefabrication = ${sensor.manufactureDate.map(_.toDate)},
           noserie = ${sensor.serialNumber},
           longueurcable = ${sensor.length},
           nocellule = ${sensor.cellNumber},
           codefournisseur = ${sensor.providerId},
           hauteur = ${sensor.height},
           loginreferent = ${sensor.referentLogin},
           codefabricant = ${sensor.manufacturerId},
           codegestionnaire = ${sensor.administrator},
           code = ${sensor.reference},
           typealimentation = ${sensor.powerSupplyType},
           dessicant = ${sensor.desiccant},
           nbpiles = ${sensor.pileNumber},
           codereseau = ${sensor.networkCode},
           loginmaj = ${sensor.updateLogin},
           datemaj = ${sensor.updateDate.map(_.toDate)},
           dureealimentation = ${sensor.supplyTime}
        WHERE idcapteur = ${sensor.id}""".executeUpdate()
  }

  /**
    * Delete sensor from the database
    * @param id Identifier of the sensor to delete
    * @return Number of row deleted
    */
  override def deleteSensor(id: Int): Int = {
    // A transaction makes the four deletes commit or roll back together.
    database.withTransaction{
      implicit c =>
        deleteSensorWithConnection(id)
    }
  }

  /**
    * Delete sensor from the database
    * @param id Identifier of the sensor to delete
    * @param c Connection to the database
    * @return Number of row deleted
    */
  override def deleteSensorWithConnection(id: Int)(implicit c: Connection): Int = {
    // Clears documents, photos and situations before the sensor row itself. The result is the sum
    // over all four tables, so it can exceed 1 when related rows existed. A missing id returns 0.
    SQL"""DELETE FROM mat_capteurs_documents WHERE idcapteur = ${id.toDouble}""".executeUpdate() +
      SQL"""DELETE FROM mat_capteurs_photo WHERE idcapteur = ${id.toDouble}""".executeUpdate() +
      SQL"""DELETE FROM mat_capteurs_situations WHERE idcapteur = $id""".executeUpdate() +
      SQL"""DELETE FROM mat_capteurs WHERE idcapteur = $id""".executeUpdate()
  }

  override def findBySerialNumber(num : String, fournisseur : Option[Int]): Option[Int] = {
    database.withConnection{
      implicit c =>
        // With a provider, the serial number is matched only within that provider. singleOpt gives
        // None for no match and fails if several rows match.
        if(fournisseur.isDefined)
          SQL"""SELECT idcapteur from mat_capteurs WHERE noserie=$num and codefournisseur = ${fournisseur.get}""".as(SqlParser.scalar[Int].singleOpt)
        else
          SQL"""SELECT idcapteur from mat_capteurs WHERE noserie=$num""".as(SqlParser.scalar[Int].singleOpt)
    }
  }

}
