/*
 * Reads and writes centrals in mat_centrales through Anorm on the injected Play Database. Read
 * methods and updateCentral open their own connection with withConnection, while createCentral and
 * deleteCentral open a transaction; the methods ending in WithConnection,
 * setCentralUpdateDateAndLogin and createCentralWithLink run on a Connection the caller supplies,
 * so they can take part in a larger transaction. New central ids are computed as the current
 * maximum plus one. Channel rows in mat_centrales_voies are either copied from the channel types
 * of the central's type (createCentralWithConnection) or taken from the input
 * (createCentralWithLink). Deletion removes the rows of six linked tables before the central row
 * itself.
 */
package fr.belrabex.daeau.materiel.anorms.central

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.materiel.domain.Input.{CentralInput, CentralWithChannelInput}
import fr.belrabex.daeau.materiel.domain.model.central.Central
import fr.belrabex.daeau.materiel.domain.output.CentralOutput
import fr.belrabex.daeau.materiel.itf.central.{CentralChannelTypeDao, MaterielCentralDao}
import fr.belrabex.utils.MaterielUtils
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Both constructor dependencies are implicit parameters, so they are also in implicit scope for
 * the whole class body.
 */
class AnormCentralDao @Inject() (implicit database: Database, centralChannelTypeDao: CentralChannelTypeDao)
  extends MaterielCentralDao {

  /**
   * Return every central in the database
   *
   * @param withEquipment does the central needs to be part of an equipment
   * @return a list of centrals
   */
  override def getAllCentrals(withEquipment: Boolean): Seq[CentralOutput] = database.withConnection{ implicit c =>
    // isEquipment is true when the central appears in mat_equipements_detail under the central
    // type label; otherwise the subquery yields null and coalesce turns it into false.
    // withEquipment is bound as a boolean parameter: when true the where clause keeps every row,
    // and when false it drops centrals listed in an equipment.
    SQL"""
                 SELECT *, coalesce((select true from mat_equipements_detail where idmateriel=idcentrale and typemateriel=${MaterielUtils.centralTypeLabel}), false) as isEquipment
                 FROM mat_centrales
                 where $withEquipment or idcentrale not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.centralTypeLabel})""".as(CentralOutput.parser.*)
  }

  /**
   * Return every central of a contributor in the database
   * @param login user login
   * @param withEquipment does the central needs to be part of an equipment
   * @return a lit of centrals
   */
  override def getAllCentrals(contributorCode: Double, login: String, withEquipment: Boolean): Seq[CentralOutput] = database.withConnection { implicit c =>
    // A central is kept if its manager code equals contributorCode, or if it has a current
    // situation (codeetat 1, no end date) whose site is one of the login's stations. The site type
    // is matched by mapping the station type text to a number, for example 'HYDRO' gives typesite
    // 4, and any unlisted type gives 0. us.identifiant is converted with to_number so it can be
    // compared with codesite. The left joins can return one row per situation and station, which
    // distinct collapses.
    SQL"""
                select distinct mc.*, coalesce((select true from mat_equipements_detail where idmateriel=mc.idcentrale and typemateriel=${MaterielUtils.centralTypeLabel}), false) as isEquipment
                from mat_centrales as mc left join mat_centrales_situations mcs on mc.idcentrale = mcs.idcentrale left join utilisateurs_stations us on mcs.codesite = to_number(us.identifiant, '9999999999999')
                where ((mc.codegestionnaire=$contributorCode and mc.codegestionnaire notnull) or (
                    mcs.typesite=case when us.typestation='PIEZO' then 1
                                      when us.typestation='PLUVIO' then 2
                                      when us.typestation='QUALITO' then 3
                                      when us.typestation='HYDRO' then 4
                                      when us.typestation='PRODUCTION' then 5
                                      when us.typestation='DISTRIBUTION' then 6
                                      when us.typestation='INSTALLATION' then 7
                        else 0 end and mcs.codeetat=1 and datefinsituation isnull and us.login=$login)) and ($withEquipment or mc.idcentrale not in (select idmateriel from mat_equipements_detail where typemateriel=${MaterielUtils.centralTypeLabel}))
            """.as(CentralOutput.parser.*)
  }

  /**
    * Return every central of a station at a date in the database
    * @param stationId the id of the station
    * @param date date where the station's centrals should be find
    * @return a list of centrals
    */
  override def getAllCentralByEvent(stationId : Int, date : DateTime) : Seq[Central] = database.withConnection { implicit c =>
    // Keeps only situations with codeetat 1 and typesite 1 on the given site that are in force at
    // the date: the start is inclusive and the end exclusive, so a situation whose end equals the
    // date is not returned, while a situation with no end date is open-ended.
    SQL"""
                select mat.* from mat_centrales as mat right join mat_centrales_situations as sit on mat.idcentrale = sit.idcentrale where codeetat=1 and typesite=1 and codesite=$stationId and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(Central.parser.*)
  }

  /**
   * Return one central in the database
   *
   * @param id The central id
   */
  override def getCentral(id:Int) : Option[CentralOutput] = database.withConnection { implicit c =>
      // singleOpt gives None when the id matches no row and raises an error if more than one row
      // matches.
      SQL"""
                 SELECT *, coalesce((select true from mat_equipements_detail where idmateriel=idcentrale and typemateriel=${MaterielUtils.centralTypeLabel}), false) as isEquipment
                 FROM mat_centrales
                 WHERE idcentrale=$id
            """.as(CentralOutput.parser.singleOpt)
  }

  /**
    * @param typeCode type of the wanted centrals
    */
  override def getCentralsWithType(typeCode : Int) : Seq[Central] = database.withConnection { implicit c =>
    // The notnull filter in the subquery is needed because NOT IN against a list containing a null
    // matches no row at all, which would make this method always return an empty list.
    SQL"SELECT * FROM mat_centrales where type=$typeCode and idcentrale not in (select idcentrale from mat_equipements where idcentrale notnull)".as(Central.parser.*)
  }

  /**
   * Running inside withTransaction means the central row and its channel rows commit together; an
   * exception from the delegate rolls all of them back.
   */
  override def createCentral(central : CentralInput) : (Int, Int) = database.withTransaction {implicit c =>
    createCentralWithConnection(central)
  }

  /**
   * Add a new central and the channels of its type
   *
   * @param central Central to add
   * @return the new central id and the number of central added (0 or 1)
   */
  override def createCentralWithConnection(central : CentralInput)(implicit c : Connection) : (Int, Int) = {
    // The new id is one more than the current maximum, for example 41 gives 42; on an empty table
    // max is null, so coalesce yields 1, and getOrElse covers the case where no row is returned.
    val id: Int = SQL("SELECT coalesce(max(idcentrale)+1, 1) FROM mat_centrales").as(scalar[Int].singleOpt).getOrElse(1)
    // result holds the number of rows inserted by this statement; Option fields that are None are
    // bound as SQL null.
    val result = SQL"""
            INSERT INTO mat_centrales(
                idcentrale,
                code,
                commentaire,
                type,
                dateachat,
                dureegarantie,
                datefabrication,
                codefournisseur,
                noserie,
                seuildepassement,
                loginreferent,
                typealimentation,
                nbpiles,
                codefabricant,
                frequenceappel,
                heureappel,
                volumetransmission,
                codegestionnaire,
                dessicant,
                codereseau,
                datemaj,
                loginmaj,
                dureealimentation,
                typetelecom,
                jobexecutionid
            ) VALUES (
                $id,
                ${central.reference},
                ${central.comment},
                ${central.centralType},
                ${central.purchaseDate.map(_.toDate)},
                ${central.warrantyTime},
                ${central.manufactureDate.map(_.toDate)},
                ${central.providerId},
                ${central.serialNumber},
                ${central.thresholdOverrun},
                ${central.referentLogin},
                ${central.powerSupplyType},
                ${central.pileNumber},
                ${central.manufacturerId},
                ${central.callFrequency},
                ${central.callHour},
                ${central.transmissionVolume},
                ${central.administrator},
                ${central.desiccant},
                ${central.networkCode},
                ${central.updateDate.map(_.toDate)},
                ${central.updateLogin},
                ${central.supplyTime},
                ${central.telecomType},
                ${central.jobexecutionid}
            )
        """.executeUpdate()

    // centralType must be Some here: None makes get throw, which rolls back the central row
    // inserted above.
    val listChanneltype = centralChannelTypeDao.findByCentralType(central.centralType.get)
    // Inserts one channel row per channel type of the central's type, storing the channel type's
    // id as a Double in typedonnee; idvoie is not set here. The counts of these inserts are
    // discarded, so the second value of the returned pair counts only the central row.
    listChanneltype.map (
      voietyp =>
        SQL"""
                INSERT INTO mat_centrales_voies(
                    idcentrale,
                    voie,
                    affectation,
                    commentaire,
                    teletransmission,
                    periodicite,
                    enregistrement,
                    typedonnee
                ) VALUES (
                    $id,
                    ${voietyp.voie},
                    ${voietyp.assignment},
                    ${voietyp.comment},
                    ${voietyp.remoteTransmission},
                    ${voietyp.periodicity},
                    ${voietyp.register},
                    ${Some(voietyp.id.toDouble)}
                )
            """.executeUpdate()

    )

    (id, result)
  }

  /**
    * Update a central
    *
    * @param central Central to update
    * @return Number of central updated (0 or 1)
    */
  override def updateCentral(central : Central): Int = database.withConnection{ implicit c =>
    // A single update statement needs no transaction, so a plain connection is used.
    updateCentralWithConnection(central)
  }

  /**
    * Update a central
    *
    * @param central Central to update
    * @return Number of central updated (0 or 1)
    */
 override def updateCentralWithConnection(central : Central)(implicit c : Connection): Int = {
    // Every listed column is overwritten, so a None field clears the stored value to null;
    // jobexecutionid is left untouched. The result is the number of rows matched by the id, 0 when
    // the id is unknown.
    SQL"""UPDATE mat_centrales SET
           code = ${central.reference},
           commentaire = ${central.comment},
           type = ${central.centralType},
           dateachat = ${central.purchaseDate.map(_.toDate)},
           dureegarantie = ${central.warrantyTime},
           datefabrication = ${central.manufactureDate.map(_.toDate)},
           codefournisseur = ${central.providerId},
           noserie = ${central.serialNumber},
           seuildepassement = ${central.thresholdOverrun},
           loginreferent = ${central.referentLogin},
           typealimentation = ${central.powerSupplyType},
           nbpiles = ${central.pileNumber},
           codefabricant = ${central.manufacturerId},
           frequenceappel = ${central.callFrequency},
           heureappel = ${central.callHour},
           volumetransmission = ${central.transmissionVolume},
           codegestionnaire = ${central.administrator},
           dessicant = ${central.desiccant},
           codereseau = ${central.networkCode},
           datemaj = ${central.updateDate.map(_.toDate)},
           loginmaj = ${central.updateLogin},
           dureealimentation = ${central.supplyTime},
           typetelecom = ${central.telecomType}
        WHERE idcentrale = ${central.id}""".executeUpdate()
  }

  /**
   * Delete a central
   *
   * @param id The central id
   * @return Number of rows deleted
   */
  override def deleteCentral(id: Int): Int = database.withTransaction {implicit c =>
    // The transaction makes the seven deletes all-or-nothing: an exception on any of them rolls
    // back the ones already run.
    deleteCentralWithConnection(id)
  }

  /**
   * Delete a central and its linked data
   *
   * @param id The central id
    * @param c SQL database connection
   * @return Number of rows deleted
   */
  override def deleteCentralWithConnection(id: Int)(implicit c: Connection): Int = {
    // Linked rows are deleted before the central row, and the returned value is the sum over all
    // seven tables, so it can exceed 1; for example a central with two channels and one situation
    // gives 2 + 1 + 1 = 4.
    SQL"DELETE FROM mat_centrales_documents WHERE idcentrale = ${id.toDouble}".executeUpdate() +
    SQL"DELETE FROM mat_centrales_photo WHERE idcentrale = ${id.toDouble}".executeUpdate() +
    SQL"DELETE FROM mat_centrales_mesures WHERE idcentrale = $id".executeUpdate() +
    SQL"DELETE FROM mat_centrales_plages WHERE idcentrale = $id".executeUpdate() +
    SQL"DELETE FROM mat_centrales_situations WHERE idcentrale = $id".executeUpdate() +
    SQL"DELETE FROM mat_centrales_voies WHERE idcentrale = $id".executeUpdate() +
    SQL"DELETE FROM mat_centrales WHERE idcentrale = $id".executeUpdate()
  }

  // Stamps the central with the current JVM time and the given user on the caller's connection,
  // returning the number of rows updated.
  override def setCentralUpdateDateAndLogin(centralId: Int, user: String)(implicit c: Connection): Int =
    SQL"UPDATE mat_centrales SET datemaj = ${new DateTime().toDate}, loginmaj = $user WHERE idcentrale = $centralId".executeUpdate()

  /**
    * Add a new central with its channels
    *
    * @param central The central to add
    * @param c SQL database connection
    */
  override def createCentralWithLink(central : CentralWithChannelInput)(implicit c: Connection): (Int, Int) = {
    // Same id scheme as createCentralWithConnection: maximum plus one, or 1 when the table is
    // empty.
    val id: Int = SQL("SELECT coalesce(max(idcentrale)+1, 1) FROM mat_centrales").as(scalar[Int].singleOpt).getOrElse(1)
    val createCentral = SQL"""INSERT INTO mat_centrales(
                    idcentrale,
                    code,
                    commentaire,
                    type,
                    dateachat,
                    dureegarantie,
                    datefabrication,
                    codefournisseur,
                    noserie,
                    seuildepassement,
                    loginreferent,
                    typealimentation,
                    nbpiles,
                    codefabricant,
                    frequenceappel,
                    heureappel,
                    volumetransmission,
                    codegestionnaire,
                    dessicant,
                    codereseau,
                    datemaj,
                    loginmaj,
                    dureealimentation,
                    typetelecom,
                    jobexecutionid
            ) VALUES (
                   $id,
                   ${central.reference},
                   ${central.comment},
                   ${central.centralType},
                   ${central.purchaseDate.map(_.toDate)},
                   ${central.warrantyTime},
                   ${central.manufactureDate.map(_.toDate)},
                   ${central.providerId},
                   ${central.serialNumber},
                   ${central.thresholdOverrun},
                   ${central.referentLogin},
                   ${central.powerSupplyType},
                   ${central.pileNumber},
                   ${central.manufacturerId},
                   ${central.callFrequency},
                   ${central.callHour},
                   ${central.transmissionVolume},
                   ${central.administrator},
                   ${central.desiccant},
                   ${central.networkCode},
                   ${central.updateDate.map(_.toDate)},
                   ${central.updateLogin},
                   ${central.supplyTime},
                   ${central.telecomType},
                   ${central.jobexecutionid}
            )""".executeUpdate()

    // The returned pair's second value is the central insert plus the summed channel inserts, for
    // example 1 + 3 = 4 for three channels.
    val createChannel = central.centralChannels.map({
      channel =>
        // The next idvoie is queried again for each channel, so each query sees the rows already
        // inserted on this connection; successive channels of a new central get 1, 2, 3 and so on.
        val idC = SQL(s"SELECT coalesce(max(idvoie)+1, 1) FROM mat_centrales_voies where idcentrale=$id").as(scalar[Int].singleOpt).getOrElse(1)
        SQL"""
                INSERT INTO mat_centrales_voies (
                    idcentrale,
                    idvoie,
                    voie,
                    affectation,
                    commentaire,
                    teletransmission,
                    periodicite,
                    enregistrement,
                    typedonnee
                ) VALUES (
                    $id,
                    $idC,
                    ${channel.name},
                    ${channel.assignment},
                    ${channel.comment},
                    ${channel.remoteTransmission},
                    ${channel.periodicity},
                    ${channel.register},
                    ${channel.dataType}
                )
            """.executeUpdate()
    }).sum
    (id, createCentral + createChannel)
  }

  /**
    * Uses to know if a serial number exist or not for a specific provider
    * @param num the serial number
    * @param fournisseur the provider
    */
  override def findBySerialNumber(num: String, fournisseur: Option[Int]): Option[Int] = database.withConnection { implicit c =>
    // With a provider, the serial number must match for that provider only; singleOpt returns the
    // matching central id, None when nothing matches, and raises an error if several rows match.
    if (fournisseur.isDefined) {
      val idfournisseur = fournisseur.get
      SQL"SELECT idcentrale from mat_centrales WHERE noserie=$num and codefournisseur=$idfournisseur".as(scalar[Int].singleOpt)
    }
    else
      // Without a provider, a central with this serial number under any provider is matched.
      SQL"SELECT idcentrale from mat_centrales WHERE noserie=$num".as(scalar[Int].singleOpt)
  }
}
