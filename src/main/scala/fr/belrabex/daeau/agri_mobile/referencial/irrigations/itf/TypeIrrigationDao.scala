/*
 * Contract for reading irrigation types, bound by Guice to AnormTypeIrrigationDao by default.
 */
package fr.belrabex.daeau.agri_mobile.referencial.irrigations.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.referencial.irrigations.anorm.AnormTypeIrrigationDao
import fr.belrabex.daeau.agri_mobile.referencial.irrigations.model.TypeIrrigation

@ImplementedBy(classOf[AnormTypeIrrigationDao])
trait TypeIrrigationDao {
  def get(id: Int): Option[TypeIrrigation]
  /**
   * Same lookup as get, but on a connection the caller supplies, so it can share an open
   * transaction.
   */
  def getWC(id: Int)(implicit c: Connection): Option[TypeIrrigation]

  /**
    * @return the irrigation types
    */
  def getAll(): Seq[TypeIrrigation]
}
