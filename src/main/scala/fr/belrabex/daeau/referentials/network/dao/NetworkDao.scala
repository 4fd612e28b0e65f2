/*
 * Declares data access for the network referential. Networks have an Int code and can also be
 * found by a String Sandre code. They can be created singly or in batches, synchronised from
 * NetworkSandre records, replaced, purged and deleted. Guice binds AnormNetworkDao as the default
 * implementation.
 */
package fr.belrabex.daeau.referentials.network.dao

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.network.anorms.AnormNetworkDao
import fr.belrabex.daeau.referentials.network.domain.NetworkInput
import fr.belrabex.daeau.referentials.network.model.{Network, NetworkSandre}

@ImplementedBy(classOf[AnormNetworkDao])
trait NetworkDao {
  def getAll() : Seq[Network]
  def get(code: Int): Option[Network]
  def getByIds(ids: Seq[Int]): Seq[Network]
  def getBySandreCode(code: String): Option[Network]
  /**
   * WC methods take an implicit Connection from the caller, so several steps, such as reading the
   * max code and then creating, can share one connection.
   */
  def getBySandreCodeWC(code: String)(implicit c: Connection): Option[Network]
  def getMaxCode(): Int
  def getMaxCodeWC()(implicit c: Connection): Int
  def getCount(): Int
  def update(network: Network, user: Option[String]): Int
  def purge(): Int
  def replace(code: Int, newCode: Int): Int
  def delete(code : Int) : Int
  def getCountDelete(code: Int) : Int
  def create(network: NetworkInput, user: Option[String]) : (Int, Int)
  def createWC(network: NetworkInput, user: Option[String])(implicit c : Connection): (Int, Int)
  def createNetworks(networks: Seq[Network], user: Option[String]) : Map[String, Int]
  def createNetworksWC(networks: Seq[Network], user: Option[String])(implicit c : Connection) : Map[String, Int]
  def synchro(listNetwork: Seq[NetworkSandre], insertandupdate: Boolean, user: Option[String]): (Int, Int)
  def updateWithConnection(network: NetworkSandre, user: Option[String])(implicit c: Connection): Int
  def insertWithConnection(network: NetworkSandre, user: Option[String])(implicit c: Connection): (Int, Int)
  /**
   * This overload of update takes a NetworkSandre record rather than a Network; both versions
   * carry the optional user.
   */
  def update(network : NetworkSandre, user: Option[String]) : Int
  def getQualitoNetworksByStationId(id : Double) : Seq[Network]
  def insert(network: NetworkSandre, user: Option[String]): (Int, Int)
}
