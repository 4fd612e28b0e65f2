/*
 * Reads and writes equipment rows in mat_equipements through Anorm, along with the separate
 * materiel rows (centrals, sensors, power supplies, SIMs, telecoms, various materiel) tied to each
 * equipment. The ties live in mat_equipements_detail, where each row holds an equipment id, a type
 * label and a materiel id. Full reads load the equipment rows, look up the linked ids of each type
 * and fetch the matching rows, giving centrals their stored and default channels. Creation writes
 * the materiel rows first, then the equipment under a max+1 id taken while the table is locked,
 * then the link rows; updates delete and recreate the linked materiel. Methods ending in WC use
 * the caller's implicit Connection so several steps can share one transaction, while their
 * counterparts open their own.
 */
package fr.belrabex.daeau.materiel.anorms.equipment

import java.sql._
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.materiel.domain.Input._
import fr.belrabex.daeau.materiel.domain.model.central.{Central, CentralWithChannels}
import fr.belrabex.daeau.materiel.domain.model.equipment.Equipment
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupply
import fr.belrabex.daeau.materiel.domain.model.sensor.Sensor
import fr.belrabex.daeau.materiel.domain.model.sim.Sim
import fr.belrabex.daeau.materiel.domain.model.telecom.Telecom
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import fr.belrabex.daeau.materiel.domain.output.EquipmentWithMaterielsOutput
import fr.belrabex.daeau.materiel.itf.central.{CentralChannelDao, MaterielCentralDao}
import fr.belrabex.daeau.materiel.itf.equipment.{EquipmentSituationDao, MaterielEquipmentDao}
import fr.belrabex.daeau.materiel.itf.powerSupply.MaterielPowerSupplyDao
import fr.belrabex.daeau.materiel.itf.sensor.MaterielSensorDao
import fr.belrabex.daeau.materiel.itf.sim.MaterielSimDao
import fr.belrabex.daeau.materiel.itf.telecom.TelecomDao
import fr.belrabex.daeau.materiel.itf.variousMateriel.MaterielVariousMaterielDao
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.MaterielUtils
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Every constructor parameter is implicit, so the injected Database and the per-type DAOs are also
 * in implicit scope inside the class. The per-type DAOs create and delete the materiel rows of
 * their kind, and this class writes the equipment and link rows itself.
 */
