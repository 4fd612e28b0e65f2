/*
 * Reads and replaces the rows of table inst_poste_relevage_gc for one installation code through
 * Anorm. Each operation has a plain form that borrows a connection or transaction from the
 * injected Database. It also has a WC form that runs on a Connection the caller supplies, so it
 * can join a wider transaction.
 */
package fr.belrabex.daeau.installation.links.lifting.civilGen

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormLiftingCivilEngDao @Inject()(implicit database: Database) extends LiftingCivilEngDao {

  override def getLiftingCivilEngs(idStation: Long) : Seq[LiftingCivilEng] = database.withConnection { implicit c =>
    getLiftingCivilEngsWC(idStation)
  }

  override def getLiftingCivilEngsWC(idStation: Long)(implicit c: Connection): Seq[LiftingCivilEng] = {
    SQL"SELECT * FROM inst_poste_relevage_gc WHERE codeinstallation = $idStation"
      .as(LiftingCivilEng.parser.*)
  }

  /**
   * The transaction ties the delete to the inserts: if any insert fails, the deleted rows are
   * restored.
   */
  override def updateLiftingCivilEngs(idStation: Long, liftingCivilEngs : Seq[LiftingCivilEng]) : Int = database.withTransaction { implicit c =>
    updateLiftingCivilEngsWC(idStation, liftingCivilEngs)
  }

  override def updateLiftingCivilEngsWC(idStation: Long, liftingCivilEngs : Seq[LiftingCivilEng])(implicit c: Connection) : Int = {
    // Returns deleted plus inserted row counts, so 3 old rows and 2 new ones give 5; an empty
    // sequence only clears the station's rows.
    SQL"""DELETE FROM inst_poste_relevage_gc WHERE codeinstallation = $idStation""".executeUpdate() +
      liftingCivilEngs.map { liftingCivilEng =>
        SQL"""INSERT INTO inst_poste_relevage_gc (codeinstallation, naturecuve, revetementantiacide, cotealtidessusposte,
                                            coteentreefileau, cotefondcuve, profondeur, tropplein, cotetropplein,
                                            bassintampon, volumebassintampon)
          VALUES (
             $idStation,
             ${liftingCivilEng.tankNature},
             ${liftingCivilEng.antiAcidCoating},
             ${liftingCivilEng.altiLevel},
             ${liftingCivilEng.waterEnterLevel},
             ${liftingCivilEng.bottomTankLevel},
             ${liftingCivilEng.depthTank},
             ${liftingCivilEng.overfull},
             ${liftingCivilEng.overfullLevel},
             ${liftingCivilEng.bufferTank},
             ${liftingCivilEng.bufferTankVolume}
      )""".executeUpdate()
      }.sum
  }
}
