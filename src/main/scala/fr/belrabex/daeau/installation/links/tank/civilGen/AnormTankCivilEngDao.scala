/*
 * Reads and replaces the civil-engineering tank rows of one installation in the inst_reservoir_gc
 * table through Anorm. Each method without the WC suffix borrows a connection from the injected
 * Play Database and delegates to its WC twin. The WC twin runs on a connection the caller
 * supplies, so several DAO calls can share that connection.
 */
package fr.belrabex.daeau.installation.links.tank.civilGen

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormTankCivilEngDao @Inject()(implicit database: Database) extends TankCivilEngDao {

  override def getTankCivilEngs(idStation: Long): Seq[TankCivilEng] = {
    database.withConnection { implicit c =>
      getTankCivilEngsWC(idStation)
    }
  }

  override def getTankCivilEngsWC(idStation: Long)(implicit c: Connection): Seq[TankCivilEng] = {
    // Returns every row whose codeinstallation equals idStation, each parsed by
    // TankCivilEng.parser; a station with no rows gives an empty Seq.
    SQL"""SELECT * FROM inst_reservoir_gc WHERE codeinstallation = $idStation""".as(TankCivilEng.parser.*)
  }

  override def updateTankCivilEngs(idStation: Long, tankCivilEngs: Seq[TankCivilEng]): Int = {
    database.withConnection { implicit c =>
      updateTankCivilEngsWC(idStation, tankCivilEngs)
    }
  }

  override def updateTankCivilEngsWC(idStation: Long, tankCivilEngs: Seq[TankCivilEng])(implicit c:Connection) = {
    // Replacement is delete-then-insert, and the returned count adds deleted rows to inserted
    // ones: 3 old rows and 2 new ones give 5. An empty Seq only clears the station.
    SQL"""DELETE FROM inst_reservoir_gc WHERE codeinstallation = $idStation""".executeUpdate() +
    tankCivilEngs.map { tankCivilEng =>
      // Every insert takes codeinstallation from the idStation argument, not from the TankCivilEng
      // record.
      SQL"""INSERT INTO inst_reservoir_gc (codeinstallation, typereservoir, nbcuves, naturecuve, revetementcuve,
                                            volumeutile, volumeincendie, cotealtitn, cotealtiradier, hauteurtour,
                                            dispositifremplissage, moderemplissage, typeremplissage, debitreprise,
                                            typestockage, coteTropPlein, surface)
          VALUES (
             $idStation,
             ${tankCivilEng.tankType},
             ${tankCivilEng.numberTanks},
             ${tankCivilEng.natureTanks},
             ${tankCivilEng.coatingTanks},
             ${tankCivilEng.usefulVolume},
             ${tankCivilEng.dedicatedVolume},
             ${tankCivilEng.altiLevelTN},
             ${tankCivilEng.radierTankLevel},
             ${tankCivilEng.totalHeightTour},
             ${tankCivilEng.fillingDevice},
             ${tankCivilEng.fillingMode},
             ${tankCivilEng.fillingType},
             ${tankCivilEng.recoveryFlow},
             ${tankCivilEng.storageType},
             ${tankCivilEng.overflowRating},
             ${tankCivilEng.area}
      )""".executeUpdate()
    }.sum
  }
}
