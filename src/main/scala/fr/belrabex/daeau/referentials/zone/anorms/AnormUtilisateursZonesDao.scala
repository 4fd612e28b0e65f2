/*
 * Stores and queries the link between user logins and zone ids in the utilisateurs_zones table,
 * using Anorm on the injected Play Database. Reads run in a transaction, and single inserts and
 * deletes run on a plain connection. The multi-zone delete runs all its statements in one
 * transaction, so they commit or roll back together.
 */
package fr.belrabex.daeau.referentials.zone.anorms

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.referentials.zone.itf.UtilisateursZonesDao
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.db.Database

/**
  * Anorm implementation of UtilisateursZones Dao
  *
  * @param database the datasource
  */
class AnormUtilisateursZonesDao @Inject() (implicit database: Database, logUtil: LogUtil) extends UtilisateursZonesDao {

  override def getByLogin(login: String): Seq[Int] = {
    database.withTransaction { implicit c =>
      // Interpolated values are sent as bound parameters; an unknown login yields an empty Seq.
      SQL"SELECT zone_id from utilisateurs_zones where login = $login".as(scalar[Int].*)
    }
  }

  override def getByMultipleLogin(logins: Seq[String]): Seq[Int] = {
    var zones = Seq[Int]()
    for (login <- logins) {
      val zonesForLogin = getByLogin(login)
      // Calls getByLogin once per login, each in its own transaction; for example, zones 1,2 and
      // 2,3 give 1,2,3, and no logins give an empty Seq.
      zones = zones.union(zonesForLogin).distinct
    }
    zones
  }

  override def insert(login: String, zoneId: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO utilisateurs_zones(login,
                zone_id)
                VALUES ($login,
                    $zoneId)""".executeUpdate()
    }
  }

  override def deleteByLogin(login: String): Int = {
    database.withConnection { implicit c =>
      SQL"DELETE from utilisateurs_zones where login = $login".executeUpdate()
    }
  }

  def deleteByZoneId(zoneId: Int): Int = {
    database.withConnection { implicit c =>
      SQL"DELETE from utilisateurs_zones where zone_id = $zoneId".executeUpdate()
    }
  }

  def deleteMultipleZones(zonesIds: Seq[Int]): Int = {
    database.withTransaction { implicit c =>
      {
        // Sums the rows deleted per id; an empty list runs no statement and returns 0.
        zonesIds.map { zoneId => SQL"DELETE from utilisateurs_zones where zone_id = $zoneId".executeUpdate()
        }.sum
      }
    }
  }
}
