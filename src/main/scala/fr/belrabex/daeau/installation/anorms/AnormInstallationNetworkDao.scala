/*
 * Stores an installation's network rows in AEP_RESEAUX, keyed by codeinstallation, using Anorm SQL
 * interpolation. Plain methods open a connection or transaction and call their WC twin. The
 * variants that take a user also stamp the installation's update date inside the same transaction.
 * An update deletes the installation's rows and then inserts one.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import fr.belrabex.daeau.installation.itf.InstallationNetworkDao
import fr.belrabex.daeau.installation.model.InstallationNetwork
import anorm._
import fr.belrabex.utils.AnormStationUtilDao
import play.api.db.Database

class AnormInstallationNetworkDao @Inject() (database: Database) extends InstallationNetworkDao {
  override def get(id: Int): Option[InstallationNetwork] = database.withConnection { c => getWC(id)(c) }
  
  override def getWC(id: Int)(implicit c: Connection): Option[InstallationNetwork] = {
    // singleOpt gives None when there is no row and throws when the installation has more than
    // one.
    SQL"""select * from AEP_RESEAUX where codeinstallation = $id""".as(InstallationNetwork.parser.singleOpt)
  }

  override def insert(network: InstallationNetwork): Int = {
    database.withTransaction { implicit connection =>
      insertWC(network)
    }
  }

  override def insert(network: InstallationNetwork, user: String): Int = {
    database.withTransaction { implicit c =>
      val result = insertWC(network)
      // idStation must be defined, because get on None throws and withTransaction then rolls back
      // the insert.
      AnormStationUtilDao.setInstallationUpdateDate(network.idStation.get.toInt, user)
      result
    }
  }

  override def insertWC(network: InstallationNetwork)(implicit c: Connection): Int = {
    // With no id given, the next id is max(id)+1: a largest id of 41 yields 42, and an empty table
    // yields 1 through coalesce.
    val id: Long =
      if (network.id.isDefined) network.id.get
      else SQL"""select coalesce(max(id),0) from AEP_RESEAUX""".as(scalar[Long].single) + 1
    SQL"""INSERT INTO AEP_RESEAUX (id, codeinstallation, codeType, codeNature, codeMatiere, longueur)
        VALUES (
           ${id},
           ${network.idStation},
           ${network.typeCode},
           ${network.natureCode},
           ${network.codeMaterial},
           ${network.length}
        )""".executeUpdate()
  }

  override def update(network: InstallationNetwork, user: String): Int = {
    database.withTransaction { implicit c =>
      val result = updateWC(network)
      AnormStationUtilDao.setInstallationUpdateDate(network.idStation.get.toInt, user)
      result
    }
  }

  override def update(network: InstallationNetwork): Int = {
    database.withTransaction { implicit connection =>
      updateWC(network)
    }
  }

  // Replaces the network rows of the installation
  override def updateWC(network: InstallationNetwork)(implicit c: Connection): Int = {
    // Returns deleted plus inserted rows, e.g. 2 removed and 1 inserted gives 3.
    deleteWC(network.idStation.get.toInt) + insertWC(network)
  }

  override def delete(id: Int): Int = {
    database.withConnection { implicit c =>
      deleteWC(id)
    }
  }

  /**
   * Deletes every network row of the installation and returns how many were removed, 0 when there
   * were none.
   */
  override def deleteWC(installationId: Int)(implicit c: Connection): Int = {
    SQL"DELETE FROM AEP_RESEAUX WHERE codeinstallation = $installationId".executeUpdate()
  }
}
