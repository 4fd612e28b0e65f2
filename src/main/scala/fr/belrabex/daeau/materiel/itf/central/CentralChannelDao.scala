/*
 * Manages the channels of a central by Int id: listing, creating, updating, deleting and
 * bulk-updating them on behalf of a user. It also fetches the default channels for a central type
 * and central, and finds channel ids by name. Guice binds the trait to AnormCentralChannelDao.
 */
package fr.belrabex.daeau.materiel.itf.central

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.AnormCentralChannelDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralChannel

@ImplementedBy(classOf[AnormCentralChannelDao])
trait CentralChannelDao {

  def getAll(idCentral: Int): Seq[CentralChannel]

  def update(channel: CentralChannel, user: String): Int

  def create(channel: CentralChannel, user: String): (Int, Int)

  def delete(centralId: Int, channelId: Int, user: String): Int

  def updateAll(channels: Seq[CentralChannel], user: String, centralId: Int): Int

  def getDefaultChannels(centralType: Int, idCentral: Int): Seq[CentralChannel]

  def findByName(name: String, typ: Option[Int]): Option[Int]

  def findByNameAndCentral(name: String, idChannel: Int): Option[Int]
}
