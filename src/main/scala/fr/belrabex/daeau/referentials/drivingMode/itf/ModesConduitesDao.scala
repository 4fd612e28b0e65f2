/*
 * Declares the storage contract for driving-mode records: lookups by id, by territory or by a list
 * of ids, insertion from a ModesConduitesInput, updates, deletions and usage checks, all answered
 * synchronously with plain values.
 */
package fr.belrabex.daeau.referentials.drivingMode.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.referentials.drivingMode.anorms.AnormModesConduitesDao
import fr.belrabex.daeau.referentials.drivingMode.model.{ModesConduites, ModesConduitesInput, ModesConduitesParents}

/**
 * Guice injects AnormModesConduitesDao wherever this trait is requested, unless a module binds
 * another implementation.
 */
@ImplementedBy(classOf[AnormModesConduitesDao])
trait ModesConduitesDao {
  def get(id: Int): Option[ModesConduites]

  def getAll(): Seq[ModesConduites]

  def getByTerritoryId(id: Int): Seq[Int]

  def getMultiple(ids: Seq[Int]): Seq[ModesConduites]

  def getReferencials(): Seq[ModesConduites]

  def getParents(): Seq[ModesConduitesParents]

  def insert(modesConduites: ModesConduitesInput): Option[Long]

  def getCount(): Int

  def update(modesConduites: ModesConduites): Int

  def deleteMultiple(ids: Seq[Int]): Option[Int]

  def areUsed(ids: Seq[Int]): Seq[Int]

  def purge(): Seq[Int]
}
