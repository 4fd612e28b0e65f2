/*
 * Holds the string codes used for station types and for alert priority levels; the sector group
 * covers distribution, production and resource stations.
 */
package fr.belrabex.constants

object StationTypeConstants {
  val TYPE_STATION_PIEZO = "PIEZO"
  val TYPE_STATION_QUALITO = "QUALITO"
  val TYPE_STATION_PLUVIO = "PLUVIO"
  val TYPE_STATION_HYDRO = "HYDRO"
  val TYPE_STATION_INSTALLATION = "INSTALLATION"
  // Sector station type
  val TYPE_STATION_DISTRIBUTION = "DISTRIBUTION"
  val TYPE_STATION_PRODUCTION = "PRODUCTION"
  val TYPE_STATION_RESOURCE = "RESOURCE"

  // Alert Priority type
  val FORBIDEN = "FORBIDEN"
  val SOME = "SOME"
  val ALL = "ALL"
}
