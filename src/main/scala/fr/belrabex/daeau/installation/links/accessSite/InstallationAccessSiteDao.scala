/*
 * Declares reading and replacing an installation's access-site rows, each offered with its own
 * connection or, via the WC forms, a caller's connection.
 */
package fr.belrabex.daeau.installation.links.accessSite

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormAccessSite])
trait InstallationAccessSiteDao {
  def getAccessSites(idStation: Long) : Seq[AccessSite]
  def getAccessSitesWC(idStation: Long)(implicit c: Connection):  Seq[AccessSite]
  /**
   * The count returned sums rows deleted and rows inserted, because every existing row is
   * replaced.
   */
  def updateAccessSites(idStation: Long, accessSites: Seq[AccessSite]) : Int
  def updateAccessSitesWC(idStation: Long, accessSites: Seq[AccessSite])(implicit c: Connection) : Int
}
