/*
 * Declares read access to users' statistic records: by login, by event type, all of them or the
 * last connection. It also gives the CGU date as an optional string and creates records from a
 * StatisticInput. Guice binds it to the Anorm implementation.
 */
package fr.belrabex.daeau.user.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorm.AnormUserStatisticDao
import fr.belrabex.daeau.user.model.UserStatistic
import fr.belrabex.daeau.user.model.input.StatisticInput

@ImplementedBy(classOf[AnormUserStatisticDao])
trait UserStatisticDao {

  def get(login: String): Seq[UserStatistic]

  def getCGUDate(login: String): Option[String]

  def getAll(): Seq[UserStatistic]

  def getListOfStatistics(login: String, eventType: String): Seq[UserStatistic]

  def getLastConnection(login: String): Option[UserStatistic]

  def create(userStatisticInput: StatisticInput): (Int, Int)
}
