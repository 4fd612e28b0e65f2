/*
 * Declares how material event types are listed, fetched, added, updated and deleted. Guice injects
 * the Anorm class unless another binding overrides it.
 */
package fr.belrabex.daeau.materiel.itf.events

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.events.AnormMaterielEventTypeDao
import fr.belrabex.daeau.materiel.domain.model.events.input.MaterielEventTypeInput
import fr.belrabex.daeau.materiel.domain.model.events.MaterielEventType

@ImplementedBy(classOf[AnormMaterielEventTypeDao])
trait MaterielEventTypeDao {

  def getAllMaterielsEventsTypes() : Seq[MaterielEventType]
  /**
   * Fetching by id yields an Option, so an unknown id gives None, while the listing above gives a
   * sequence.
   */
  def getMaterielsEventsType(idType: Long): Option[MaterielEventType]
  def addMaterielEventType(matEventType: MaterielEventTypeInput, login : String) : Long
  def updateMaterielEventType(matEventIdType: Long, matEventType : MaterielEventType, login : String) : Int
  def deleteMaterielEventType(matEventIdType : Long) : Int
}
