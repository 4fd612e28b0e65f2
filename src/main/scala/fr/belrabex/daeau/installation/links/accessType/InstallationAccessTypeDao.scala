/*
 * Reads or replaces a station's access types, either on its own connection or, in the WC forms, on
 * the caller's; Guice binds AnormAccessType by default.
 */
package fr.belrabex.daeau.installation.links.accessType

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormAccessType])
trait InstallationAccessTypeDao {
  def getAccessTypes(idStation: Long): Seq[AccessType]
  def getAccessTypesWC(idStation: Long)(implicit c: Connection): Seq[AccessType]
  def updateAccessTypes(idStation: Long, accessTypes: Seq[AccessType]): Int
  def updateAccessTypesWC(idStation: Long, accessTypes: Seq[AccessType])(implicit c: Connection): Int
}
