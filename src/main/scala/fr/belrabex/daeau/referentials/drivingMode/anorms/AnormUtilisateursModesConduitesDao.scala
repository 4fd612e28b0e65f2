/*
 * Reads and writes the links between logins and driving-mode ids in utilisateurs_modes_conduites,
 * using Anorm interpolated SQL in which each value becomes a bound parameter. Each method opens
 * its own connection or transaction from the injected Database, so methods share only the table.
 */
package fr.belrabex.daeau.referentials.drivingMode.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.referentials.drivingMode.itf.UtilisateursModesConduitesDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormUtilisateursModesConduitesDao @Inject()(implicit database: Database, logUtil: LogUtil) extends UtilisateursModesConduitesDao {

  override def getByLogin(login : String) : Seq[Int] = {
    database.withTransaction { implicit c =>
      SQL"SELECT modeconduite_id from utilisateurs_modes_conduites where login = $login"
          .as(SqlParser.scalar[Int].*)
    }
  }

  /**
   * Runs one query per login, then merges the results with union and distinct, keeping first-seen
   * order. For example, A giving 1,2 and B giving 2,3 yields 1,2,3, and no logins yields an empty
   * Seq.
   */
  override def getByMultipleLogin(logins : Seq[String]) : Seq[Int] = {
    var result : Seq[Int] = Seq()
    logins.map(login => {
      val modesConduitesForLogin = getByLogin(login)
      result = (result union modesConduitesForLogin).distinct
    })
    result
  }

  override def insert(login: String, modeConduiteId : Int): Int = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO utilisateurs_modes_conduites(login,
                modeconduite_id)
                VALUES ($login,
                    $modeConduiteId)""".executeUpdate()
    }
  }

  override def deleteByLogin(login : String) : Int = {
    database.withConnection { implicit c =>
      SQL"DELETE from utilisateurs_modes_conduites where login = $login".executeUpdate()
    }
  }

  def deleteByModeConduiteId(modeConduiteId : Int) : Int = {
    database.withConnection { implicit c =>
      SQL"DELETE from utilisateurs_modes_conduites where modeconduite_id = $modeConduiteId".executeUpdate()
    }
  }

  def deleteMultipleModesConduites(modeConduitesIds : Seq[Int]) : Int = {
    database.withTransaction { implicit c =>
      // A single transaction covers every delete, so an exception rolls them all back. It returns
      // the summed deleted-row counts, and an empty Seq gives 0.
      modeConduitesIds.map(modeConduiteId =>
        SQL"DELETE from utilisateurs_modes_conduites where modeconduite_id = $modeConduiteId".executeUpdate()).sum
    }
  }
}
