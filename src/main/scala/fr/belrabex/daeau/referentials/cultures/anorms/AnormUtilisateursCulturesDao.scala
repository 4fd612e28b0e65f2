/*
 * Reads and writes the utilisateurs_cultures table, which links logins to culture ids, using Anorm
 * SQL on the injected Play Database. Each method opens its own connection or transaction, so calls
 * don't depend on each other. Reads return culture ids, and writes return affected row counts.
 */
package fr.belrabex.daeau.referentials.cultures.anorms

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.referentials.cultures.itf.UtilisateursCulturesDao
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormUtilisateursCulturesDao @Inject()(implicit database: Database, logUtil: LogUtil) extends UtilisateursCulturesDao {

  override def getByLogin(login: String): Seq[Int] = {
    database.withTransaction { implicit c =>
      SQL"""SELECT culture_id from utilisateurs_cultures where login = $login""".as(scalar[Int].*)
    }
  }

  /**
   * Runs one query per login and merges the results without duplicates, in first-seen order;
   * logins holding cultures 1,2 and 2,3 give 1,2,3. An empty list returns an empty Seq.
   */
  override def getByMultipleLogin(logins: Seq[String]): Seq[Int] = {
    var result: Seq[Int] = Seq[Int]()
    logins.map(login => {
      val cultureForLogin = getByLogin(login)
      val resultTemp = result
      result = resultTemp.union(cultureForLogin).distinct
    })
    result
  }

  override def insert(login: String, cultureId: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO utilisateurs_cultures(login,
                culture_id)
                VALUES ($login,
                    $cultureId)""".executeUpdate()
    }
  }

  override def deleteByLogin(login: String): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from utilisateurs_cultures where login = $login"""
        .executeUpdate()
    }
  }

  def deleteByCultureId(cultureId: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from utilisateurs_cultures where culture_id = $cultureId"""
        .executeUpdate()
    }
  }

  /**
   * Every delete runs in one transaction, and the result is the sum of their row counts; an empty
   * list returns 0.
   */
  def deleteMultipleCultures(culturesIds: Seq[Int]): Int = {
    database.withTransaction { implicit c =>
      culturesIds.map(cultureId => {
        SQL"""DELETE from utilisateurs_cultures where culture_id = $cultureId"""
          .executeUpdate()
      }).sum
    }
  }

}