class AnormEquipmentDao @Inject()(implicit database: Database, logUtil: LogUtil, materielCentralDao: MaterielCentralDao,
                                  materielPowerSupplyDao: MaterielPowerSupplyDao, materielSensorDao: MaterielSensorDao,
                                  materielSimDao: MaterielSimDao, materielTelecomDao: TelecomDao, materielVariousMaterielDao: MaterielVariousMaterielDao,
                                  centralChannelDao: CentralChannelDao, equipmentSituationDao: EquipmentSituationDao)
  extends MaterielEquipmentDao {

  /**
   * Loads every equipment row with no filter; an empty table gives an empty Seq.
   */
  override def getAll(): Seq[Equipment] = database.withConnection {
    implicit c =>
      SQL"select * from mat_equipements"
        .as(Equipment.parser.*)
  }

  /**
   * Returns the equipment a user may see in two cases. The first is equipment whose manager code
   * equals contributorCode. The second is equipment with a situation of state 1 and no end date,
   * placed at a station linked to the login, where the site type matches the station type text
   * through the CASE mapping (PIEZO to 1 up to INSTALLATION to 7, any other text to 0). For
   * example, a login tied to a 'PLUVIO' station with identifiant '42' matches situations with
   * codesite 42 and typesite 2.
   */
  override def getAllAuthorize(contributorCode: Double, login: String): Seq[Equipment] = database.withConnection {
    implicit c =>
      // The left joins give one row per matching situation and station, so distinct keeps an
      // equipment with several matches from repeating. us.identifiant is text and goes through
      // to_number so it can be compared with the numeric codesite.
      SQL"""
              select distinct me.idequipement,
                  typeequipement,
                  centraleintegree,
                  capteurintegree,
                  telecomintegree,
                  alimentationintegree,
                  diversintegree,
                  me.commentaire,
                  dateachat,
                  dureegarantie,
                  datefabrication,
                  codefournisseur,
                  noserie,
                  me.codegestionnaire,
                  datemaj,
                  loginmaj,
                  simintegree,
                  codereseau,
                  code,
                  dureealimentation,
                  codefabricant,
                  me.jobexecutionid
              from mat_equipements as me left join mat_equipements_situations mes on me.idequipement = mes.idequipement left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
              where (me.codegestionnaire=$contributorCode and me.codegestionnaire notnull) or (
                  mes.typesite=case when us.typestation='PIEZO' then 1
                                    when us.typestation='PLUVIO' then 2
                                    when us.typestation='QUALITO' then 3
                                    when us.typestation='HYDRO' then 4
                                    when us.typestation='PRODUCTION' then 5
                                    when us.typestation='DISTRIBUTION' then 6
                                    when us.typestation='INSTALLATION' then 7
                      else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)
          """
        .as(Equipment.parser.*)
  }

  /**
   * singleOpt yields None for an unknown id; Anorm fails if more than one row comes back.
   */
  override def get(id: Int): Option[Equipment] = database.withConnection {
    implicit c =>
      SQL"select * from mat_equipements where idequipement=$id"
        .as(Equipment.parser.singleOpt)
  }

  /**
   * Matches on serial number alone, so two equipments that share a serial make singleOpt fail
   * instead of choosing one.
   */
  override def getBySerialNumber(noserie: String): Option[Equipment] = database.withConnection {
    implicit c =>
      SQL"select * from mat_equipements where noserie=$noserie"
        .as(Equipment.parser.singleOpt)
  }

  /**
   * Gives every equipment placed at site id (site type 1) on the given date, each with all its
   * linked materiel. Uses the same assembly steps as getWithMateriels, applied to each equipment
   * found.
   */
  override def getAllByEvent(id: Int, date: DateTime): Seq[EquipmentWithMaterielsOutput] = database.withConnection {
    implicit c =>
      // A situation counts when datesituation is at or before the date and either has no end or
      // ends after it, so the end is exclusive. A situation ending exactly on the queried date is
      // excluded, and one starting on that date is included. Only situations with codeetat 1 are
      // considered.
      val equipments = SQL"""
        select mat.* from mat_equipements as mat right join mat_equipements_situations as sit on mat.idequipement = sit.idequipement where codeetat=1 and typesite=1 and codesite=${id} and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
      """
        .as(Equipment.parser.*)

      // Each equipment costs six link lookups plus one fetch per linked id.
      // getIdMaterielAssociated runs each lookup on a pooled connection of its own, not on c.
      equipments.map { equip =>
        // flatMap over the linked ids keeps one entry per id that still has a row. An id whose row
        // is gone gives None from singleOpt and is dropped, so each type ends up as a possibly
        // empty Seq.
        val central = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.centralTypeLabel)
          .flatMap { centralId =>
            SQL"SELECT * FROM mat_centrales WHERE idcentrale = $centralId"
              .as(Central.parser.singleOpt)
          }
        // Each central's channel list joins its rows from mat_centrales_voies with the default
        // channels for its central type. A central with no type gets no default channels.
        val centralWithChannels = central.map{ ce =>
          CentralWithChannels.toCentralWithChannel(ce,
            SQL"SELECT * FROM mat_centrales_voies WHERE idcentrale = ${ce.id}".as(fr.belrabex.daeau.materiel.domain.model.central.CentralChannel.parser.*),
            ce.centralType.map(t => centralChannelDao.getDefaultChannels(t, ce.id)).getOrElse(Seq())
          )
        }
        val sensor = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.sensorTypeLabel)
          .flatMap { sensorId =>
            SQL"select * from mat_capteurs where idcapteur = $sensorId"
              .as(Sensor.parser.singleOpt)
          }
        val sim = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.simTypeLabel)
          .flatMap { simId =>
            SQL"select * from mat_sim where idsim = $simId"
              .as(Sim.parser.singleOpt)
          }
        val telecom = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.telecomTypeLabel)
          .flatMap { telecomId =>
            SQL"select * from mat_telecom where idtelecom = $telecomId"
              .as(Telecom.parser.singleOpt)
          }
        val variousMateriel = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.variousMaterielTypeLabel)
          .flatMap { vmId =>
            SQL"select * from mat_divers where id = $vmId"
              .as(VariousMateriel.parser.singleOpt)
          }
        val powerSupply = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.powerSupplyTypeLabel)
          .flatMap { psId =>
            SQL"select * from mat_batteries where idbatterie = $psId"
              .as(PowerSupply.parser.singleOpt)
          }

        // The constructor takes central, sensor, power supply, SIM, telecom, then various
        // materiel, which differs from the order the values are computed above.
        new EquipmentWithMaterielsOutput(equip, centralWithChannels, sensor, powerSupply, sim, telecom, variousMateriel)
      }
  }

  /**
   * Loads one equipment with its linked materiel, assembled as in getAllByEvent. An unknown id
   * gives None without running any materiel query.
   */
  override def getWithMateriels(id: Int): Option[EquipmentWithMaterielsOutput] = database.withConnection {
    implicit c =>
      val equipment = SQL"select * from mat_equipements where idequipement=$id"
        .as(Equipment.parser.singleOpt)
      equipment.map { equip =>
        val central = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.centralTypeLabel)
          .flatMap { centralId =>
            SQL"SELECT * FROM mat_centrales WHERE idcentrale = $centralId"
              .as(Central.parser.singleOpt)
          }
        val centralWithChannels = central.map{ ce =>
          CentralWithChannels.toCentralWithChannel(ce,
            SQL"SELECT * FROM mat_centrales_voies WHERE idcentrale = ${ce.id}".as(fr.belrabex.daeau.materiel.domain.model.central.CentralChannel.parser.*),
            ce.centralType.map(t => centralChannelDao.getDefaultChannels(t, ce.id)).getOrElse(Seq())
          )
        }
        val sensor = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.sensorTypeLabel)
          .flatMap { sensorId =>
            SQL"select * from mat_capteurs where idcapteur = $sensorId"
              .as(Sensor.parser.singleOpt)
          }
        val sim = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.simTypeLabel)
          .flatMap { simId =>
            SQL"select * from mat_sim where idsim = $simId"
              .as(Sim.parser.singleOpt)
          }
        val telecom = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.telecomTypeLabel)
          .flatMap { telecomId =>
            SQL"select * from mat_telecom where idtelecom = $telecomId"
              .as(Telecom.parser.singleOpt)
          }
        val variousMateriel = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.variousMaterielTypeLabel)
          .flatMap { vmId =>
            SQL"select * from mat_divers where id = $vmId"
              .as(VariousMateriel.parser.singleOpt)
          }
        val powerSupply = getIdMaterielAssociated(equip.equipmentId, MaterielUtils.powerSupplyTypeLabel)
          .flatMap { psId =>
            SQL"select * from mat_batteries where idbatterie = $psId"
              .as(PowerSupply.parser.singleOpt)
          }

        new EquipmentWithMaterielsOutput(equip, centralWithChannels, sensor, powerSupply, sim, telecom, variousMateriel)
      }
  }

  /**
   * Exact match on the typeequipement code; an unused code gives an empty Seq.
   */
  override def getEquipmentsWithType(typeCode: Int): Seq[Equipment] = database.withConnection {
    implicit c =>
      SQL"select * from mat_equipements where typeequipement=$typeCode"
        .as(Equipment.parser.*)
  }

  /**
   * Runs the link insert in a transaction of its own that commits when the insert returns.
   */
  override def insertEquipmentDetail(materiel: EquipmentMaterielDetailInput): Int = database.withTransaction {
    implicit c => insertEquipmentDetailWC(materiel)
  }

  /**
   * Logs the statement with its values written into the text, then runs it with the same values
   * bound as parameters. Returns the inserted row count.
   */
  override def insertEquipmentDetailWC(materiel: EquipmentMaterielDetailInput)(implicit c: Connection): Int = {
    logUtil.info(s"INSERT INTO mat_equipements_detail(idequipement, typemateriel, idmateriel, jobexecutionid) " +
      s"VALUES (${materiel.equipmentId}, ${materiel.materielType}, ${materiel.materielId}, ${materiel.jobExecutionId});")
    SQL"""INSERT INTO mat_equipements_detail(
        idequipement,
        typemateriel,
        idmateriel,
        jobexecutionid
        ) VALUES (
        ${materiel.equipmentId},
        ${materiel.materielType},
        ${materiel.materielId},
        ${materiel.jobExecutionId}
        )""".executeUpdate()
  }

  /**
   * Opens its own connection, so the delete is not tied to any caller's transaction.
   */
  override def deleteEquipmentDetailsByType(id: Int, labelType: String): Int = database.withConnection {
    implicit c =>
      deleteEquipmentDetailsByTypeWC(id, labelType)
  }

  /**
   * Removes every link row of the given type for one equipment and returns how many went, 0 when
   * there were none. The materiel rows the links pointed to stay in place.
   */
  override def deleteEquipmentDetailsByTypeWC(id: Int, labelType: String)(implicit c: Connection): Int = {
    SQL"delete from mat_equipements_detail where idequipement=$id and typemateriel=$labelType"
      .executeUpdate()
  }

  /**
   * Wraps createWC in one transaction, so if any materiel, equipment or link insert fails, the
   * writes already made are rolled back with it.
   */
  override def create(equipmentWithMateriels: EquipmentWithMaterielsInput, login: Option[String], date: Option[DateTime]): (Int, Int) = database.withTransaction {
    implicit c =>
      createWC(equipmentWithMateriels, login, date)
  }

  /**
   * Each materiel list is created through its DAO with the given update date and login copied in,
   * and only the new id (_1) is kept. An empty list creates nothing and adds no links of that
   * type.
   */
  override def createWC(equipmentWithMateriels: EquipmentWithMaterielsInput, login: Option[String], date: Option[DateTime])
              (implicit c: Connection): (Int, Int) = {

      val central: Seq[Int] = equipmentWithMateriels.central.map {
        ce => materielCentralDao.createCentralWithLink(ce.copy(updateDate = date, updateLogin = login))._1
      }
      val sensor: Seq[Int] = equipmentWithMateriels.sensor.map {
        s => materielSensorDao.createSensorWithConnection(s.copy(updateDate = date, updateLogin = login))._1
      }
      val powerSupply: Seq[Int] = equipmentWithMateriels.powerSupply.map {
        p => materielPowerSupplyDao.createPowerSupplyWithConnection(p.copy(updateDate = date, updateLogin = login))._1
      }
      val sim: Seq[Int] = equipmentWithMateriels.sim.map {
        s => materielSimDao.createSimWithConnection(s.copy(updateDate = date, updateLogin = login))._1
      }
      val telecom: Seq[Int] = equipmentWithMateriels.telecom.map {
        t => materielTelecomDao.createTelecomWithConnection(t.copy(updateDate = date, updateLogin = login))._1
      }
      val variousMateriel = equipmentWithMateriels.variousMateriel.map {
        v => materielVariousMaterielDao.createVariousMaterielWithConnection(v.copy(updateDate = date, updateLogin = login))._1
      }

      // The equipment row is written after its materiel, and its id is needed for the link rows
      // below, so this call must come before them.
      val (id, result) = createEquipmentWC(equipmentWithMateriels.equipment, login, date)

      // Every link row carries the equipment input's jobexecutionid. For example, an input with
      // two sensors gives two sensor rows and two detail rows labelled with sensorTypeLabel. The
      // returned result counts only the equipment insert, not these links.
      central.foreach(ce => insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.centralTypeLabel, ce, equipmentWithMateriels.equipment.jobexecutionid)))
      sensor.foreach(s => insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.sensorTypeLabel, s, equipmentWithMateriels.equipment.jobexecutionid)))
      powerSupply.foreach(p => insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.powerSupplyTypeLabel, p, equipmentWithMateriels.equipment.jobexecutionid)))
      sim.foreach( s => insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.simTypeLabel, s, equipmentWithMateriels.equipment.jobexecutionid)))
      telecom.foreach(t => insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.telecomTypeLabel, t, equipmentWithMateriels.equipment.jobexecutionid)))
      variousMateriel.foreach(v => insertEquipmentDetailWC(EquipmentMaterielDetailInput(id, MaterielUtils.variousMaterielTypeLabel, v, equipmentWithMateriels.equipment.jobexecutionid)))

      (id, result)
  }

  /**
   * Inserts one equipment row under a computed id and returns (id, inserted row count). The lock
   * is taken only inside a transaction (autocommit off), where it lasts until commit. Share row
   * exclusive mode conflicts with itself, so two concurrent creators cannot both read the same
   * max. In autocommit mode the lock would be released at once, so it is skipped.
   */
  override def createEquipmentWC(equipment: EquipmentInput, login: Option[String], date: Option[DateTime])
                       (implicit c: Connection): (Int, Int) = {
    // next id: highest existing id + 1, or 1 when the table is empty
    if (!c.getAutoCommit) SQL("lock table mat_equipements in share row exclusive mode").execute()
    // getOrElse(1) covers the case where no row comes back. With ids 3, 7 and 9 the new id is 10,
    // and within one transaction each later call sees the earlier inserts and keeps counting up.
    val id = SQL("select coalesce(max(idequipement)+1, 1) from mat_equipements")
      .as(scalar[Int].singleOpt)
      .getOrElse(1)
    // The update date and login come from the method arguments, not from the equipment input;
    // Option values that are None are written as NULL.
    val result = SQL"""INSERT INTO mat_equipements(
        idequipement,
        typeequipement,
        centraleintegree,
        capteurintegree,
        telecomintegree,
        alimentationintegree,
        diversintegree,
        commentaire,
        dateachat,
        dureegarantie,
        datefabrication,
        codefournisseur,
        noserie,
        codegestionnaire,
        datemaj,
        loginmaj,
        simintegree,
        codereseau,
        code,
        codefabricant,
        jobexecutionid
        ) VALUES (
        $id,
        ${equipment.equipmentType},
        ${equipment.centralIntegrated},
        ${equipment.sensorIntegrated},
        ${equipment.telecomIntegrated},
        ${equipment.powerSupplyIntegrated},
        ${equipment.variousMaterielIntegrated},
        ${equipment.comment},
        ${equipment.purchaseDate.map(_.toDate)},
        ${equipment.warrantyTime},
        ${equipment.manufactureDate.map(_.toDate)},
        ${equipment.providerId},
        ${equipment.serialNumber},
        ${equipment.administrator},
        ${date.map(_.toDate)},
        ${login},
        ${equipment.simIntegrated},
        ${equipment.networkCode},
        ${equipment.reference},
        ${equipment.manufacturerId},
        ${equipment.jobexecutionid}
        )""".executeUpdate()
    (id, result)
  }

  /**
   * Replaces each kind of linked materiel and then rewrites the equipment row, all in one
   * transaction, so a failure anywhere leaves both the materiel and the equipment as they were.
   */
  override def update(equipment: EquipmentWithMaterielsOutput, materiels: EquipmentWithMaterielsInput, id: Int, login: Option[String], date: Option[DateTime]): Int = database.withTransaction {
    implicit c =>
      // The replacement removes whatever equipment (the currently stored state) lists and creates
      // whatever materiels lists. A type that is empty in the input therefore ends with no linked
      // materiel.
      updateCentralAssociated(equipment, materiels, date, login)
      updateSensorAssociated(equipment, materiels, date, login)
      updatePowerSupplyAssociated(equipment, materiels, date, login)
      updateSimAssociated(equipment, materiels, date, login)
      updateTelecomAssociated(equipment, materiels, date, login)
      updateVariousMaterielAssociated(equipment, materiels, date, login)

      // Returns only this statement's row count, 0 when no equipment has that id; the materiel
      // changes made above are not counted.
      SQL"""UPDATE mat_equipements SET
           typeequipement = ${materiels.equipment.equipmentType},
           centraleintegree = ${materiels.equipment.centralIntegrated},
           capteurintegree = ${materiels.equipment.sensorIntegrated},
           telecomintegree = ${materiels.equipment.telecomIntegrated},
           alimentationintegree = ${materiels.equipment.powerSupplyIntegrated},
           diversintegree = ${materiels.equipment.variousMaterielIntegrated},
           commentaire = ${materiels.equipment.comment},
           dateachat = ${materiels.equipment.purchaseDate.map(_.toDate)},
           dureegarantie = ${materiels.equipment.warrantyTime},
           datefabrication = ${materiels.equipment.manufactureDate.map(_.toDate)},
           codefournisseur = ${materiels.equipment.providerId},
           noserie = ${materiels.equipment.serialNumber},
           codegestionnaire = ${materiels.equipment.administrator},
           datemaj = ${date.map(_.toDate)},
           loginmaj = $login,
           simintegree = ${materiels.equipment.simIntegrated},
           codereseau = ${materiels.equipment.networkCode},
           code = ${materiels.equipment.reference},
           codefabricant=${materiels.equipment.manufacturerId}
        WHERE idequipement=$id""".executeUpdate()
  }

  /**
   * Deletes each old central and clears the equipment's central links. The link delete runs once
   * per old central, and after the first run it removes nothing. Each new central is then created
   * with the update date and login and linked under the old output's equipment id, using the
   * input's top-level jobexecutionid.
   */
  def updateCentralAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                              date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit = {
    equipmentOld.central.foreach { ce =>
      materielCentralDao.deleteCentralWithConnection(ce.id)
      deleteEquipmentDetailsByTypeWC(equipmentOld.equipment.equipmentId, MaterielUtils.centralTypeLabel)
    }
    equipmentNew.central.foreach{ ce =>
      val centralId = materielCentralDao.createCentralWithLink(ce.copy(updateDate = date, updateLogin = login))._1
      insertEquipmentDetailWC(EquipmentMaterielDetailInput(equipmentOld.equipment.equipmentId,
        MaterielUtils.centralTypeLabel, centralId, equipmentNew.jobexecutionid))
    }
  }

  /**
   * Same delete-then-recreate pattern as updateCentralAssociated, applied to sensors.
   */
  def updateSensorAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                             date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit = {
    equipmentOld.sensor.foreach { s =>
      materielSensorDao.deleteSensorWithConnection(s.id)
      deleteEquipmentDetailsByTypeWC(equipmentOld.equipment.equipmentId, MaterielUtils.sensorTypeLabel)
    }
    equipmentNew.sensor.foreach{ s =>
      val sensorId = materielSensorDao.createSensorWithConnection(s.copy(updateDate = date, updateLogin = login))._1
      insertEquipmentDetailWC(EquipmentMaterielDetailInput(equipmentOld.equipment.equipmentId,
        MaterielUtils.sensorTypeLabel, sensorId, equipmentNew.jobexecutionid))
    }
  }

  /**
   * Same delete-then-recreate pattern, applied to SIMs through the SIM DAO.
   */
  def updateSimAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                          date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit = {

    equipmentOld.sim.foreach { s =>
      materielSimDao.deleteSimWithConnection(s.id)
      deleteEquipmentDetailsByTypeWC(equipmentOld.equipment.equipmentId, MaterielUtils.simTypeLabel)
    }
    equipmentNew.sim.foreach{ s =>
      val simId = materielSimDao.createSimWithConnection(s.copy(updateDate = date, updateLogin = login))._1
      insertEquipmentDetailWC(EquipmentMaterielDetailInput(equipmentOld.equipment.equipmentId,
        MaterielUtils.simTypeLabel, simId, equipmentNew.jobexecutionid))
    }
  }

  /**
   * Same delete-then-recreate pattern, applied to power supplies.
   */
  def updatePowerSupplyAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                                  date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit = {
    equipmentOld.powerSupply.foreach { p =>
      materielPowerSupplyDao.deletePowerSupplyWithConnection(p.id)
      deleteEquipmentDetailsByTypeWC(equipmentOld.equipment.equipmentId, MaterielUtils.powerSupplyTypeLabel)
    }
    equipmentNew.powerSupply.foreach{ p =>
      val powerSupplyId = materielPowerSupplyDao.createPowerSupplyWithConnection(p.copy(updateDate = date, updateLogin = login))._1
      insertEquipmentDetailWC(EquipmentMaterielDetailInput(equipmentOld.equipment.equipmentId,
        MaterielUtils.powerSupplyTypeLabel, powerSupplyId, equipmentNew.jobexecutionid))
    }
  }

  /**
   * Same delete-then-recreate pattern, applied to telecoms.
   */
  def updateTelecomAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                              date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit = {
    equipmentOld.telecom.foreach { t =>
      materielTelecomDao.deleteTelecomWithConnection(t.id)
      deleteEquipmentDetailsByTypeWC(equipmentOld.equipment.equipmentId, MaterielUtils.telecomTypeLabel)
    }
    equipmentNew.telecom.foreach{ t =>
      val telecomId = materielTelecomDao.createTelecomWithConnection(t.copy(updateDate = date, updateLogin = login))._1
      insertEquipmentDetailWC(EquipmentMaterielDetailInput(equipmentOld.equipment.equipmentId,
        MaterielUtils.telecomTypeLabel, telecomId, equipmentNew.jobexecutionid))
    }
  }

  /**
   * Same delete-then-recreate pattern, applied to various materiel.
   */
  def updateVariousMaterielAssociated(equipmentOld: EquipmentWithMaterielsOutput, equipmentNew: EquipmentWithMaterielsInput,
                                      date: Option[DateTime], login: Option[String])(implicit c: Connection): Unit = {
    equipmentOld.variousMateriel.foreach { v =>
      materielVariousMaterielDao.deleteVariousMaterielWithConnection(v.id)
      deleteEquipmentDetailsByTypeWC(equipmentOld.equipment.equipmentId, MaterielUtils.variousMaterielTypeLabel)
    }
    equipmentNew.variousMateriel.foreach { v =>
      val variousMaterielId = materielVariousMaterielDao.createVariousMaterielWithConnection(v.copy(updateDate = date, updateLogin = login))._1
      insertEquipmentDetailWC(EquipmentMaterielDetailInput(equipmentOld.equipment.equipmentId,
        MaterielUtils.variousMaterielTypeLabel, variousMaterielId, equipmentNew.jobexecutionid))
    }
  }

  /**
   * Returns every materiel id linked to the equipment under that type label, in no fixed order, or
   * an empty Seq. It opens its own pooled connection instead of using a caller's.
   */
  def getIdMaterielAssociated(id: Double, materielType: String): Seq[Int] = database.withConnection {
    implicit c =>
      SQL"SELECT idmateriel from mat_equipements_detail where idequipement=$id and typemateriel=$materielType"
        .as(scalar[Int].*)
  }

  /**
   * Deletes the linked materiel through each DAO, then the equipment's documents, photos,
   * situations, links and the equipment row itself, in one transaction.
   */
  override def delete(id: Int): Int = database.withTransaction {
    implicit c =>
      // Each map is run only for its deletes, and its results are dropped. The ids are read before
      // the link rows are deleted further down, because after that they could no longer be found.
      getIdMaterielAssociated(id, MaterielUtils.centralTypeLabel)
        .map(materielId => materielCentralDao.deleteCentralWithConnection(materielId))
      getIdMaterielAssociated(id, MaterielUtils.sensorTypeLabel)
        .map(materielId => materielSensorDao.deleteSensorWithConnection(materielId))
      getIdMaterielAssociated(id, MaterielUtils.simTypeLabel)
        .map(materielId => materielSimDao.deleteSimWithConnection(materielId))
      getIdMaterielAssociated(id, MaterielUtils.powerSupplyTypeLabel)
        .map(materielId => materielPowerSupplyDao.deletePowerSupplyWithConnection(materielId))
      getIdMaterielAssociated(id, MaterielUtils.telecomTypeLabel)
        .map(materielId => materielTelecomDao.deleteTelecomWithConnection(materielId))
      getIdMaterielAssociated(id, MaterielUtils.variousMaterielTypeLabel)
        .map(materielId => materielVariousMaterielDao.deleteVariousMaterielWithConnection(materielId))

      // The documents and photos tables are matched on the id as a Double, the others on the Int.
      // The returned number is the sum of rows removed from these five tables and leaves out the
      // materiel rows deleted above. Dependent rows go before the equipment row.
      SQL"delete from mat_equipements_documents where idequipement=${id.toDouble}".executeUpdate() +
        SQL"delete from mat_equipements_photos where idequipement=${id.toDouble}".executeUpdate() +
        SQL"delete from mat_equipements_situations where idequipement=$id".executeUpdate() +
        SQL"delete from mat_equipements_detail where idequipement=$id".executeUpdate() +
        SQL"delete from mat_equipements where idequipement=$id".executeUpdate()
  }

  /**
   * Narrows the serial number match to one equipment type; more than one match still makes
   * singleOpt fail.
   */
  override def getBySerialNumber(noserie: String, equipmentType: Int): Option[Equipment] = database.withConnection {
    implicit c =>
      SQL"select * from mat_equipements where noserie=$noserie and typeequipement=$equipmentType".as(Equipment.parser.singleOpt)
  }

  /**
   * Creates nb copies of an existing equipment with copies of all its linked materiel. Returns the
   * new ids in creation order and the summed row counts.
   */
  override def duplicateEquipment(equipmentWithMateriel: EquipmentWithMaterielsOutput, nb: Int, login: Option[String], date: Option[DateTime]): (Seq[Int], Int) = {
    // Copies the source's descriptive fields into a new input. Every argument given as None is
    // left empty in each copy, including the spot between providerId and administrator that the
    // insert writes to noserie.
    val equipment = EquipmentInput(None, equipmentWithMateriel.equipment.equipmentType, equipmentWithMateriel.equipment.centralIntegrated,
      equipmentWithMateriel.equipment.sensorIntegrated, equipmentWithMateriel.equipment.telecomIntegrated, equipmentWithMateriel.equipment.powerSupplyIntegrated,
      equipmentWithMateriel.equipment.variousMaterielIntegrated, equipmentWithMateriel.equipment.comment, equipmentWithMateriel.equipment.purchaseDate,
      equipmentWithMateriel.equipment.warrantyTime, equipmentWithMateriel.equipment.manufactureDate, equipmentWithMateriel.equipment.providerId,
      None, equipmentWithMateriel.equipment.administrator, None, None, equipmentWithMateriel.equipment.simIntegrated,
      equipmentWithMateriel.equipment.networkCode, None, equipmentWithMateriel.equipment.supplyDuration, equipmentWithMateriel.equipment.manufacturerId, None)
    // Central copies keep the source's channel list (centralChannels), so every copy is created
    // with the same channels.
    val centrals = equipmentWithMateriel.central.map( ce => CentralWithChannelInput(None, None, ce.centralType,
      ce.providerId, ce.comment, ce.purchaseDate, ce.warrantyTime, ce.manufactureDate, None, ce.thresholdOverrun,
      ce.manufacturerId, None, ce.callFrequency, ce.callHour, None, ce.referentLogin, ce.pileNumber, ce.powerSupplyType,
      ce.transmissionVolume, ce.administrator, ce.desiccant, ce.networkCode, ce.centralChannels, ce.supplyTime, ce.telecomType, None, None))
    val sensors = equipmentWithMateriel.sensor.map(s => SensorInput  (None, s.range, s.comment, s.sensorType, s.purchaseDate, s.warrantyTime,
      s.manufactureDate, None, s.length, s.cellNumber, s.providerId, s.height, None, None, s.referentLogin, s.manufacturerId,
      s.administrator, None, s.powerSupplyType, s.desiccant, s.pileNumber, s.networkCode, None, s.supplyTime, None, s.managerCode))
    val powerSupplies = equipmentWithMateriel.powerSupply.map(p => PowerSupplyInput(None, None, p.comment, p.powerSupplyType,
      p.purchaseDate, p.warrantyTime, p.manufactureDate, p.providerId, p.lifeTime, p.voltage, None, None, None, p.referentLogin,
      p.manufacturerId, p.administrator, p.networkCode, None))
    val sims = equipmentWithMateriel.sim.map(s => SimInput(None, None, s.comment, s.simType, s.enableDate, s.disableDate, s.explanationDisable,
      s.callNumber, s.providerId, None, None, s.loginReferent, s.administrator, s.purchaseDate, s.networkCode, None))
    val telecoms = equipmentWithMateriel.telecom.map(t => TelecomInput(None, t.telecomType, None, None, t.comment, None,
      t.providerId, None, None, t.loginReferent, t.manufacturerId, t.transmissionVolume, t.administrator, t.purchaseDate, None,
      t.networkCode, t.digitalLine, t.supplyTime, t.telecomMode, t.powerSupplyType, t.pileNumber, t.desiccant, None, t.warantyLength))
    val variousMateriels = equipmentWithMateriel.variousMateriel.map(v => VariousMaterielInput(None, None, v.comment,
      v.materielType, v.purchaseDate, v.manufactureDate, v.providerId, None, None, None, v.loginReferent, v.manufacturerId,
      v.administrator, v.networkCode, v.warrantyTime, None, v.isShared, v.mobilityCode, v.rent, v.managerCode, None, None))

    // The same input is reused for every copy, so all copies get identical materiel contents but
    // separate rows, each with its own id.
    val newEquipment = EquipmentWithMaterielsInput(equipment, centrals, sensors, powerSupplies, sims,
      telecoms, variousMateriels, None)

    // These accumulate over the loop and are returned after the transaction commits.
    var result = 0
    var listId = scala.collection.mutable.ListBuffer[Int]()
    // All copies share one transaction: a failure on any iteration rolls back every copy made
    // before it.
    database.withTransaction {
      implicit c =>
        // With nb 0 the loop does nothing and the result is an empty list and 0. Ids come out
        // consecutive, because each createWC sees the earlier inserts of this transaction when it
        // computes max+1.
        for( _ <- 0 until nb){
          val (id, res) = createWC(newEquipment, login, date)
          // Every copy gets a default situation dated with the source's purchase date. With nb 3
          // and one row written each time by both calls, result is 6.
          val (_, resSit) = equipmentSituationDao.createDefaultSituationWC(id, equipment.purchaseDate)
          result = result + res + resSit
          listId += id
      }
    }
    (listId, result)
  }
}
