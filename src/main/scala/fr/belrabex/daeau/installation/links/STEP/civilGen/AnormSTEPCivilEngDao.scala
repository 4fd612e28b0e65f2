/*
 * Reads and replaces a station's rows in inst_step_gc with Anorm. Each operation has a variant
 * that takes an implicit Connection, so callers can run several calls on one connection, and a
 * plain variant that borrows a connection from the injected Database and delegates to it.
 */
package fr.belrabex.daeau.installation.links.STEP.civilGen

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlStringInterpolation
import play.api.db.Database

class AnormSTEPCivilEngDao @Inject() (implicit database: Database) extends STEPCivilEngDao {
  override def getSTEPCivilEngs(idStation: Long) : Seq[STEPCivilEng] =
    database.withConnection { c =>
      getSTEPCivilEngsWC(idStation)(c)
    }

  override def getSTEPCivilEngsWC(idStation: Long)(implicit c: Connection) : Seq[STEPCivilEng] = {
    // No matching rows gives an empty Seq.
    SQL"SELECT * FROM inst_step_gc WHERE codeinstallation = $idStation".as(STEPCivilEng.parser.*)
  }

  override def updateSTEPCivilEngs(idStation: Long, STEPCivilEngs: Seq[STEPCivilEng]) : Int = {
    database.withConnection { implicit c =>
      updateSTEPCivilEngsWC(idStation, STEPCivilEngs)
    }
  }

  // Replaces all rows of the station: deleted count plus inserted count
  override def updateSTEPCivilEngsWC(idStation: Long, STEPCivilEngs: Seq[STEPCivilEng])(implicit c: Connection) : Int = {

    // Example: 3 old rows and 2 new items return 5. An empty Seq only deletes. The delete and
    // inserts are separate statements, so they are atomic only if the caller's connection is in a
    // transaction.
    SQL"""DELETE FROM inst_step_gc WHERE codeinstallation = $idStation""".executeUpdate() +
      STEPCivilEngs.map(STEPCivilEng => {
      // Only the station code and the two buffer-tank fields are written. Each insert's row count
      // is summed.
      SQL"""INSERT INTO inst_step_gc (codeinstallation, volumebassintampon, presencebassintampon)
          VALUES (
             $idStation,
             ${STEPCivilEng.bufferTankVolume},
             ${STEPCivilEng.bufferTank}
      )""".executeUpdate()
    }).sum
  }
}
