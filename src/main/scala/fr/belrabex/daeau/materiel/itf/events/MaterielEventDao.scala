/*
 * Declares how material events are read, added, updated and deleted, keyed by event id, material
 * id or exploitation id. Guice injects the Anorm class unless another binding is given.
 */
package fr.belrabex.daeau.materiel.itf.events

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.events.AnormMaterielEventDao
import fr.belrabex.daeau.materiel.domain.model.events.MaterielEvent
import fr.belrabex.daeau.materiel.domain.model.events.input.MaterielEventInput

@ImplementedBy(classOf[AnormMaterielEventDao])
trait MaterielEventDao {

  def getAllMaterielsEvents() : Seq[MaterielEvent]
  def getMaterielsEvents(idMateriel: Long): Seq[MaterielEvent]
  def getMaterielsEventsByExploitation(idExploitation: Long) : Seq[MaterielEvent]
  def addMaterielEvent(matEvent: MaterielEventInput, login : String) : Long
  def updateMaterielEvent(matEventId: Long, matEvent : MaterielEvent, login : String) : Int
  def deleteMaterielEvent(matEventId : Long) : Int
  /**
   * Takes a material id and removes that material's events, unlike deleteMaterielEvent, which
   * takes the id of one event.
   */
  def deleteAllMaterielEvents(matId : Long) : Int
}
