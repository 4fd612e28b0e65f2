/*
 * Defines reading and replacing a station's borehole management rows. Guice binds it to the Anorm
 * implementation by default. The WC variants run on a connection the caller supplies.
 */
package fr.belrabex.daeau.installation.links.borehole.management

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormBoreholeManagementDao])
trait BoreholeManagementDao {

  def getBoreholeManagements(idStation: Long): Seq[BoreholeManagement]

  def getBoreholeManagementsWC(idStation: Long)
    (implicit c: Connection): Seq[BoreholeManagement]

  def updateBoreholeManagements(idStation: Long, boreholeManagements: Seq[BoreholeManagement]): Int

  def updateBoreholeManagementsWC(idStation: Long, boreholeManagements: Seq[BoreholeManagement])
    (implicit c: Connection): Int

}
