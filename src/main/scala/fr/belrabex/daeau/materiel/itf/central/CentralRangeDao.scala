/*
 * Reads, deletes and creates central ranges. create takes a whole Seq at once, and createWC does
 * the same on the caller's implicit Connection. Guice binds the trait to AnormCentralRangeDao.
 */
package fr.belrabex.daeau.materiel.itf.central

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.central.AnormCentralRangeDao
import fr.belrabex.daeau.materiel.domain.model.central.CentralRange

@ImplementedBy(classOf[AnormCentralRangeDao])
trait CentralRangeDao {

  def getCentralRange(idRange: Int): Seq[CentralRange]

  def delete(idCentrale: Int): Int

  def create(centralRange: Seq[CentralRange]): Int

  def createWC(centralRange: Seq[CentralRange])(implicit c: Connection): Int

}
