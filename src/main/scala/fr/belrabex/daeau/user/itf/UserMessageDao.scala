/*
 * Declares storage of chat messages: lookup by login, by idcms, by message id or the latest ones.
 * It also covers insertion, update and deletion along those same keys. Guice binds it to the Anorm
 * implementation by default.
 */
package fr.belrabex.daeau.user.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.user.anorm.AnormUserMessageDao
import fr.belrabex.daeau.user.model.chat.UserMessage
import fr.belrabex.daeau.user.model.chat.input.UserMessageInput

@ImplementedBy(classOf[AnormUserMessageDao])
trait UserMessageDao {

  def getByLogin(login: String): Seq[UserMessage]

  def getByCms(idcms: Long): Seq[UserMessage]

  def get(idmessage: Long): Option[UserMessage]

  def getLastMessages() : Seq[UserMessage]

  /**
   * Unlike update, insert takes a UserMessageInput instead of a full UserMessage and yields an
   * Option[Long].
   */
  def insert(message: UserMessageInput, user: String): Option[Long]

  def update(message: UserMessage, user: String): Int

  def delete(idmessage: Long): Int

  def deleteByCms(idcms: Long): Int

  def deleteByLogin(login: String): Int
}
