/*
 * Finds user lists by login, with an optional module filter, and qualitometers matching a request
 * string. Guice defaults to the Anorm implementation.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormUserListDao
import fr.belrabex.daeau.quality.model.{Qualitometer, UserList}

@ImplementedBy(classOf[AnormUserListDao])
trait UserListDao {
  def findByLogin(login: String, modules: Option[Seq[String]]): Seq[UserList]
  def findCodeStations(request: String): Seq[Qualitometer]
}
