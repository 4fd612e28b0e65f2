/*
 * Reads and writes rows of the mat_pompes table with Anorm, mapping rows through Pump.parser. Each
 * plain method borrows a connection from the injected Database and delegates to its WC twin, which
 * takes an implicit Connection so a caller can run several calls on one connection it already
 * holds.
 */
package fr.belrabex.daeau.materiel.anorms.pump

import java.sql.Connection

import anorm._
import com.google.inject.Inject
import fr.belrabex.daeau.materiel.domain.Input.PumpInput
import fr.belrabex.daeau.materiel.domain.model.pump.Pump
import fr.belrabex.daeau.materiel.itf.pump.PumpDao
import play.api.db.Database

class AnormPumpDao @Inject()(implicit database: Database) extends PumpDao{
  override def getAll(): Seq[Pump] = database.withConnection(implicit c => getAllWC())
  override def getAllWC()(implicit c: Connection): Seq[Pump] = {
    SQL"Select * from mat_pompes".as(Pump.parser.*)
  }

  override def get(id: Int): Option[Pump] = database.withConnection(implicit c => getWC(id))
  override def getWC(id: Int)(implicit c: Connection): Option[Pump] = {
    // singleOpt yields None when no row matches and fails if more than one row does.
    SQL"select * from mat_pompes where id = $id".as(Pump.parser.singleOpt)
  }

  override def create(id: Int, pump: PumpInput): Int = database.withConnection(implicit c => createWC(id, pump))
  /**
   * The caller supplies the id; the result is the number of inserted rows.
   */
  override def createWC(id: Int, pump: PumpInput)(implicit c: Connection): Int = {
    SQL"""INSERT INTO mat_pompes(
            id,
            typepompe,
            debitmaxi,
            debitfonctionnement
        ) VALUES (
            $id,
            ${pump.pumpType},
            ${pump.maxFlow},
            ${pump.operatingFlow}
        )""".executeUpdate()
  }

  override def update(pump: Pump): Int = database.withConnection(implicit c => updateWC(pump))
  /**
   * Returns the number of updated rows, so 0 means no row has pump.id; the id itself is never
   * changed.
   */
  override def updateWC(pump: Pump)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_pompes SET
           typepompe = ${pump.pumpType},
           debitmaxi = ${pump.maxFlow},
           debitfonctionnement = ${pump.operatingFlow}
        WHERE id=${pump.id}""".executeUpdate()
  }

  override def delete(id: Int): Int = database.withConnection(implicit c => deleteWC(id))
  override def deleteWC(id: Int)(implicit c: Connection): Int = {
    // Returns the number of deleted rows, 0 for an unknown id.
    SQL"delete from mat_pompes where id=$id".executeUpdate()
  }

}
