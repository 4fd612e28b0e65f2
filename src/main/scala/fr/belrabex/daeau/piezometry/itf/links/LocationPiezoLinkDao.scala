/*
 * Declares writing a piezometer's whole sequence of station locations, returning an Int. The WC
 * form runs on the caller's implicit Connection, and Guice defaults the binding to
 * AnormLocationPiezoLinkDao.
 */
package fr.belrabex.daeau.piezometry.itf.links

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.anorms.links.AnormLocationPiezoLinkDao
import fr.belrabex.daeau.station.links.locations.StationLocation

@ImplementedBy(classOf[AnormLocationPiezoLinkDao])
trait LocationPiezoLinkDao {
  def setLocations(locations: Seq[StationLocation], piezoId: Int): Int
  def setLocationsWC(locations: Seq[StationLocation], piezoId: Int)(implicit c: Connection): Int

}
