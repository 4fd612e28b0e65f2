/*
 * Contract for reading, deleting and creating evt_action entries; Guice injects the Anorm
 * implementation unless another binding is given.
 */
package fr.belrabex.daeau.evenements.evtAction.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.evenements.evtAction.anorm.AnormEvtActionDao
import fr.belrabex.daeau.evenements.evtAction.input.EvtActionInput
import fr.belrabex.daeau.evenements.evtAction.model.EvtAction

@ImplementedBy(classOf[AnormEvtActionDao])
trait EvtActionDao {

  def get(id: Int): Option[EvtAction]

  def delete(id: Int): Int

  def create(evtInter: EvtActionInput, user: Option[String] = None): Int

  /**
   * Takes the caller's implicit connection, so the insert can share that connection with the
   * caller's other statements.
   */
  def createWC(evtInter: EvtActionInput, user: Option[String] = None)(implicit c: Connection): Int

}
