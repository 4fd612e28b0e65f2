package fr.belrabex.daeau.materiel.anorms.telecom

import java.sql.Connection

import anorm.SqlParser.scalar
import anorm.SqlStringInterpolation
import fr.belrabex.daeau.materiel.domain.Input.TelecomInput
import fr.belrabex.daeau.materiel.domain.model.telecom.Telecom
import fr.belrabex.daeau.materiel.domain.output.TelecomOutput
import fr.belrabex.daeau.materiel.itf.telecom.TelecomDao
import fr.belrabex.utils.MaterielUtils
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormTelecomDao @Inject()(implicit database: Database) extends TelecomDao{
  /**
    * Get all telecoms
    *
    * @return the list of all telecoms
    */
  override def getAll(withEquipment: Boolean): Seq[TelecomOutput] = {
    database.withConnection { implicit c =>
      // When withEquipment is true the second condition is skipped and every telecom is returned.
      // When it is false, telecoms listed as equipment details are left out. isEquipment is false
      // when no detail row exists.
      SQL"""
                 SELECT *, coalesce((select true from mat_equipements_detail where idmateriel=mat_telecom.idtelecom and typemateriel=${MaterielUtils.telecomTypeLabel}), false) as isEquipment
                 FROM mat_telecom where $withEquipment or idtelecom not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.telecomTypeLabel})
            """
        .as(TelecomOutput.parser.*)
    }
  }

  /**
    * Get all telecoms
    *
    * @return the list of all telecoms
    */
  override def getAll(contributorCode: Double, login: String, withEquipment: Boolean): Seq[TelecomOutput] = {
    database.withConnection { implicit c =>
      // A telecom is returned when its manager code equals contributorCode. It is also returned
      // when it has an open situation (codeetat 1, no end date) on a station linked to this login,
      // with the station type mapped to typesite. The joins can yield one row per situation and
      // station, hence distinct.
      SQL"""
                select distinct mt.*, coalesce((select true from mat_equipements_detail where idmateriel=mt.idtelecom and typemateriel=${MaterielUtils.telecomTypeLabel}), false) as isEquipment
                from mat_telecom as mt
                         left join mat_telecom_situations mts on mt.idtelecom = mts.idtelecom
                         left join utilisateurs_stations us on mts.codesite = to_number(us.identifiant, '9999999999999')
                where ((mt.codegestionnaire = $contributorCode and mt.codegestionnaire notnull) or (
                            mts.typesite = case
                                               when us.typestation = 'PIEZO' then 1
                                               when us.typestation = 'PLUVIO' then 2
                                               when us.typestation = 'QUALITO' then 3
                                               when us.typestation = 'HYDRO' then 4
                                               when us.typestation = 'PRODUCTION' then 5
                                               when us.typestation = 'DISTRIBUTION' then 6
                                               when us.typestation = 'INSTALLATION' then 7
                                               else 0 end and mts.codeetat = 1 and datefinsituation isnull and us.login = $login))
                    and ($withEquipment or mt.idtelecom not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.telecomTypeLabel}))
            """
        .as(TelecomOutput.parser.*)
    }
  }

  /**
    * Get the list of telecoms assigned to a site
    *
    * @param id   site id
    * @param date date of the event
    * @return the list of telecoms
    */
  override def getAllByEvent(id: Int, date: DateTime): Seq[Telecom] = {
    database.withConnection { implicit c =>
      // A situation counts when it started on or before the date and has no end date or ends
      // strictly after it. The end date is exclusive.
      SQL"""
                select mat.* from mat_telecom as mat right join mat_telecom_situations as sit on mat.idtelecom = sit.idtelecom where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(Telecom.parser.*)
    }
  }

  /**
    * Get telecome by id
    *
    * @param id telecom id
    * @return the telecom corresponding to id
    */
  override def get(id: Int): Option[TelecomOutput] = {
    database.withConnection { implicit c =>
      // singleOpt returns None when no row matches and fails if more than one does.
      SQL"""
                 select *, coalesce((select true from mat_equipements_detail where idmateriel=mat_telecom.idtelecom and typemateriel=${MaterielUtils.telecomTypeLabel}), false) as isEquipment
                 from mat_telecom where idtelecom = $id
            """.as(TelecomOutput.parser.singleOpt)
    }
  }

  /**
    * Get all telecoms by type
    *
    * @param typeCode telecom type reference
    * @return the list of all telecoms by type
    */
  override def getTelecomsWithType(typeCode: Int): Seq[Telecom] = {
    database.withConnection { implicit c =>
      // The notnull filter matters because NOT IN against a list containing a null matches no row
      // at all. This would return nothing whenever mat_equipements held a row with no telecom.
      SQL"""select * from mat_telecom where typetelecom = $typeCode and idtelecom not in (select idtelecom from mat_equipements where idtelecom notnull)"""
        .as(Telecom.parser.*)
    }
  }

  /**
    * Create a telecom
    *
    * @param telecom the telecom to create
    * @return the new telecom id and the line count added
    */
  override def createTelecom(telecom: TelecomInput): (Int, Int) = {
    // The id read and the insert run in one transaction, so a failed insert leaves nothing behind.
    database.withTransaction { implicit c =>
      createTelecomWithConnection(telecom)
    }
  }

  /**
    * Create a telecom
    *
    * @param telecom the telecom to create
    * @return the new telecom id and the line count added
    */
  override def createTelecomWithConnection(telecom: TelecomInput)(implicit c: Connection): (Int, Int) = {
    // On an empty table max() is null, so the coalesce gives 1; otherwise the next id is one above
    // the current maximum (max 41 gives 42). This must run on the same connection as the insert
    // below, so the id read and the row written belong to one unit of work.
    val id = SQL"""SELECT coalesce(max(idtelecom)+1, 1) FROM mat_telecom""".as(scalar[Int].singleOpt).getOrElse(1)
    val result: Int = SQL"""
                INSERT INTO mat_telecom(
                    idtelecom,
                    code,
                    noserie,
                    commentaire,
                    typetelecom,
                    codefournisseur,
                    datemaj,
                    loginmaj,
                    loginreferent,
                    codefabricant,
                    volumetransmission,
                    codegestionnaire,
                    dateachat,
                    imeitelecom,
                    codereseau,
                    lignenumerique,
                    dureealimentation,
                    modetelecom,
                    typealimentation,
                    nbpiles,
                    dessicant,
                    jobexecutionid,
                    dureegarantie
                ) VALUES (
                    $id,
                    ${telecom.reference},
                    ${telecom.serialNumber},
                    ${telecom.comment},
                    ${telecom.telecomType},
                    ${telecom.providerId},
                    ${telecom.updateDate.map(_.toDate)},
                    ${telecom.updateLogin},
                    ${telecom.loginReferent},
                    ${telecom.manufacturerId},
                    ${telecom.transmissionVolume},
                    ${telecom.administrator},
                    ${telecom.purchaseDate.map(_.toDate)},
                    ${telecom.imei},
                    ${telecom.networkCode},
                    ${telecom.digitalLine},
                    ${telecom.supplyTime},
                    ${telecom.telecomMode},
                    ${telecom.powerSupplyType},
                    ${telecom.pileNumber},
                    ${telecom.desiccant},
                    ${telecom.jobexecutionid},
                    ${telecom.warantyLength}
                )
            """.executeUpdate()
    (id, result)
  }

  /**
    * Update the given telecom
    *
    * @param telecom the telecom to update
    * @return the count of line updated
    */
  override def updateTelecom(telecom: Telecom): Int = {
    database.withConnection { implicit c =>
      updateTelecomWithConnection(telecom)
    }
  }

  /**
    * Update the given telecom
    *
    * @param telecom the telecom to update
    * @return the count of line updated
    */
  override def updateTelecomWithConnection(telecom: Telecom)(implicit c: Connection): Int = {
    // Every listed column is overwritten, so a None field sets its column to NULL. jobexecutionid
    // is not touched by an update.
    SQL"""UPDATE mat_telecom SET
               code = ${telecom.reference},
               commentaire = ${telecom.comment},
               typetelecom = ${telecom.telecomType},
               codefournisseur = ${telecom.providerId},
               datemaj = ${telecom.updateDate.map(_.toDate)},
               loginmaj = ${telecom.updateLogin},
               loginreferent = ${telecom.loginReferent},
               codefabricant = ${telecom.manufacturerId},
               volumetransmission = ${telecom.transmissionVolume},
               codegestionnaire = ${telecom.administrator},
               dateachat = ${telecom.purchaseDate.map(_.toDate)},
               imeitelecom = ${telecom.imei},
               codereseau = ${telecom.networkCode},
               lignenumerique = ${telecom.digitalLine},
               modetelecom = ${telecom.telecomMode},
               typealimentation = ${telecom.powerSupplyType},
               nbpiles = ${telecom.pileNumber},
               dureealimentation = ${telecom.supplyTime},
               dessicant = ${telecom.desiccant},
               noserie = ${telecom.serialNumber} ,
               dureegarantie = ${telecom.warantyLength}
            WHERE idtelecom = ${telecom.id}""".executeUpdate()
  }

  /**
    * Delete the telecom corresponding to the given id
    *
    * @param id the id of the telecom to delete
    * @return the count of line deleted
    */
  override def deleteTelecom(id: Int): Int = {
    // All four deletes commit or roll back together.
    database.withTransaction { implicit c =>
      deleteTelecomWithConnection(id)
    }
  }

  /**
    * Delete the telecom corresponding to the given id
    *
    * @param id the id of the telecom to delete
    * @return the count of line deleted
    */
  override def deleteTelecomWithConnection(id: Int)(implicit c: Connection): Int = {
    // Rows in the documents, photos and situations tables are removed before the telecom row
    // itself, so none of them are left pointing at a deleted idtelecom. The result is the total of
    // rows deleted across all four tables, not just 0 or 1.
    SQL"""DELETE FROM mat_telecom_documents WHERE idtelecom = $id""".executeUpdate() +
      SQL"""DELETE FROM mat_telecom_photos WHERE idtelecom = $id""".executeUpdate() +
      SQL"""DELETE FROM mat_telecom_situations WHERE idtelecom = $id""".executeUpdate() +
      SQL"""DELETE FROM mat_telecom WHERE idtelecom = $id""".executeUpdate()
  }

  /**
    * Get a telecom id by his imei number
    *
    * @param num : imei to find
    * @return the id of the telecom associated to the imei
    */
  override def getByImei(num: String): Option[Long] = {
    database.withConnection { implicit c =>
      // Fails rather than picking one if several telecoms share the same imei.
      SQL"""SELECT idtelecom from mat_telecom WHERE imeitelecom=$num""".as(scalar[Long].singleOpt)
    }
  }

  /**
    * Get a telecom id by his serial number
    *
    * @param num : serial number to find
    * @return the telecom id
    */
  override def getBySerialNumber(num: String, code: Int): Option[Long] = {
    database.withConnection { implicit c =>
      // A serial number only matches together with the provider code given.
      SQL"""SELECT idtelecom from mat_telecom WHERE noserie=$num and codefournisseur =$code"""
        .as(scalar[Long].singleOpt)
    }
  }

}
