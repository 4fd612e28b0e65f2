/*
 * Declares storage for users' saved filters, keyed by module and list code. It also lists which
 * users hold a filter, counts them and runs a raw request string. Guice binds it to the Anorm
 * implementation by default.
 */
package fr.belrabex.daeau.user.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorm.AnormUserFilterDao
import fr.belrabex.daeau.user.model.input.UserFilterInput
import fr.belrabex.daeau.user.model.{UserFilter, UserFilterRights}

@ImplementedBy(classOf[AnormUserFilterDao])
trait UserFilterDao {

  def getAll(login: String): Seq[UserFilter]

  def get(module: String, listCode: String): Option[UserFilter]

  def getAllUsersOfFilter(module: String, listCode: String): Seq[UserFilterRights]

  /**
   * Returns a pair of Ints, while update returns a single Int.
   */
  def insert(filter: UserFilterInput): (Int, Int)

  def update(filter: UserFilterInput): Int

  def delete(module: String, code: String): Int

  /**
   * Takes the request text exactly as given and returns its results as Doubles.
   */
  def execute(request: String) : Seq[Double]

  def getCount(module: String, listCode: String) : Int
}
