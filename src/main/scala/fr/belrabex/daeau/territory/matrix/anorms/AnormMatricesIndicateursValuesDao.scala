/*
 * Stores and reads matrix indicator values in the agri_matrix_values table using Anorm over an
 * injected Play Database. Reads turn rows into MatricesIndicateursValues with its parser. Each
 * single operation borrows its own connection. insertAll runs all its inserts in one transaction.
 * A delete matches a row on all five of mid, iid, zid, cid and mcid.
 */
package fr.belrabex.daeau.territory.matrix.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.matrix.itf.MatricesIndicateursValuesDao
import fr.belrabex.daeau.territory.matrix.model.MatricesIndicateursValues
import play.api.db.Database

class AnormMatricesIndicateursValuesDao @Inject()(implicit database: Database) extends MatricesIndicateursValuesDao {
  override def getByMatriceId(matriceId: Int): Seq[MatricesIndicateursValues] = {
    database.withConnection { implicit c =>
      SQL"""select * from agri_matrix_values where mid=$matriceId""".as(MatricesIndicateursValues.parse.*)
    }
  }

  // Only values that are defined are inserted
  override def insertAll(matricesIndicateursValues: Seq[MatricesIndicateursValues]): Int = {
    // Sums the executeUpdate counts; for three values with one undefined, two inserts run, so the
    // result is usually 2.
    var linesChanged = 0
    database.withTransaction { implicit c =>
      // The mapped result is discarded; the loop exists only to run inserts and update the
      // counter.
      matricesIndicateursValues.map(v =>{
        if(v.value.isDefined) {
          linesChanged += insert(v)
        }
      })

    }
    linesChanged
  }

  /**
   * Uses the caller's connection, so inserts made from insertAll share its transaction;
   * interpolated fields are sent as bound parameters.
   */
  def insert(matricesIndicateursValues: MatricesIndicateursValues)(implicit c: Connection): Int = {
    SQL"""INSERT INTO agri_matrix_values(mid,
                iid,
                zid,
                cid,
                mcid,
                value)
                VALUES (${matricesIndicateursValues.mid},
                    ${matricesIndicateursValues.iid},
                    ${matricesIndicateursValues.zid},
                    ${matricesIndicateursValues.cid},
                    ${matricesIndicateursValues.mcid},
                    ${matricesIndicateursValues.value})""".executeUpdate()
  }

  override def getAll(): Seq[MatricesIndicateursValues] = {
    database.withConnection { implicit c =>
      SQL"""select * from agri_matrix_values""".as(MatricesIndicateursValues.parse.*)
    }
  }

  override def delete(matricesIndicateursValues: MatricesIndicateursValues): Int = {
    database.withConnection { implicit c =>
      SQL"""
                 DELETE from agri_matrix_values where
                 mid = ${matricesIndicateursValues.mid} AND
                 iid = ${matricesIndicateursValues.iid} AND
                 zid = ${matricesIndicateursValues.zid} AND
                 cid = ${matricesIndicateursValues.cid} AND
                 mcid = ${matricesIndicateursValues.mcid}""".executeUpdate()
    }
  }

  /**
   * Removes every value of one matrix and returns how many rows were deleted.
   */
  override def deleteByMatriceId(matriceId: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""
                 DELETE from agri_matrix_values where
                 mid = $matriceId""".executeUpdate()
    }
  }
}
