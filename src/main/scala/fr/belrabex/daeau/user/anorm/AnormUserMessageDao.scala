package fr.belrabex.daeau.user.anorm

import anorm._
import com.google.inject.Inject
import fr.belrabex.daeau.user.itf.UserMessageDao
import fr.belrabex.daeau.user.model.chat.UserMessage
import fr.belrabex.daeau.user.model.chat.input.UserMessageInput
import org.joda.time.DateTime
import play.api.db.Database

class AnormUserMessageDao @Inject() (database : Database) extends UserMessageDao {

  /**
    * All the messages of a user
    * @param login the user login
    * @return the messages of the user
    */
  override def getByLogin(login : String) : Seq[UserMessage] = {
    database.withConnection { implicit c =>
      // Interpolated values are bound as query parameters, not spliced into the SQL text.
      SQL"select * from utilisateurs_messages where login = $login ".as(UserMessage.parser.*)
    }
  }

  /**
    * Get the messages relative to a CMS
    * @param idcms the CMS id
    * @return the concerning messages
    */
  override def getByCms(idcms : Long) : Seq[UserMessage] = {
    database.withConnection { implicit c =>
      SQL"select * from utilisateurs_messages where idcms = $idcms ".as(UserMessage.parser.*)
    }
  }

  /**
    * One message
    * @param idmessage the message id
    * @return the message
    */
  override def get(idmessage : Long) : Option[UserMessage] = {
    database.withConnection { implicit c =>
      // singleOpt gives None when no row matches and throws if several rows share the id.
      SQL"select * from utilisateurs_messages where idmessage = $idmessage ".as(UserMessage.parser.singleOpt)
    }
  }

  /**
    * The last message of each user that has a message
    * @return the wanted messages
    */
  override def getLastMessages() : Seq[UserMessage] = {
    database.withConnection { implicit c =>
      // The last message of a user is the one with the highest idmessage, not the latest datemaj.
      // Users with no message do not appear, and the result is sorted by datemaj, newest first.
      SQL"select * from utilisateurs_messages where (login, idmessage) in (select login, max(idmessage) from utilisateurs_messages group by login) order by datemaj desc".as(UserMessage.parser.*)
    }
  }

  /**
    * Add a message into the database
    * @param message the message to add
    * @return the new id if any
    */
  override def insert(message : UserMessageInput, user : String) : Option[Long] = {
    val id = database.withTransaction { implicit c =>
      // Concurrent inserts wait for this lock until the transaction ends, so they cannot read the
      // same maximum.
      SQL"LOCK TABLE utilisateurs_messages IN EXCLUSIVE MODE".execute()
      // The next id is one above the current maximum, and 1 on an empty table (coalesce gives 0).
      // The parser reads the column labelled "coalesce", so the select must keep that label.
      val idFound = SQL"select coalesce(max(idmessage),0) from utilisateurs_messages".as(SqlParser.long("coalesce").single) + 1
      SQL"""INSERT INTO utilisateurs_messages(login,
                  idmessage,
                  message,
                  idcms,
                  loginmaj,
                  datemaj)
                  VALUES (${message.login},
                      $idFound,
                      ${message.message},
                      ${message.idcms},
                      $user,
                      ${new DateTime().toDate})""".executeUpdate()

      idFound
    }
    // Always Some: a failed insert throws instead of returning None.
    Some(id)
  }

  /**
    * Update a message
    * @param message the new message
    * @return the update status
    */
  override def update(message : UserMessage, user : String) : Int = {
    database.withConnection { implicit c =>
      // Returns the number of rows changed, so 0 means no message has that idmessage. loginmaj and
      // datemaj are set here, not taken from the message.
      SQL"""UPDATE utilisateurs_messages set
                  login = ${message.login},
                  message = ${message.message},
                  idcms = ${message.idcms},
                  loginmaj = $user,
                  datemaj = ${new DateTime().toDate}
                  where idmessage=${message.idmessage}
            """.executeUpdate()
    }
  }

  /**
    * Delete a message
    * @param idmessage the message id to delete
    * @return the delete status
    */
  override def delete(idmessage : Long) : Int = {
    database.withConnection { implicit c =>
      SQL"DELETE FROM utilisateurs_messages WHERE idmessage = $idmessage".executeUpdate()
    }
  }

  /**
    * Delete all the messages of a CMS
    * @param idcms the CMS id
    * @return the number of deleted messages
    */
  override def deleteByCms(idcms : Long) : Int = {
    database.withConnection { implicit c =>
      SQL"DELETE FROM utilisateurs_messages WHERE idcms = $idcms".executeUpdate()
    }
  }

  /**
    * Delete all the messages of a user
    * @param login the login of the user
    * @return the number of deleted messages
    */
  override def deleteByLogin(login : String) : Int = {
    database.withConnection { implicit c =>
      SQL"DELETE FROM utilisateurs_messages WHERE login = $login".executeUpdate()
    }
  }
}
