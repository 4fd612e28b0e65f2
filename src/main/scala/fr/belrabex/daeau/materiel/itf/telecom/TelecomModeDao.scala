/*
 * Declares create, read, update and delete operations for TelecomMode records, plus a name lookup
 * yielding an Int when found; Guice binds it to AnormTelecomModeDao by default.
 */
package fr.belrabex.daeau.materiel.itf.telecom

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.telecom.AnormTelecomModeDao
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomMode

@ImplementedBy(classOf[AnormTelecomModeDao])
trait TelecomModeDao {
  def getAll(): Seq[TelecomMode]
  def get(id: Int): Option[TelecomMode]
  def create(telecomMode: TelecomMode):(Int, Int)
  def update(telecomMode: TelecomMode):Int
  def delete(id: Int): Int
  def findByName(name: String): Option[Int]
}
