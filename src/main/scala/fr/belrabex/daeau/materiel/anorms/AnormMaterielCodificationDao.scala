/*
 * Reads and writes the codification rows of one materiel in the mat_codifications table,
 * identified by the pair typesite and id. Each public operation opens a connection from the
 * injected Play database and delegates to a matching WC method that takes an implicit Connection,
 * so callers that already hold a connection can combine several calls on it. Updates delete the
 * materiel's rows and then reinsert the given list, and every insert draws a new codecompteur from
 * the table-wide maximum.
 */
package fr.belrabex.daeau.materiel.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.materiel.domain.model.MaterielCodification
import fr.belrabex.daeau.materiel.itf.MaterielCodificationDao
import play.api.db.Database

class AnormMaterielCodificationDao @Inject() (implicit database: Database) extends MaterielCodificationDao {

  /**
   * Delegates to getAllWC on a new connection that is released when the block ends.
   */
  override def getAll: Seq[MaterielCodification] = database.withConnection { implicit c =>
    getAllWC()
  }
  override def getAllWC()(implicit c: Connection): Seq[MaterielCodification] =
    SQL"select * from mat_codifications".as(MaterielCodification.parser.*)

  override def getByMaterielId(materielType: Int, materielId: Int): Seq[MaterielCodification] = database.withConnection { implicit c =>
    getByMaterielIdWC(materielType, materielId)
  }
  override def getByMaterielIdWC(materielType: Int, materielId: Int)(implicit c: Connection): Seq[MaterielCodification] =
    // Both typesite and id must match, so the same id under another type returns nothing.
    SQL"select * from mat_codifications WHERE typesite = $materielType and id = $materielId".as(MaterielCodification.parser.*)

  override def createByMateriel(materielType: Int, materielId: Int, materielCodifications: Seq[MaterielCodification]): Int =
    database.withConnection { implicit c =>
      createByMaterielWC(materielType, materielId, materielCodifications)
    }
  override def createByMaterielWC(
    materielType: Int,
    materielId: Int,
    materielCodifications: Seq[MaterielCodification])(implicit c: Connection): Int =

    // Each insert reports its own row count, so the sum is the number of rows added; an empty
    // sequence inserts nothing and returns 0.
    materielCodifications.map(codification => {
      insertCodificationWC(materielType, materielId, codification)
    }).sum

  override def updateByMateriel(materielType: Int, materielId: Int, materielCodifications: Seq[MaterielCodification]): Int =
    // Unlike create and delete, this runs in a transaction, so the delete and all inserts commit
    // or roll back together.
    database.withTransaction { implicit c =>
      updateByMaterielWC(materielType, materielId, materielCodifications)
    }
  /**
   * The result counts only inserted rows; the number of deleted rows is discarded.
   */
  override def updateByMaterielWC(
    materielType: Int,
    materielId: Int,
    materielCodifications: Seq[MaterielCodification])(implicit c: Connection): Int = {

    // Replaces every codification of the materiel
    deleteByMaterielWC(materielType, materielId)

    materielCodifications.map(codification => {
      insertCodificationWC(materielType, materielId, codification)
    }).sum
  }

  private def insertCodificationWC(
      materielType: Int,
      materielId: Int,
      codification: MaterielCodification
  )(implicit c: Connection): Int = {
    // Next id is the current maximum plus one
    val newId: Long = SQL"select coalesce(max(codecompteur),0) as maxId from mat_codifications"
      .as(SqlParser.long("maxId").single) + 1

    // The maximum is taken over the whole table, not only this materiel: an empty table gives 0,
    // so the first codecompteur is 1, and with a maximum of 7 the new row gets 8. An absent start
    // or end date is stored as null.
    SQL"""INSERT INTO mat_codifications (typesite, id, datedebut, datefin, referenceinterne, typecodification, codecompteur)
              VALUES (
                 $materielType,
                 $materielId,
                 ${codification.startDate.map(_.toDate)},
                 ${codification.endDate.map(_.toDate)},
                 ${codification.internalRef},
                 ${codification.codificationType},
                 $newId
          )""".executeUpdate()
  }

  override def deleteByMateriel(materielType: Int, materielId: Int): Int = database.withConnection { implicit c =>
    deleteByMaterielWC(materielType, materielId)
  }
  override def deleteByMaterielWC(materielType: Int, materielId: Int)(implicit c: Connection): Int =
    // Returns the number of rows removed, which is 0 when the materiel has no codifications.
    SQL"DELETE FROM mat_codifications WHERE typesite = $materielType and id = $materielId".executeUpdate()

}
