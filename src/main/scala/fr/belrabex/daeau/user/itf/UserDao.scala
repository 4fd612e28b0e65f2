/*
 * Declares user account access: lookup by login, creation, update, password change, listings and
 * deletion. Guice binds the trait to the Anorm implementation by default.
 */
package fr.belrabex.daeau.user.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorm.AnormUserDao
import fr.belrabex.daeau.user.model.User
import fr.belrabex.daeau.user.model.input.PasswordInput

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {

  def get(login: String): Option[User]

  /**
   * Same lookup as get, but the JDBC connection comes implicitly from the caller's scope.
   */
  def getWC(login: String)(implicit c: Connection): Option[User]

  def create(user: User): Unit

  def update(user: User): Unit

  def updatePassword(passwordInput: PasswordInput): Unit

  def getAll(): Seq[User]

  def getAllApplicative(): Seq[User]

  def delete(login: String): Int
}
