/*
 * Reads and writes rows of the statistiques_utilisateurs table through Anorm on connections
 * borrowed from the Play Database, one connection per call. Each read maps rows with
 * UserStatistic.parser, and values are bound as SQL parameters by the SQL interpolator.
 */
package fr.belrabex.daeau.user.anorm

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.user.itf.UserStatisticDao
import fr.belrabex.daeau.user.model.UserStatistic
import fr.belrabex.daeau.user.model.input.StatisticInput
import fr.belrabex.rabbitmq.api.application.constants.StatisticEventTypeConstants
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormUserStatisticDao @Inject() (database: Database) extends UserStatisticDao {
  override def get(login: String): Seq[UserStatistic] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM statistiques_utilisateurs where login=$login""".as(UserStatistic.parser.*)
  }
  /**
   * Returns the version column of the newest CGU row by datestat, with undated rows sorted after
   * dated ones; None when the login has no CGU event.
   */
  override def getCGUDate(login: String): Option[String] = database.withConnection { implicit c =>
    SQL"""SELECT version FROM statistiques_utilisateurs where login=$login AND evenement='CGU' order by datestat desc nulls last limit 1""".as(scalar[String].singleOpt)
  }
  override def getAll(): Seq[UserStatistic] = database withConnection { implicit c =>
    SQL"SELECT * FROM statistiques_utilisateurs".as(UserStatistic.parser.*)
  }

  /**
   * The new id is one more than the current highest, so with max id 41 the row gets 42. The
   * returned pair is that id and the row count from executeUpdate, here 1.
   */
  override def create(statisticInput: StatisticInput): (Int, Int) = database withConnection { implicit c =>
    val id = SQL"SELECT max(id)+1 as id FROM statistiques_utilisateurs".as(scalar[Int] singleOpt).getOrElse(1)
    val dateNow = new DateTime().toDate
    val result: Int =
      SQL"""INSERT INTO statistiques_utilisateurs (id,login,datestat, evenement, module, version) VALUES (
               $id,
               ${statisticInput.login},
               $dateNow,
               ${statisticInput.eventType},
               ${statisticInput.module},
               ${statisticInput.value})""".executeUpdate()
    (id, result)
  }

  override def getListOfStatistics(login: String, eventType: String): Seq[UserStatistic] = database.withConnection { implicit c =>
    SQL"""SELECT * from statistiques_utilisateurs where login=$login and evenement=$eventType""".as(UserStatistic.parser.*)
  }

  /**
   * "Last" means the LOGIN row with the highest id, not the latest datestat.
   */
  override def getLastConnection(login: String): Option[UserStatistic] = database.withConnection { implicit c: Connection =>
    SQL"""SELECT * from statistiques_utilisateurs where login=$login and evenement=${StatisticEventTypeConstants.LOGIN} order by id desc limit 1""".as(UserStatistic.parser.singleOpt)
  }
}
