package fr.belrabex.daeau.materiel.anorms.central

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model.central.CentralRange
import fr.belrabex.daeau.materiel.itf.central.CentralRangeDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormCentralRangeDao @Inject()(implicit logUtil: LogUtil, database: Database) extends CentralRangeDao {

  /**
    * Get central ranges
    *
    * @param idCentral central id
    * @return sequence of central ranges
    */
  override def getCentralRange(idCentral : Int) : Seq[CentralRange] =
    database.withConnection( implicit c =>
      SQL"""SELECT * FROM mat_centrales_plages where idcentrale=$idCentral""".as(CentralRange.parser.*)
    )

  /**
    * Delete all central range of one central
    *
    * @param idCentrale central id to delete
    * @return number of deleted rows
    */
  override def delete(idCentrale : Int) : Int =
    // Returns 0 when the central has no ranges.
    database.withConnection( implicit c =>
      SQL"DELETE FROM mat_centrales_plages WHERE idcentrale = $idCentrale".executeUpdate()
    )

  /**
    * Add central ranges
    *
    * @param centralRange ranges for central
    * @return number of added rows
    */

  override def create(centralRange: Seq[CentralRange]) : Int =
    database.withConnection( implicit c =>
      createWC(centralRange)
    )

  /**
   * Uses the caller's connection, so the inserts join whatever transaction the caller has open; an
   * empty sequence runs no query and returns 0.
   */
  def createWC(centralRanges: Seq[CentralRange])(implicit c:Connection) : Int = {
    // One INSERT per range; if one fails, earlier rows stay inserted unless the caller's
    // connection rolls back.
    centralRanges.map(cr => {
      SQL"""INSERT INTO  mat_centrales_plages (idcentrale, jour, plage,commentaire,modetransmission,frequencepush)
     VALUES ( ${cr.centralId} ,
     ${cr.day},
     ${cr.range},
     ${cr.comment},
     ${cr.modetransmission},
     ${cr.frequencepush}
     )""".executeUpdate()
    }).sum
  }
}
