/*
 * Stores export jobs as rows of table export_tmp through Anorm: it reads every row, the rows for
 * one station type and login, or the waiting rows (statut 1); creates a row; updates progress or
 * status; and deletes a row. Each method takes its own connection from the injected Database, and
 * only create runs in a transaction, so its table lock and max+1 id hold until the insert commits.
 * New rows start at statut 1, so getWaitingExports returns them until update sets another status.
 */
package fr.belrabex.daeau.export.exportTmp

import javax.inject.Inject

import org.joda.time.DateTime
import play.api.db.Database
import anorm._
import anorm.SqlParser.scalar

class AnormExportTmpDao @Inject()(implicit database: Database) extends ExportTmpDao {

  override def getAll(): Seq[ExportTmp] = database.withConnection { implicit connection =>
    SQL"SELECT * from export_tmp".as(ExportTmp.parser.*)
  }

  /**
   * create stores stationType in upper case, so the argument is upper-cased to match, while login
   * must match exactly.
   */
  override def get(stationType: String, user: String): Seq[ExportTmp] = database.withConnection { implicit connection =>
    SQL"""SELECT * from export_tmp WHERE stationType=${stationType.toUpperCase} AND login=$user"""
      .as(ExportTmp.parser.*)
  }

  override def getWaitingExports(): Seq[ExportTmp] = database.withConnection { implicit connection =>
    SQL"""SELECT * from export_tmp WHERE statut = 1""".as(ExportTmp.parser.*)
  }

  /**
   * Returns the number of rows changed, so 0 means no export has this idExport; datemaj is stamped
   * with the current time.
   */
  override def setProgress(idExport: Int, progress: Double): Int = database.withConnection { implicit connection =>
    SQL"""UPDATE export_tmp SET
              datemaj = ${new DateTime().toDate},
              progression = $progress
            WHERE idExport = $idExport
           """.executeUpdate()
  }

  override def create(tmp: ExportTmp): Int =
    database.withTransaction { implicit connection =>

      // serialise id allocation until this transaction commits
      SQL"LOCK TABLE export_tmp IN EXCLUSIVE MODE".execute()

      // next id: highest existing idExport + 1, or 1 when the table is empty
      val id = SQL"SELECT coalesce(max(idExport)+1, 1) FROM export_tmp LIMIT 1"
        .as(scalar[Int].singleOpt).getOrElse(1)

      // statut 1 and progression 0 mark a new waiting export; stationType is optional and
      // upper-cased only when present.
      SQL"""INSERT INTO export_tmp (idExport, typeExport, fileType, login, datecreation, statut, progression, params, stationType, notifyNotif, notifyEmail) VALUES (
              $id,
              ${tmp.exportType},
              ${tmp.fileType},
              ${tmp.login},
              ${new DateTime().toDate},
              1,
              0,
              ${tmp.params},
              ${tmp.stationType map { _.toUpperCase }},
              ${tmp.notifyNotif},
              ${tmp.notifyEmail}
           )""".executeUpdate()

      // Returns the allocated id rather than the insert's row count.
      id
    }

  /**
   * Overwrites only the job, status, file path and progress columns of the row whose idExport is
   * tmp.id.
   */
  override def update(tmp: ExportTmp): Int = database.withConnection { implicit connection =>
    SQL"""UPDATE export_tmp SET
              jobExecutionId = ${tmp.jobExecutionId},
              datemaj = ${new DateTime().toDate},
              statut = ${tmp.status},
              cheminFichier = ${tmp.filePath},
              progression = ${tmp.progress}
            WHERE idExport = ${tmp.id}
           """.executeUpdate()
  }

  override def delete(idExport: Int): Int = database.withConnection { implicit connection =>
    SQL"DELETE FROM export_tmp WHERE idExport = $idExport".executeUpdate()
  }

}
