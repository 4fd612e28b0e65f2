/*
 * Stores the ordered depth comments of a borehole installation in forages_commentaires, keyed by
 * installation code. Writes replace the whole set. updateAll opens a transaction and runs
 * updateAllWC, which deletes every row for the installation before inserting each given comment.
 * The WC variants use the caller's implicit Connection so they can join a transaction opened
 * elsewhere.
 */
package fr.belrabex.daeau.installation.anorms.borehole

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.itf.borehole.BoreholeCommentDao
import fr.belrabex.daeau.installation.model.borehole.BoreholeComment
import fr.belrabex.utils.AnormStationUtilDao
import javax.inject.Inject
import play.api.db.Database

class AnormBoreholeCommentDao @Inject() (database: Database) extends BoreholeCommentDao {
  override def get(installationId: Int): Seq[BoreholeComment] =
    database.withConnection (implicit c =>
      SQL"select * FROM forages_commentaires WHERE codeinstallation = $installationId"
        .as(BoreholeComment.parser.*)
    )
  override def updateAll(installationId: Int, boreholeComments: Seq[BoreholeComment]): Int =
    database.withTransaction (implicit c => updateAllWC(installationId, boreholeComments))
  /**
   * Returns only the number of inserted rows, not the delete count. For three comments the result
   * is 3. An empty list clears the installation and returns 0.
   */
  override def updateAllWC(installationId: Int, boreholeComments: Seq[BoreholeComment])(implicit c: Connection): Int = {
    deleteAllWC(installationId: Int)
    boreholeComments.map(borehole => insert(borehole)).sum
  }
  override def deleteAll(installationId: Int, user: String): Int =
    database.withTransaction (implicit c => {
      deleteAllWC(installationId)
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    })
  /**
   * Each row takes its installation code from the comment's own idStation, not from the
   * installationId passed to updateAllWC.
   */
  private def insert(boreholeComment : BoreholeComment)(implicit c: Connection): Int = {
    SQL"""INSERT INTO forages_commentaires (codeinstallation, numeroordre, profondeur, commentaireanalyse)
        VALUES (
           ${boreholeComment.idStation},
           ${boreholeComment.order},
           ${boreholeComment.depth},
           ${boreholeComment.comment}
        )""".executeUpdate()
  }
  override def deleteAllWC(installationId: Int)(implicit c: Connection): Int =
    SQL"DELETE FROM forages_commentaires WHERE codeinstallation = $installationId".executeUpdate()
}
