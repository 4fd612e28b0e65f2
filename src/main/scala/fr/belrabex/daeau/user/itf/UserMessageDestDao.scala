/*
 * Declares storage of message recipients, queried and deleted by login, by logindest, by message
 * id or by a login and loginDest pair. Guice binds it to the Anorm implementation by default.
 */
package fr.belrabex.daeau.user.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorm.AnormUserMessageDestDao
import fr.belrabex.daeau.user.model.chat.UserMessageDest

@ImplementedBy(classOf[AnormUserMessageDestDao])
trait UserMessageDestDao {

  def getByLogin(login: String): Seq[UserMessageDest]

  def getByDest(logindest: String): Seq[UserMessageDest]

  def getById(idmessage: Long): Seq[UserMessageDest]

  /**
   * Returns every record matching both logins, so several may come back for one pair.
   */
  def get(login: String, loginDest: String): Seq[UserMessageDest]

  def insert(messageDest: UserMessageDest): Int

  def update(idmessage: Long, messageDest: UserMessageDest): Int

  def delete(messageDest: UserMessageDest): Int

  /**
   * Delete counterpart of get(login, loginDest), removing records for that pair.
   */
  def deleteConv(login: String, loginDest: String): Int

  def deleteById(idmessage: Long): Int

  def deleteByDest(logindest: String): Int

  def deleteByLogin(login: String): Int
}
