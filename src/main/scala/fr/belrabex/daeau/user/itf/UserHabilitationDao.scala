/*
 * Declares access to a login's habilitations: listing, deletion of one or all, creation, bulk
 * insert and replacement. It also gives the network and contributor IDs a login holds for a
 * station type. Guice binds it to the Anorm implementation by default.
 */
package fr.belrabex.daeau.user.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorm.AnormUserHabilitationDao
import fr.belrabex.daeau.user.model.UserHabilitation

@ImplementedBy(classOf[AnormUserHabilitationDao])
trait UserHabilitationDao {

  def getAll(login: String): Seq[UserHabilitation]

  def delete(userHabilitation: UserHabilitation): Int

  /**
   * Overload of delete keyed by login alone rather than by a whole UserHabilitation.
   */
  def delete(login: String): Int

  def updateHabilitations(login: String, userHabilitation: Seq[UserHabilitation]): Int

  def create(userHabilitation: UserHabilitation): Int

  def insert(userHabilitation: Seq[UserHabilitation]): Int

  def getNetworksHabilitations(login: String, stationType: String): Seq[Int]

  /**
   * Same query as getNetworksHabilitations, with the JDBC connection taken implicitly from the
   * caller.
   */
  def getNetworksHabilitationsWC(login: String, stationType: String)(implicit c: Connection): Seq[Int]

  def getContributorsHabilitations(login: String, stationType: String): Seq[Int]

  /**
   * Same query as getContributorsHabilitations, with the connection supplied implicitly by the
   * caller.
   */
  def getContributorsHabilitationsWC(login: String, stationType: String)(implicit c: Connection): Seq[Int]
}
