/*
 * Reads and writes links between user logins and indicator ids in the utilisateurs_indicateurs
 * table through a Play Database, using Anorm's interpolated SQL so values are bound as parameters.
 * Reads and the multi-id delete run inside transactions, while single inserts and deletes use a
 * plain connection.
 */
package fr.belrabex.daeau.referentials.indicator.anorms

import anorm._
import anorm.SqlParser.scalar
import fr.belrabex.daeau.referentials.indicator.itf.UtilisateursIndicateursDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormUtilisateursIndicateursDao @Inject()(implicit database: Database, logUtil: LogUtil)
  extends UtilisateursIndicateursDao {

  override def getByLogin(login : String): Seq[Int] = {
    database.withTransaction { implicit c =>
      // `scalar[Int] *` accepts zero or more rows, so an unknown login yields an empty Seq.
      SQL"""SELECT indicateur_id from utilisateurs_indicateurs where login = $login""".
        as(scalar[Int] *)
    }
  }

  /**
   * Runs one query and transaction per login, then merges without duplicates: a→[1,2], b→[2,3]
   * gives [1,2,3]. Empty input returns an empty Seq.
   */
  override def getByMultipleLogin(logins : Seq[String]): Seq[Int] = {
    var result = Seq[Int]()
    logins.map { login =>
      val indicateursForLogin = getByLogin(login)
      result = (result union indicateursForLogin).distinct
    }
    result
  }

  override def insert(login : String, indicateurId : Int) : Int = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO utilisateurs_indicateurs(login,
                indicateur_id)
                VALUES ($login,
                    $indicateurId)""".executeUpdate()
    }
  }

  override def deleteByLogin(login : String): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from utilisateurs_indicateurs where login = $login""".executeUpdate()
    }
  }

  def deleteByIndicateurId(indicateurId : Int): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from utilisateurs_indicateurs where indicateur_id = $indicateurId""".executeUpdate()
    }
  }

  def deleteMultipleIndicateurs(indicateursIds : Seq[Int]): Int = {
    // Every delete shares one transaction, and the affected counts are summed: deleting 2 and 0
    // rows returns 2. Empty input returns 0.
    database.withTransaction { implicit c =>
      indicateursIds.map { indicateurId =>
        SQL"""DELETE from utilisateurs_indicateurs where indicateur_id = $indicateurId""".executeUpdate()
      }.sum
    }
  }

}
