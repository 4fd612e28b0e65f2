/*
 * Declares the data-access contract for installation networks as a single record with no separate
 * links type. Get, insert, update and delete each have a variant taking an implicit
 * java.sql.Connection, and insert and update are also overloaded with a user name.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationNetworkDao
import fr.belrabex.daeau.installation.model.InstallationNetwork

/**
 * Guice binds this trait to AnormInstallationNetworkDao by default.
 */
@ImplementedBy(classOf[AnormInstallationNetworkDao])
trait InstallationNetworkDao {

  def get(id: Int): Option[InstallationNetwork]
  
  def getWC(id: Int)(implicit c: Connection): Option[InstallationNetwork]

  def insert(network: InstallationNetwork): Int
  
  /**
   * Same insert, with the acting user's name passed as well.
   */
  def insert(network: InstallationNetwork, user: String): Int
  
  def insertWC(network: InstallationNetwork)(implicit c: Connection): Int

  def update(network: InstallationNetwork, user: String): Int
  
  def update(network: InstallationNetwork): Int
  
  def updateWC(network: InstallationNetwork)(implicit c: Connection): Int

  def delete(id: Int): Int
  
  /**
   * Takes one Int key, named installationId here but id in delete.
   */
  def deleteWC(installationId: Int)(implicit c: Connection): Int

}
