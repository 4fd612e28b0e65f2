/*
 * Creates, updates, deletes and looks up the channel types of central types, bound by Guice to
 * AnormCentralChannelTypeDao.
 */
package fr.belrabex.daeau.materiel.itf.central

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.AnormCentralChannelTypeDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralChannelType

@ImplementedBy(classOf[AnormCentralChannelTypeDao])
trait CentralChannelTypeDao {

  def update(channel: CentralChannelType): Int

  def create(channel: CentralChannelType): (Int, Int)

  def delete(centralTypeId: Int, channelId: Int): Int

  /**
   * This overload deletes by channel id alone, without the central type id.
   */
  def delete(channelId: Int): Int

  def findByName(name: String, centralType: Option[Int]): Option[Int]

  def findByCentralType(centralType: Int): Seq[CentralChannelType]
}
