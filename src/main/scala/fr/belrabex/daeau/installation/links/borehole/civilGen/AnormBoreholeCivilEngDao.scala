/*
 * Reads and replaces the civil-engineering rows of table forages_gc for one installation code,
 * using Anorm over Play's Database. Each operation comes in two forms. One opens its own
 * connection: withConnection for the read and withTransaction for the write. The WC form runs on a
 * caller's implicit Connection, so it can join a larger unit of work. A write deletes every
 * existing row for the code, then inserts one row per given element.
 */
package fr.belrabex.daeau.installation.links.borehole.civilGen

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormBoreholeCivilEngDao @Inject() (implicit database: Database) extends BoreholeCivilEngDao{
  override def getBoreholeCivilEngs(idStation : Long): Seq[BoreholeCivilEng] = database.withConnection { implicit c =>
    getBoreholeCivilEngsWC(idStation)
  }

  override def getBoreholeCivilEngsWC(idStation: Long)(implicit c: Connection): Seq[BoreholeCivilEng] =
    // The interpolated idStation is bound as a statement parameter; parser.* returns an empty Seq
    // when no row matches.
    SQL"""SELECT * FROM forages_gc WHERE codeinstallation = $idStation""".as(BoreholeCivilEng.parser.*)

  /**
   * The transaction makes the delete and all inserts commit or roll back together.
   */
  override def updateBoreholeCivilEngs(idStation: Long, boreholeCivilEngs: Seq[BoreholeCivilEng]): Int = database.withTransaction { implicit c =>
    updateBoreholeCivilEngsWC(idStation, boreholeCivilEngs)
  }

  /**
   * The result adds the deleted row count to the sum of the insert counts: 2 old rows replaced by
   * 3 gives 2 + 3 = 5. An empty Seq only clears the rows and returns the number deleted.
   */
  override def updateBoreholeCivilEngsWC(idStation: Long, boreholeCivilEngs : Seq[BoreholeCivilEng]) (implicit c: Connection): Int ={
    SQL"""DELETE FROM forages_gc WHERE codeinstallation = $idStation""".executeUpdate() +
    boreholeCivilEngs.map { boreholeCivilEng =>
      // Optional fields bind as SQL null when empty; lastInspection is converted with toDate only
      // when present.
      SQL"""INSERT INTO forages_gc (codeinstallation, cotebride, coterepere, margelleprotection,
                                            capotage, teteetanche, profondeurforage, diametreinternetubage, epaisseurtubage,
                                            naturetubage, profondeurtubage, ouvragecrepine, profondeurpompe, profondeursonde,
                                            cotetn, derniereinspection)
          VALUES (
             $idStation,
             ${boreholeCivilEng.flangeLevel},
             ${boreholeCivilEng.landmarkLevel},
             ${boreholeCivilEng.coping},
             ${boreholeCivilEng.rollover},
             ${boreholeCivilEng.waterproofHead},
             ${boreholeCivilEng.depthForation},
             ${boreholeCivilEng.interneCasingDiameter},
             ${boreholeCivilEng.thicknessCasing},
             ${boreholeCivilEng.natureCasing},
             ${boreholeCivilEng.depthCasing},
             ${boreholeCivilEng.crepineWork},
             ${boreholeCivilEng.depthPump},
             ${boreholeCivilEng.depthProbe},
             ${boreholeCivilEng.TNLevel},
             ${boreholeCivilEng.lastInspection.map(_.toDate)}
      )""".executeUpdate()
    }.sum
  }
}
