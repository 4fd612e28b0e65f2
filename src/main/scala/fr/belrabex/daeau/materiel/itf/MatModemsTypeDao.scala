/*
 * Checks, looks up and creates modem types by name, with Guice binding the trait to
 * AnormMatModemsTypeDao.
 */
package fr.belrabex.daeau.materiel.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormMatModemsTypeDao

@ImplementedBy(classOf[AnormMatModemsTypeDao])
trait MatModemsTypeDao {
  def existByName(name: String): Boolean

  def findByName(name: String, fournisseur: Long): Option[Int]

  def createModemType(name: String, user: String): (Int, Int)
}
