/*
 * Declares the stations a user may reach: listing by login with an optional station type, deletion
 * and bulk insert. It refreshes them from contributor and network habilitations and queries
 * available or authorized station IDs. Guice binds it to the Anorm implementation by default.
 */
package fr.belrabex.daeau.user.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorm.AnormUserStationDao
import fr.belrabex.daeau.user.model.UserStation
import java.sql.Connection

@ImplementedBy(classOf[AnormUserStationDao])
trait UserStationDao {
  def get(login: String): Seq[UserStation]

  def get(login: String, stationType: String): Seq[UserStation]

  def delete(login: String): Int

  def deleteWithSelectedMode(login: String, selectMode: String): Int

  def insert(stations: Seq[UserStation]): Int

  /**
   * This variant takes a selectMode in the position where the WC variant below takes stationType.
   */
  def updateContributorsAndNetworkshabilitations(login: String, selectMode: String, admin: String): Int

  /**
   * The JDBC connection is read implicitly from the caller, unlike in the overload above.
   */
  def updateContributorsAndNetworkshabilitationsWC(login: String, stationType: String, admin: String)
                                                  (implicit c: Connection) : Int

  /**
   * Pairs a String with a sequence of Int station IDs for the given login, station type and
   * module.
   */
  def getAvailableStation(login: String, stationType: String, module: String): (String, Seq[Int])

  def getContributorStations(login: String, stationType: String): Seq[Int]

  def getStationAuthorizeContributor(login: String, stationType: String): Seq[Int]

  def getStationAuthorizeNetwork(login: String, stationType: String): Seq[Int]
}
