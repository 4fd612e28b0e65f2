/*
 * Reads and replaces the towns linked to a station in the inst_step_communes table through Anorm.
 * Each public method opens its own connection and passes it to its WC variant, which takes the
 * caller's implicit connection so that several calls can share one transaction.
 */
package fr.belrabex.daeau.installation.links.STEP.associatedTown

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormSTEPAssociatedTownDao @Inject() (implicit database: Database)
  extends STEPAssociatedTownDao {

  override def getSTEPAssociatedTowns(idStation: Long): Seq[STEPAssociatedTown] = {
    database.withConnection { implicit c =>
      getSTEPAssociatedTownsWC(idStation)
    }
  }

  override def getSTEPAssociatedTownsWC(idStation: Long)(implicit c: Connection) : Seq[STEPAssociatedTown] = {
    SQL"SELECT * FROM inst_step_communes WHERE codeinstallation = $idStation"
      .as(STEPAssociatedTown.parser.*)
  }

  override def updateSTEPAssociatedTowns(idStation: Long, STEPAssociatedTowns: Seq[STEPAssociatedTown]): Int = {
    // A transaction makes the delete and all the inserts commit together, so a failing insert also
    // undoes the delete.
    database.withTransaction { implicit c =>
      updateSTEPAssociatedTownsWC(idStation, STEPAssociatedTowns)
    }
  }

  // Replaces all towns of the station: deletes the existing rows, then inserts the given ones
  override def updateSTEPAssociatedTownsWC(idStation: Long, STEPAssociatedTowns: Seq[STEPAssociatedTown])
                    (implicit c: Connection): Int = {
    // The result adds deleted and inserted rows, so two old rows and three new towns give 5, and
    // an empty list only clears the station.
    SQL"""DELETE FROM inst_step_communes WHERE codeinstallation = $idStation""".executeUpdate() +
      STEPAssociatedTowns.map(STEPAssociatedTown =>
        SQL"""INSERT INTO inst_step_communes (codeinstallation, codecommune)
          VALUES (
             $idStation,
             ${STEPAssociatedTown.code}
      )""".executeUpdate()
      ).sum
  }
}
