/*
 * Stores and reads matrix rows in the agri_matrices table through Anorm on the injected Play
 * database. Matrices can be read by id, by territory or all at once, inserted under an id computed
 * from the table's highest mid, and updated. Deletes also remove the matrix's indicator rows,
 * indicator value rows and scenarios through the injected DAOs. Each method opens its own
 * connection, or a transaction for insert.
 */
package fr.belrabex.daeau.territory.matrix.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.double
import anorm._
import fr.belrabex.daeau.territory.matrix.itf.MatricesDao
import fr.belrabex.daeau.territory.matrix.model.{Matrices, MatricesOutput, MatricesOutputMin}
import fr.belrabex.daeau.territory.scenario.itf.ScenariosDao
import org.joda.time.DateTime
import play.api.db.Database

class AnormMatricesDao @Inject() (implicit database: Database,
                                  scenariosDao: ScenariosDao,
                                  matricesIndicateursDao: AnormMatricesIndicateursDao,
                                  matricesIndicateursValuesDao: AnormMatricesIndicateursValuesDao) extends MatricesDao {

  override def get(id: Int): Option[MatricesOutput] = {
    database.withConnection { implicit c: Connection =>
      // singleOpt gives None when no row has this mid; limit 1 keeps the parser from failing on
      // duplicate mids.
      SQL"select * from agri_matrices where mid=$id limit 1".as(MatricesOutput.parser.singleOpt)
    }
  }

  override def getByTerritoryId(id: Int): Seq[MatricesOutput] = {
    database.withConnection { implicit c: Connection =>
      SQL"select * from agri_matrices where tid=$id".as(MatricesOutput.parser.*)
    }
  }

  override def insert(matrice: Matrices): Int = {
    // A transaction is needed so the lock, the max read and the insert commit together and the
    // lock is released at commit.
    database.withTransaction { implicit c: Connection =>
      // The table stays locked against other writers until commit, so the id read below stays free
      SQL"LOCK TABLE agri_matrices IN EXCLUSIVE MODE".execute()
      // The new id is the highest existing mid plus one
      val idFound = SQL"select coalesce(max(mid),0) from agri_matrices".as(double("coalesce").single) + 1
      // Id example: with mids 3 and 7 present the new row gets 8; on an empty table coalesce
      // yields 0, so the id is 1.
      SQL"""INSERT INTO agri_matrices(tid,
                  mid,
                  nom,
                  descriptif,
                  favoris,
                  datecreation,
                  usermaj,
                  datemaj)
                  VALUES (${matrice.tid},
                      $idFound,
                      ${matrice.name},
                      ${matrice.descriptif},
                      ${matrice.favoris},
                      ${new DateTime().toDate},
                      ${matrice.usermaj},
                      ${new DateTime().toDate})""".executeUpdate()
      // The id was computed as a double from the max query, so it is converted back to Int for the
      // caller.
      idFound.toInt
    }
  }

  override def getAll(): Seq[MatricesOutputMin] = {
    database.withConnection { implicit c: Connection =>
      SQL"select tid, mid, nom from agri_matrices".as(MatricesOutputMin.parser.*)
    }
  }

  /**
   * Returns the number of rows changed, 0 when mid matches nothing; tid and datecreation are left
   * as they were.
   */
  override def update(matrice: Matrices): Int = {
    database.withConnection { implicit c: Connection =>
      SQL"""
                   update agri_matrices set
                   nom = ${matrice.name},
                   descriptif = ${matrice.descriptif},
                   favoris = ${matrice.favoris},
                   usermaj = ${matrice.usermaj},
                   datemaj = ${new DateTime().toDate}
                   where mid = ${matrice.mid}""".executeUpdate()
    }
  }

  override def delete(id: Int): Int = {
    database.withConnection { implicit c: Connection =>
    val deleted = SQL"""
                   DELETE from agri_matrices where
                   mid = $id""".executeUpdate()
    // The matrix row goes first, then its indicators, indicator values and scenarios; only the
    // matrix row count is returned.
    matricesIndicateursDao.deleteById(id)
    matricesIndicateursValuesDao.deleteByMatriceId(id)
    scenariosDao.deleteByMatriceId(id, scenariosDao.getByMatriceId(id))
    deleted
    }
  }

  override def deleteByTerritoryId(id: Int): Int = {
    database.withConnection { implicit c: Connection =>
      // Matrices are listed before the final delete so each one's dependent rows can be removed by
      // its mid; the map result is discarded.
      val matricesTerritory = getByTerritoryId(id)
      matricesTerritory.map{ m =>
        matricesIndicateursDao.deleteById(m.mid)
        matricesIndicateursValuesDao.deleteByMatriceId(m.mid)
        scenariosDao.deleteByMatriceId(m.mid, scenariosDao.getByMatriceId(m.mid))
      }

      // The returned count covers only the territory's agri_matrices rows, not the dependent rows
      // removed above.
      SQL"""
                   DELETE from agri_matrices where
                   tid = $id""".executeUpdate()
    }
  }
}
