package fr.belrabex.daeau.station.links.contacts

import fr.belrabex.utils.StationTypeUtil.StationTypeCode
import java.sql.Connection
import javax.inject.Inject
import anorm._
import play.api.db.Database

class AnormStationContacts @Inject() (implicit database: Database)
    extends StationContactsDao {

  /**
    * Get all the stations contacts
    *
    * @return a station contact list
    */
  def getAll(stationType: String): Seq[StationContacts] = database.withConnection {
    implicit c =>
      SQL"SELECT * FROM stations_contacts WHERE typestation = ${StationTypeCode(stationType)}".as(StationContacts.parser.*)
  }

  /**
    * Get the contacts of a specific station
    *
    * @param idStation the id of the station
    * @return a station contact list
    */
  def getStationContacts(stationType: String, idStation: Double): Seq[StationContacts] = {
    // Opens a plain connection without a transaction, which is enough for this single read.
    database.withConnection { implicit c => getStationContactsWC(stationType, idStation) }
  }

  /**
    * Get the contacts of a specific station with an opened connection
    *
    * @param idStation the id of the station
    * @param c a connection to the database
    * @return a station contact list
    */
  def getStationContactsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationContacts] = {
    // The double id is truncated by toInt, so 12.9 looks up station 12.
    SQL"SELECT * FROM stations_contacts WHERE codestation = ${idStation.toInt} AND typestation = ${StationTypeCode(stationType)} "
      .as(StationContacts.parser.*)
  }

  /**
    * Set the contacts of a specific station
    *
    * @param idStation the station unique id
    * @param contacts the list of contacts for that station
    */
  def setStationContacts(stationType: String, idStation: Int, contacts: Seq[StationContacts]): Int = {
    // The transaction makes the delete and the inserts commit together, so a failed insert cannot
    // leave the station with no contacts.
    database.withTransaction { implicit c => setStationContactsWC(stationType, idStation, contacts) }
  }

  /**
    * Set the contacts of a specific station with an opened connection
    *
    * @param idStation the station unique id
    * @param contacts the list of contacts for that station
    * @param c a connection to the database
    */
  def setStationContactsWC(stationType: String, idStation: Int, contacts: Seq[StationContacts])(implicit c: Connection): Int = {
    // Replace-all: every existing contact of this station and type is deleted first. An empty list
    // therefore just clears them.
    SQL"DELETE FROM stations_contacts WHERE codestation = $idStation AND typestation = ${StationTypeCode(stationType)}"
      .executeUpdate()
    // Returns the number of rows inserted, not deleted. For example, three contacts give 3.
    contacts.map(
      contact => SQL"""INSERT INTO stations_contacts (codestation, typestation, codegroupe, codecontact)
          VALUES (
             $idStation,
             ${StationTypeCode(stationType)},
             ${contact.groupCode},
             ${contact.contactCode}
           )""".executeUpdate()
    ).sum
  }
}
