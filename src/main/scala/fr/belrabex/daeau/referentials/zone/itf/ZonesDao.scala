package fr.belrabex.daeau.referentials.zone.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.zone.anorms.AnormZonesDao
import fr.belrabex.daeau.referentials.zone.model.{Zones, ZonesInput}

/**
 * Without an explicit module binding, Guice resolves ZonesDao to AnormZonesDao. A binding declared
 * in a module overrides this default.
 */
@ImplementedBy(classOf[AnormZonesDao])
trait ZonesDao {

  /**
   * Get a zone
   *
   * @param id Id of the wanted zone
   * @return Wanted zone
   */
  def get(id: Int): Option[Zones]

  /**
   * Get all the zones
   *
   * @return All the zones
   */
  def getAll(): Seq[Zones]

  /**
   * Get multiple zones
   *
   * @param ids ids to retrieve
   * @return The wanted zones
   */
  def getMultiple(ids: Seq[Int]): Seq[Zones]

  /**
   * Get all Zone ids for a given Territory Id
   *
   * @param id Id of the territory
   * @return All Wanted zones
   */
  def getByTerritoryId(id: Int): Seq[Int]

  /**
   * Get only referential zones
   *
   * @return Only zones
   */
  def getReferencials(): Seq[Zones]

  /**
   * insert a new zones with id
   *
   * @param zones waited insertion
   * @return the inserted zones
   */
  def insertWithId(zones: Zones): Zones

  /**
   * Insert a new zones
   *
   * @param zones waited insertion
   * @return Id the inserted zones
   */
  def insert(zones: ZonesInput): Option[Long]

  /**
   * Get the number of zones stored in the table
   *
   * @return number of zones stored
   */
  def getCount(): Int

  /**
   * Update a existing zones
   *
   * @param zones with new values to update
   * @return The number of updated zones
   */
  def update(zones: Zones): Int

  /**
   * Delete multiple zones
   *
   * @param ids of the zones to delete
   * @return The number of deleted zones
   */
  def deleteMultiple(ids: Seq[Int]): Option[Int]

  /**
   * Check if zones are used
   *
   * @param ids of the zones to check
   * @return The ids of the zones which are used
   */
  def areUsed(ids: Seq[Int]): Seq[Int]

  /**
   * delete all unused zones
   *
   * @return ids of deleted zones
   */
  def purge(): Seq[Int]
}
