/*
 * Reads and fully replaces the security-equipment rows of one installation in
 * inst_reservoir_securite with Anorm. It follows the same delete-then-insert pattern as the
 * operator-equipment DAO, and its public methods delegate to WC variants that use the caller's
 * implicit Connection.
 */
package fr.belrabex.daeau.installation.links.tank.security
import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormTankSecurityDao @Inject()(implicit database: Database) extends TankSecurityDao {

  override def getTankSecurities(idStation: Long): Seq[TankSecurity] = database.withConnection { implicit c =>
    getTankSecuritiesWC(idStation)
  }

  override def getTankSecuritiesWC(idStation: Long)(implicit c: Connection): Seq[TankSecurity] = {
    SQL"SELECT * FROM inst_reservoir_securite WHERE codeinstallation = $idStation".as(TankSecurity.parser.*)
  }

  /**
   * Opens a plain connection with withConnection rather than withTransaction, so this method does
   * not wrap the delete and the inserts in one transaction.
   */
  override def updateTankSecurities(idStation: Long, TankSecurities: Seq[TankSecurity]): Int = database.withConnection { implicit c =>
    updateTankSecuritiesWC(idStation, TankSecurities)
  }

  override def updateTankSecuritiesWC(idStation: Long, TankSecurities: Seq[TankSecurity])(implicit c: Connection): Int = {
    // The result is rows deleted plus rows inserted. An absent last control date is bound as SQL
    // NULL.
    SQL"DELETE FROM inst_reservoir_securite WHERE codeinstallation = $idStation".executeUpdate() +
      TankSecurities.map { tankSecurity =>
        SQL"""INSERT INTO inst_reservoir_securite (codeinstallation, typesecurite, presence, datederniercontrole,
                                                         commentaires, codeetatequipement)
          VALUES (
             $idStation,
             ${tankSecurity.equipment},
             ${tankSecurity.presence},
             ${tankSecurity.lastControleDate.map(_.toDate)},
             ${tankSecurity.comment},
             ${tankSecurity.equipmentStateCode}
      )""".executeUpdate()
      }.sum
  }
}
