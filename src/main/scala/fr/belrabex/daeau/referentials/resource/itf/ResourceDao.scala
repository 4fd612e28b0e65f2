package fr.belrabex.daeau.referentials.resource.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.resource.anorm.AnormResourceDao
import fr.belrabex.daeau.referentials.resource.domain.{Resource, ResourceInput}

/**
  * Access to resources
  */

@ImplementedBy(classOf[AnormResourceDao])
trait ResourceDao {
  /**
    * Get all resources
    *
    * @return
    */
  def getAll(): Seq[Resource]

  /**
    * Get the resources with the given ids
    *
    * @return
    */
  def getAll(ids:Seq[Int]): Seq[Resource]

  /**
    * Get all resource ids
    *
    * @return
    */
  def getIds(): Seq[Int]

  /**
    * Get a resource
    *
    * @param code
    * @return
    */
  def getResource(code: Long): Option[Resource]

  /**
    * Update a resource
    *
    * @param resource
    * @return
    */
  def update(resource: Resource, user: String): Int

  /**
    * Insert a resource
    *
    * @param resource
    * @return
    */
  def insert(resource: ResourceInput): (Int, Long)

  /**
    * Get count used before deleting a resource
    *
    * @param code
    * @return
    */
  def getCountDelete(code: String): Int

  /**
    * Delete a resource
    *
    * @param code
    * @return
    */
  def delete(code: Long): Int
}
