/*
 * Declares storage operations for matrices. Lookups by id or territory id yield MatricesOutput,
 * while getAll yields MatricesOutputMin.
 */
package fr.belrabex.daeau.territory.matrix.itf

import fr.belrabex.daeau.territory.matrix.anorms.AnormMatricesDao
import fr.belrabex.daeau.territory.matrix.model.{Matrices, MatricesOutput, MatricesOutputMin}
import com.google.inject.ImplementedBy

/**
 * Guice injects AnormMatricesDao wherever this trait is requested and no explicit binding
 * overrides it.
 */
@ImplementedBy(classOf[AnormMatricesDao])
trait MatricesDao {
  def get(id: Int): Option[MatricesOutput]

  def getByTerritoryId(id: Int): Seq[MatricesOutput]

  def getAll(): Seq[MatricesOutputMin]

  def insert(matrices: Matrices) : Int

  def update(matrices: Matrices) : Int

  def delete(id: Int) : Int

  def deleteByTerritoryId(id: Int) : Int
}
