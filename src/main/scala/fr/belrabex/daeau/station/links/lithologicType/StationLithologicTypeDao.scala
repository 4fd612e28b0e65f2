package fr.belrabex.daeau.station.links.lithologicType
import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice injects AnormStationLithologicType wherever this trait is requested, unless a module binds
 * the trait explicitly.
 */
@ImplementedBy(classOf[AnormStationLithologicType])
trait StationLithologicTypeDao {

  /**
    * Get all station lithologic type
    * @return either a list of all station lithologic type or an exception if an error has occurred
    */
  def getAll(stationType: String): Seq[LithologicType]

  /**
    * Get all lithologic types for a station
    * @param idStation id of the station
    * @return either a list of lithologic types or an exception if an error has occurred
    */
  def getLithologicTypes(stationType: String, idStation: Double): Seq[LithologicType]

  /**
    * Get all lithologic types for a station with connection
    *
    * @param idStation id of the station
    * @param c         connection to database
    * @return either a list of lithologic types or an exception if an error has occurred
    */
  def getLithologicTypesWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[LithologicType]

  /**
    * Set lithologic types to the station
    * @param idStation id of the station
    * @param lithologicTypes list of lithologic types
    * @return either the number of item updated or an exception if an error occurred
    */
  def setLithologicTypes(stationType: String, idStation: Int, lithologicTypes: Seq[LithologicType]): Int

  /**
    * Set lithologic types to the station with connection
    *
    * @param idStation       id of the station
    * @param lithologicTypes list of lithologic types
    * @param c               connection to database
    * @return either the number of item updated or an exception if an error occurred
    */
  def setLithologicTypesWC(stationType: String, idStation: Int, lithologicTypes: Seq[LithologicType])(implicit c: Connection): Int

}
