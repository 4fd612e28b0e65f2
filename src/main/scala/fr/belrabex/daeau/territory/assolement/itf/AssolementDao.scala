/*
 * Declares storage operations for Assolement records: reads by territory or in full, and writes
 * one at a time or in batches.
 */
package fr.belrabex.daeau.territory.assolement.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.territory.assolement.anorms.AnormAssolementDao
import fr.belrabex.daeau.territory.assolement.model.Assolement

/**
 * Guice injects AnormAssolementDao wherever this trait is requested, unless an explicit binding
 * overrides it.
 */
@ImplementedBy(classOf[AnormAssolementDao])
trait AssolementDao {

  def getByTerritoryId(territoryId: Int): Seq[Assolement]
  def getAll(): Seq[Assolement]
  def insert(assolement: Assolement): Int
  def insertAll(assolements: Seq[Assolement]): Option[Int]
  def update(assolement: Assolement): Int
  def delete(assolement: Assolement): Int
  def deleteByTerritoryId(territoryId: Int): Option[Int]

}
