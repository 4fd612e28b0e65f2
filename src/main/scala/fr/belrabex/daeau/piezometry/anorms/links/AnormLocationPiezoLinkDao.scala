/*
 * Replaces the stored coordinates of one piezometer. setLocations opens a transaction and
 * delegates to setLocationsWC, which deletes the old rows and then inserts the new ones on that
 * connection.
 */
package fr.belrabex.daeau.piezometry.anorms.links

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.piezometry.itf.links.LocationPiezoLinkDao
import fr.belrabex.daeau.station.links.locations.StationLocation
import play.api.db.Database

class AnormLocationPiezoLinkDao @Inject() (implicit database: Database) extends LocationPiezoLinkDao {
  override def setLocations(locations: Seq[StationLocation], piezoId: Int): Int = database.withTransaction { implicit c =>
    setLocationsWC(locations, piezoId)
  }

  override def setLocationsWC(locations: Seq[StationLocation], piezoId: Int)(implicit c: Connection): Int = {
    // Deleting first makes this a full replacement, so an empty sequence clears all locations and
    // returns 0.
    SQL"""DELETE FROM piezometre_localisations WHERE codepiezometre = $piezoId""".executeUpdate()
    // The sum counts only inserted rows; for example, three locations give 3.
    locations.map { l =>
      SQL"""INSERT INTO piezometre_localisations (codepiezometre, codeprojection, x, y) VALUES (
                 $piezoId,
                 ${l.projection},
                 ${l.x},
                 ${l.y}
               )""".executeUpdate()
    }.sum
  }
}
