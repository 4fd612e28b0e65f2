/*
 * Contract for reading and replacing service rows, bound by Guice to AnormServiceDao by default.
 */
package fr.belrabex.daeau.agri_mobile.referencial.service

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormServiceDao])
trait ServiceDao {
  def getAllServicesWC(): Seq[Service]
  def getService(idService: Long): Seq[Service]
  def getServiceWC(idService: Long)(implicit c: Connection): Seq[Service]
  def updateService(idService: Long, service: Option[Service], user: String): Int
  /**
   * Returns the number of rows inserted; a negative idService makes the new row take the next free
   * id.
   */
  def updateServiceWC(idService: Long, services: Option[Service], user: String)(implicit c: Connection): Int
}
