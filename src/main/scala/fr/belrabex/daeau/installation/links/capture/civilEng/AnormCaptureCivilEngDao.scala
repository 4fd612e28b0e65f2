package fr.belrabex.daeau.installation.links.capture.civilEng

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.installation.links.capture.civilEng.CaptureCivilEng._
import play.api.db.Database

/**
 * Each public method opens its own pooled connection, while the WC variants run on a connection
 * supplied by the caller.
 */
class AnormCaptureCivilEngDao @Inject()(implicit database: Database) extends CaptureCivilEngDao {
  /**
    * Get civil engineering information for a given capture
    * @param idStation identifier of the station
    * @return
    */
  override def getCaptureCivilEngs(idStation: Long) : Seq[CaptureCivilEng] = database.withConnection{ implicit c =>
    getCaptureCivilEngsWC(idStation)
  }

  /**
    * Get civil engineering information for a given capture with a given connection
    * @param idStation identifier of the station
    * @param c connection to the database
    * @return
    */
  override def getCaptureCivilEngsWC(idStation: Long)(implicit c: Connection) : Seq[CaptureCivilEng] = {
    // Returns an empty Seq when the station has no rows, since parser.* accepts zero matches.
    SQL"""SELECT * FROM inst_prise_eau_sup_gc WHERE codeinstallation = $idStation"""
      .as(CaptureCivilEng.parser.*)
  }

  /**
    * Update civil engineering information for a given capture
    * @param idStation identifier of the station
    * @param captureCivilEngs civil engineering information
    * @return
    */
  override def updateCaptureCivilEngs(idStation: Long, captureCivilEngs: Seq[CaptureCivilEng]) : Int = database.withConnection{ implicit c =>
    updateCaptureCivilEngsWC(idStation, captureCivilEngs)
  }

  /**
    * Update civil engineering information for a given capture with a given connection
    * @param idStation identifier of the station
    * @param captureCivilEngs civil engineering information
    * @param c connection to the database
    * @return
    */
  override def updateCaptureCivilEngsWC(idStation: Long, captureCivilEngs: Seq[CaptureCivilEng]) (implicit c: Connection) : Int = {
    // Replaces all rows of the station: delete first, then insert each entry. The result adds
    // deleted and inserted counts, e.g. 2 old rows and 3 new gives 5. An empty Seq only clears the
    // station.
    SQL"""DELETE FROM inst_prise_eau_sup_gc WHERE codeinstallation = $idStation""".executeUpdate() +
    captureCivilEngs.map(captureCivilEng => {
        // codeinstallation always comes from idStation, so every inserted row belongs to the
        // station that was just cleared.
        SQL"""INSERT INTO inst_prise_eau_sup_gc (codeinstallation, profondeurforage, diametreinternetubage, epaisseurtubage,
                                            naturetubage, profondeurtubage, ouvragecrepine,
                                            profondeurpompe, profondeursonde, cotetn, cotebride, coterepere, margelle, capotage,
                                            teteetanche, derniereinspection)
          VALUES (
             $idStation,
             ${captureCivilEng.depthForation},
             ${captureCivilEng.interneCasingDiameter},
             ${captureCivilEng.thicknessCasing},
             ${captureCivilEng.natureCasing},
             ${captureCivilEng.depthCasing},
             ${captureCivilEng.crepineWork},
             ${captureCivilEng.depthPump},
             ${captureCivilEng.depthProbe},
             ${captureCivilEng.TNLevel},
             ${captureCivilEng.flangeLevel},
             ${captureCivilEng.landmarkLevel},
             ${captureCivilEng.coping},
             ${captureCivilEng.rollover},
             ${captureCivilEng.waterproofHead},
             ${captureCivilEng.lastInspection.map(date => date.toDate)}
      )""".executeUpdate()}).sum
  }

}
