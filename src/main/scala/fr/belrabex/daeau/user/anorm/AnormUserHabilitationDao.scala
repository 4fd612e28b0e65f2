/*
 * Stores and reads a user's habilitation rows in the utilisateurs_habilitations table through
 * Anorm over a Play Database. Most methods open their own connection, while updateHabilitations
 * deletes and re-inserts a login's rows inside one transaction. The network and contributor
 * lookups turn a station type into a name fragment and a start position, then read the number at
 * the tail of each matching habilitation string. The WC variants use the caller's implicit
 * connection, so they can run inside an outer connection or transaction.
 */
package fr.belrabex.daeau.user.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.user.itf.UserHabilitationDao
import fr.belrabex.daeau.user.model.UserHabilitation
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.StationTypeUtil
import play.api.db.Database

class AnormUserHabilitationDao @Inject() (database: Database, logUtil: LogUtil) extends UserHabilitationDao {
  /**
   * Returns an empty Seq when the login has no rows.
   */
  override def getAll(login: String): Seq[UserHabilitation] = database.withConnection{ implicit c =>
    SQL"SELECT * FROM utilisateurs_habilitations where login=$login".as(UserHabilitation.parser.*)
  }
  override def delete(userHabilitation: UserHabilitation): Int = database.withConnection{ implicit c =>
    SQL"DELETE FROM utilisateurs_habilitations where login=${userHabilitation.login} and habilitation=${userHabilitation.habilitation}".executeUpdate()
  }
  override def delete(login: String):Int = database.withConnection{ implicit c =>
    SQL"DELETE FROM utilisateurs_habilitations where login=$login".executeUpdate()
  }

  override def create(userHabilitation: UserHabilitation): Int = database.withConnection{ implicit c =>
    SQL"""INSERT INTO utilisateurs_habilitations (login,habilitation) values (
              ${userHabilitation.login},
              ${userHabilitation.habilitation})""".executeUpdate()
  }

  /**
   * Returns 0 whatever number of rows were deleted or inserted.
   */
  override def updateHabilitations(login:String, userHabilitation: Seq[UserHabilitation]): Int = {
    // An empty list only deletes, so all existing habilitations are removed.
    if (userHabilitation.nonEmpty) {
      // Delete and insert share one transaction, so if the insert throws, the delete is rolled
      // back.
      database.withTransaction { implicit c =>
        SQL"DELETE FROM utilisateurs_habilitations where login=$login".executeUpdate()
        // one placeholder pair per row, bound below
        val insertCommand = userHabilitation.indices.map(i => s"({login$i},{habilitation$i})").mkString(",")
        // Names must match the placeholders above. For two rows this binds login0, habilitation0,
        // login1 and habilitation1. Each row binds its own login, not the login argument.
        val insertParams = userHabilitation.zipWithIndex.flatMap { case (uh, i) =>
          Seq[NamedParameter](s"login$i" -> uh.login, s"habilitation$i" -> uh.habilitation)
        }
        SQL("INSERT INTO utilisateurs_habilitations (login,habilitation) VALUES " + insertCommand).on(insertParams: _*).executeUpdate()
      }
    } else {
      // Runs as its own statement, outside any transaction.
      delete(login)
    }
    0
  }

  override def insert(userHabilitation: Seq[UserHabilitation]): Int = {
    // With an empty Seq, no SQL is sent. The result is 0 in both cases.
    if (userHabilitation.nonEmpty) {
      database.withConnection { implicit c =>
        // one placeholder pair per row, bound below
        val insertCommand = userHabilitation.indices.map(i => s"({login$i},{habilitation$i})").mkString(",")
        val insertParams = userHabilitation.zipWithIndex.flatMap { case (uh, i) =>
          Seq[NamedParameter](s"login$i" -> uh.login, s"habilitation$i" -> uh.habilitation)
        }
        SQL("INSERT INTO utilisateurs_habilitations (login,habilitation) values " + insertCommand).on(insertParams: _*).executeUpdate()
      }
    }
    0
  }

  /**
   * Gives the habilitation name fragment and the 1-based SUBSTRING start where its numeric code
   * begins. For PIEZO that is ("PIEZO", "15"). Any other station type throws, so both lookups
   * below fail for it.
   */
  private def getSpecific(stationType : String) = {
    StationTypeUtil.StationType(stationType) match {
      case StationTypeUtil.HYDROMETRY => ("HYDRO", "15")
      case StationTypeUtil.PIEZOMETRY => ("PIEZO", "15")
      case StationTypeUtil.QUALITY => ("QUALITO", "17")
      case StationTypeUtil.PLUVIOMETRY => ("PLUVIO", "16")
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  /**
   * Opens a connection and delegates to the WC variant.
   */
  override def getNetworksHabilitations(login: String, stationType: String) : Seq[Int] = database.withConnection{ implicit c =>
    getNetworksHabilitationsWC(login, stationType)
  }

  override def getNetworksHabilitationsWC(login: String, stationType : String)(implicit c : Connection) : Seq[Int] = {
    val (specificType, substringIndex) = getSpecific(stationType)
    // The tail from substringIndex is cast to NUMERIC and then to INT, so a tail like "42" gives
    // 42. In LIKE, each underscore in the pattern matches any single character.
    val request = s"SELECT CAST(CAST(SUBSTRING(habilitation, $substringIndex, 100) AS NUMERIC(19,4)) AS INT) AS code FROM utilisateurs_habilitations where login = {login} AND habilitation like '%${specificType}_NETWORK_%'"
    SQL(request).on("login" -> login).as(scalar[Int].*)
  }

  override def getContributorsHabilitations(login: String, stationType: String) : Seq[Int] =
    database.withConnection { implicit c =>
      getContributorsHabilitationsWC(login, stationType)
    }

  override def getContributorsHabilitationsWC(login: String, stationType : String)(implicit c : Connection) : Seq[Int] = {
    val (specificType, substringIndex) = getSpecific(stationType)
    // Gives None when no user row matches the login; singleOpt throws if several rows match. The
    // Double is truncated to Int and appended last, even if it is already in the list.
    val contributorUser = SQL"select codeintervenant from utilisateurs where login = $login".as(scalar[Double].singleOpt)
    val request = s"SELECT CAST(CAST(SUBSTRING(habilitation, $substringIndex, 100) AS NUMERIC(19,4)) AS INT) AS code FROM utilisateurs_habilitations where login = {login} AND habilitation like '%${specificType}_CONTRIB_%'"
    val listContributors = SQL(request).on("login" -> login).as(scalar[Int].*)
    contributorUser match {
      case Some(c) => listContributors :+ c.toInt
      case _ => listContributors
    }
  }
}
