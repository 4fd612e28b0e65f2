/*
 * Reads and replaces the building rows of one installation in inst_batiments, matched on
 * codeinstallation. Each method without the WC suffix borrows a connection from the injected
 * Database and hands it to its WC twin, so callers already holding a connection can chain several
 * calls on it.
 */
package fr.belrabex.daeau.installation.links.building

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormBuildingDao @Inject()(implicit database: Database) extends BuildingDao {

  override def getBuildings(idStation: Long): Seq[Building] = {
    database.withConnection { implicit c =>
      getBuildingsWC(idStation)
    }
  }

  override def getBuildingsWC(idStation: Long)(implicit c: Connection): Seq[Building] = {
    // Each row goes through Building.parser; an installation with no rows yields an empty Seq.
    SQL"SELECT * FROM inst_batiments WHERE codeinstallation = $idStation".as(Building.parser.*)
  }

  override def updateBuildings(idStation: Long, Buildings: Seq[Building]): Int = {
    database.withConnection { implicit c =>
      updateBuildingsWC(idStation, Buildings)
    }
  }

  // Replaces all buildings of the installation: deletes the existing rows, then inserts the given ones
  override def updateBuildingsWC(idStation: Long, Buildings: Seq[Building])(implicit c: Connection): Int = {
    // The delete must run first, or it would also remove the new rows; the result adds deleted and
    // inserted counts, so 2 old and 3 new buildings give 5, and an empty Seq only clears.
    SQL"DELETE FROM inst_batiments WHERE codeinstallation = $idStation".executeUpdate() +
    Buildings.map { building =>
      SQL"""INSERT INTO inst_batiments (codeinstallation, indicebatiment, typebatiment, surfacebatiment, commentaires)
          VALUES (
             $idStation,
             ${building.buildingIndex},
             ${building.buildingType},
             ${building.buildingArea},
             ${building.comment}
      )"""
        .executeUpdate()
    }.sum
  }

}
