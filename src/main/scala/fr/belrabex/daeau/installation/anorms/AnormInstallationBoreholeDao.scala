/*
 * Reads and writes borehole rows of inst_forages, keyed by codeinstallation, together with eight
 * link lists held by other DAOs: lithologies, casings, aquifers, comments, drillings, managements,
 * civil engineering and equipments. Each public method without the WC suffix opens a connection or
 * transaction on database and passes it to its WC twin, so the WC methods can be chained inside
 * one caller's transaction. Writes return the sum of rows touched in the borehole table and in
 * every link DAO. An update deletes the row and then inserts a fresh one. Link lists follow one
 * rule throughout: Some replaces the stored list and None keeps it.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.domain.{BoreholeLinks, BoreholeWithLinks}
import fr.belrabex.daeau.installation.itf.borehole.{BoreholeCommentDao, DrillingDao, InstallationBoreholeDao}
import fr.belrabex.daeau.installation.links.borehole.civilGen.BoreholeCivilEngDao
import fr.belrabex.daeau.installation.links.borehole.equipements.BoreholeEquipmentsDao
import fr.belrabex.daeau.installation.links.borehole.management.BoreholeManagementDao
import fr.belrabex.daeau.installation.model.borehole.InstallationBorehole
import fr.belrabex.daeau.station.links.aquifer.{StationAquifer, StationAquiferDao}
import fr.belrabex.daeau.station.links.casings.StationCasingDao
import fr.belrabex.daeau.station.links.lithology.StationLithologyDao
import fr.belrabex.daeau.station.links.usages.{StationUsageDao, Usage}
import fr.belrabex.utils.AnormStationUtilDao
import fr.belrabex.utils.StationTypeUtil.{BOREHOLE, INSTALLATION}
import javax.inject.Inject
import play.api.db.Database

class AnormInstallationBoreholeDao @Inject()(database: Database, stationLithologyDao: StationLithologyDao,
                                             stationCasingDao: StationCasingDao, stationAquiferDao: StationAquiferDao,
                                             stationUsageDao: StationUsageDao, boreholeCommentDao: BoreholeCommentDao,
                                             drillingDao: DrillingDao, boreholeManagementDao: BoreholeManagementDao,
                                             boreholeCivilEngDao: BoreholeCivilEngDao,
                                             boreholeEquipmentsDao: BoreholeEquipmentsDao) extends InstallationBoreholeDao {

  /**
   * Runs getWC on a plain connection and gives None when no row has this codeinstallation;
   * singleOpt raises an error if several rows share it.
   */
  override def get(id: Int): Option[InstallationBorehole] = database.withConnection { implicit c =>
    getWC(id)
  }

  override def getWC(id: Int)(implicit c: Connection): Option[InstallationBorehole] =
    SQL"select * from inst_forages where codeinstallation = $id".as(InstallationBorehole.parser.singleOpt)

  /**
   * Uses a transaction rather than a plain connection, so the row read and the eight link reads
   * all go through one connection.
   */
  override def getWithLinks(id: Int): Option[BoreholeWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(id)
  }

  override def getWithLinksWC(id: Int)(implicit c: Connection): Option[BoreholeWithLinks] =
    // Link lists are read only when the borehole row exists, so a missing row gives None without
    // calling any link DAO. Every list is wrapped in Some, so passing the result back to
    // updateLinksWC rewrites all eight lists. Lithologies, casings and aquifers are looked up
    // under the BOREHOLE station type; the other lists are looked up by id alone.
    getWC(id).map(borehole => new BoreholeWithLinks(borehole, BoreholeLinks(id,
      Some(stationLithologyDao.getLithologiesWC(BOREHOLE, id)),
      Some(stationCasingDao.getCasingsWC(BOREHOLE, id)),
      Some(stationAquiferDao.getStationAquifersWC(BOREHOLE, id)),
      Some(boreholeCommentDao.get(id)),
      Some(drillingDao.get(id)),
      Some(boreholeManagementDao.getBoreholeManagementsWC(id)),
      Some(boreholeCivilEngDao.getBoreholeCivilEngsWC(id)),
      Some(boreholeEquipmentsDao.getBoreholeEquipmentsWC(id))
    )))

  /**
   * Returns every row, unordered, on a plain connection; links are not loaded.
   */
  override def getAll(): Seq[InstallationBorehole] = database.withConnection { implicit c =>
    SQL"select * from inst_forages".as(InstallationBorehole.parser.*)
  }

  override def insert(borehole: BoreholeWithLinks): Int = database.withTransaction { implicit c =>
    insertWC(borehole)
  }

  /**
   * The update date is stamped in the same transaction as the insert, so a failure in either rolls
   * both back. borehole.id must be defined, since id.get throws on None. Only the insert's row
   * count is returned.
   */
  override def insert(borehole: BoreholeWithLinks, user: String): Int = database.withTransaction { implicit c =>
    val result = insertWC(borehole)
    AnormStationUtilDao.setInstallationUpdateDate(borehole.id.get, user)
    result
  }

  /**
   * The result is 1 for the inserted row plus the counts from updateLinksWC, so a borehole whose
   * links are all None returns 1. Optional dates go through toDate so Anorm binds a
   * java.util.Date, and a None binds NULL.
   */
  override def insertWC(borehole: BoreholeWithLinks)(implicit c: Connection): Int =
    SQL"""INSERT INTO inst_forages (codeinstallation, codenature, isolationeausup, isolationsupaverifier, nappesnonisolees,
           nappesisolees, isolationaverifier, commentaireisolation, nappeaccompagnement, codebassinversant, debitheure,
           debitannee, cimentationtubage, typepompe, zrepere, commentairerepere, numeroarreteprefectoral,
           datearreteprefectoral, dateservice, debitheureautorise, volumeannuelautorise, exploitant, unitegestion,
           unitedistribution, modegisement, profondeur, geologiesurface, profpompe, debitsoufflageforation,
           presencetropplein, cotetropplein, dureevaliditearrete, ouvragegravitaire, volumejourautorise, volumepartage,
           tempsfonctionnement, debitprelevableessai)
        VALUES (
           ${borehole.id}, ${borehole.nature}, ${borehole.superficialWaterIsolation}, ${borehole.supIsolationToVerify},
           ${borehole.nonIsolatedWaterTables}, ${borehole.isolatedWaterTables}, ${borehole.isolationToVerify},
           ${borehole.isolationComment}, ${borehole.waterTableAccompaniment}, ${borehole.watershed},
           ${borehole.hourWaterFlow}, ${borehole.yearWaterFlow}, ${borehole.cementationTubing}, ${borehole.pumpType},
           ${borehole.zReferenceMark}, ${borehole.referenceMarkComment}, ${borehole.arrestCode},
           ${borehole.arrestDate.map(_.toDate)}, ${borehole.serviceDate.map(_.toDate)}, ${borehole.allowedHourWaterFlow},
           ${borehole.allowedYearWaterVolume}, ${borehole.operator}, ${borehole.managementUnit},
           ${borehole.distributionUnit}, ${borehole.fieldMode}, ${borehole.depth}, ${borehole.surfaceGeology},
           ${borehole.pumpDepth}, ${borehole.drillingBlowRate}, ${borehole.overflowPresence}, ${borehole.overflowRating},
           ${borehole.arrestValidityDuration}, ${borehole.gravitationalStation}, ${borehole.dayVolumeAllowed},
           ${borehole.sharedVolumeCapture}, ${borehole.operatingDayTime}, ${borehole.withdrawnFlowTest}
        )""".executeUpdate() +
      updateLinksWC(borehole.getLinks)

  /**
   * Follows the same order as the user-stamping insert: the data is written first, then the
   * installation's update date, both in one transaction.
   */
  override def update(borehole: BoreholeWithLinks, user: String): Int = database.withTransaction { implicit c =>
    val result = updateWC(borehole)
    AnormStationUtilDao.setInstallationUpdateDate(borehole.id.get, user)
    result
  }

  override def update(borehole: BoreholeWithLinks): Int = database.withTransaction { implicit c =>
    updateWC(borehole)
  }

  /**
   * Replaces the borehole row; its links are rewritten only where they are given (Some).
   */
  override def updateWC(borehole: BoreholeWithLinks)(implicit c: Connection): Int =
    // The delete runs first so the insert does not meet the old row. Links are not cleared here;
    // insertWC only replaces those that are given. Example: a borehole whose only link is
    // link_drillings = Some(list) returns 1 deleted + 1 inserted + the drilling count, and its
    // other lists stay as stored. id.get throws if the id is None.
    deleteBoreholeWC(borehole.id.get) + insertWC(borehole)

  /**
   * Wraps updateLinksWC in its own transaction, so all link writes commit or roll back together.
   * The count is summed over the given lists only, and each None list adds nothing.
   */
  override def updateLinks(borehole: BoreholeLinks): Int = database.withTransaction { implicit c =>
    updateLinksWC(borehole)
  }

  /**
   * A None link list is left as stored; a Some list, even empty, replaces the stored one.
   */
  override def updateLinksWC(borehole: BoreholeLinks)(implicit c: Connection): Int = Seq(
    borehole.link_lithology.map(stationLithologyDao.setLithologiesWC(BOREHOLE, borehole.idStation, _)),
    borehole.link_casings.map(stationCasingDao.setCasingsWC(BOREHOLE, borehole.idStation, _)),
    borehole.link_aquifers.map(stationAquiferDao.setStationAquifersWC(BOREHOLE, borehole.idStation, _)),
    borehole.link_boreholeComments.map(boreholeCommentDao.updateAllWC(borehole.idStation, _)),
    borehole.link_drillings.map(drillingDao.updateAllWC(borehole.idStation, _)),
    borehole.link_managements.map(boreholeManagementDao.updateBoreholeManagementsWC(borehole.idStation, _)),
    borehole.link_civilEngs.map(boreholeCivilEngDao.updateBoreholeCivilEngsWC(borehole.idStation, _)),
    borehole.link_equipments.map(boreholeEquipmentsDao.updateBoreholeEquipmentsWC(borehole.idStation, _))
  ).flatten.sum

  /**
   * Removes the row and clears every link list in one transaction.
   */
  override def delete(id: Int): Int = database.withTransaction { implicit c =>
    deleteWC(id)
  }

  /**
   * Returns the aquifers of all boreholes, read under the BOREHOLE station type.
   */
  override def getAllBoreholeAquifers(): Seq[StationAquifer] = stationAquiferDao.getAll(BOREHOLE)

  /**
   * Usages are read under the INSTALLATION station type, not BOREHOLE.
   */
  override def getAllBoreholeUsages(): Seq[Usage] = stationUsageDao.getAll(INSTALLATION)

  /**
   * Deletes the borehole and all its links.
   */
  override def deleteWC(installationId: Int)(implicit c: Connection): Int =
    // Passing Some(Nil) for each of the eight lists makes every link DAO replace its list with an
    // empty one; a None would have left that list in place. The result adds the deleted row count
    // to the counts the link DAOs report.
    deleteBoreholeWC(installationId) + updateLinksWC(BoreholeLinks(installationId, Some(Nil), Some(Nil), Some(Nil),
      Some(Nil), Some(Nil), Some(Nil), Some(Nil), Some(Nil)))

  /**
   * Deletes the borehole row only.
   */
  override def deleteBoreholeWC(installationId: Int)(implicit c: Connection): Int =
    // Returns 0 when no row has this id, and leaves the link lists as they are.
    SQL"DELETE FROM inst_forages WHERE codeinstallation = $installationId".executeUpdate()
}
