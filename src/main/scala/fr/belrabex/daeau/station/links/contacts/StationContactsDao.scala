/*
 * Declares data access for station-contact links, offering each read and write both standalone and
 * as a variant using a caller-supplied implicit JDBC connection.
 */
package fr.belrabex.daeau.station.links.contacts

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice injects AnormStationContacts wherever this trait is requested, unless a module binds
 * another implementation.
 */
@ImplementedBy(classOf[AnormStationContacts])
trait StationContactsDao {
  def getAll(stationType: String): Seq[StationContacts]
  def getStationContacts(stationType: String, idStation: Double): Seq[StationContacts]
  def getStationContactsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationContacts]
  def setStationContacts(stationType: String, idStation: Int, contacts: Seq[StationContacts]): Int
  def setStationContactsWC(stationType: String, idStation: Int, contacts: Seq[StationContacts])(implicit c: Connection): Int
}
