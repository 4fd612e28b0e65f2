/*
 * Declares bookmark storage per user: fetch one bookmark, list a login's bookmarks, insert and
 * delete. Guice injects the Anorm implementation unless another binding is given.
 */
package fr.belrabex.daeau.user.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorm.AnormUserBookmarkDao
import fr.belrabex.daeau.user.model.UserBookmark

@ImplementedBy(classOf[AnormUserBookmarkDao])
trait UserBookmarkDao {

  def get(userBookmark: UserBookmark): Option[UserBookmark]

  def getAllByLogin(login: String): Seq[UserBookmark]

  def insert(userBookmark: UserBookmark): Int

  def delete(userBookmark: UserBookmark): Int
}
