/*
 * Declares access to quality states: the full state list, and per-qualitometer states that can be
 * searched, replaced as a set, or created, updated and deleted one by one. Guice defaults to the
 * Anorm implementation.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualityStateDao
import fr.belrabex.daeau.quality.domain.input.SearchStateInput
import fr.belrabex.daeau.quality.model.{QualitometerState, QualityState}

@ImplementedBy(classOf[AnormQualityStateDao])
trait QualityStateDao {
  def getAllQualityState(): Seq[QualityState]
  def getQualitometerStates(id: Double): Seq[QualitometerState]
  def updateQualitometerStates(qualitometerId: Double, states: Seq[QualitometerState]): Int
  def searchStates(criterias: SearchStateInput): Seq[QualitometerState]
  def update(state: QualitometerState): Int
  def create(state: QualitometerState): Int
  def delete(qualitometerId: Double, stateId: Double): Int
}
