/*
 * Keeps an installation's drilling sections (order, diameter, depth, comment) in forages_foration,
 * using the same replace-all pattern as borehole comments. get reads every row for the
 * installation code. updateAllWC deletes those rows and then inserts each given drilling, inside
 * the transaction opened by updateAll or by the caller.
 */
package fr.belrabex.daeau.installation.anorms.borehole

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.itf.borehole.DrillingDao
import fr.belrabex.daeau.installation.model.borehole.Drilling
import fr.belrabex.utils.AnormStationUtilDao
import javax.inject.Inject
import play.api.db.Database

class AnormDrillingDao @Inject() (database: Database) extends DrillingDao {
  override def get(installationId: Int): Seq[Drilling] =
    database.withConnection (implicit c =>
      SQL"select * FROM forages_foration WHERE codeinstallation = $installationId"
        .as(Drilling.parser.*)
    )
  override def updateAll(installationId: Int, drillings: Seq[Drilling]): Int =
    database.withTransaction (implicit c => updateAllWC(installationId, drillings))
  override def updateAllWC(installationId: Int, drillings: Seq[Drilling])(implicit c: Connection): Int = {
    deleteAllWC(installationId: Int)
    drillings.map(drilling => insert(drilling)).sum
  }
  override def deleteAll(installationId: Int, user: String): Int =
    // The delete and the installation update date share one transaction, so an exception in either
    // rolls both back. The returned Int is the result of setInstallationUpdateDate, not the delete
    // count. updateAll does not set the update date.
    database.withTransaction (implicit c => {
      deleteAllWC(installationId)
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    })
  /**
   * The row's installation code comes from drilling.idStation, not from the installationId given
   * to updateAllWC.
   */
  private def insert(drilling : Drilling)(implicit c: Connection): Int = {
    SQL"""INSERT INTO forages_foration (codeinstallation, numeroordre, diametre, profondeur, commentaireanalyse)
        VALUES (
           ${drilling.idStation},
           ${drilling.order},
           ${drilling.diameter},
           ${drilling.depth},
           ${drilling.comment}
        )""".executeUpdate()
  }
  override def deleteAllWC(installationId: Int)(implicit c: Connection): Int =
    SQL"DELETE FROM forages_foration WHERE codeinstallation = $installationId".executeUpdate()
}
