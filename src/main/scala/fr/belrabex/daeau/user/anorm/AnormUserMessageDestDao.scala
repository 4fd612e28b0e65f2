/*
 * Stores and reads message-recipient rows of the utilisateurs_messages_dest table through Anorm on
 * an injected Play Database. Each method borrows its own connection with withConnection, so no
 * state is shared between calls and no call order is needed. Values reach SQL through Anorm's
 * interpolation as bound parameters. Reads map rows with UserMessageDest.parser into a Seq, and
 * writes return the row count from executeUpdate.
 */
package fr.belrabex.daeau.user.anorm

import java.util.Date
import com.google.inject.Inject

import fr.belrabex.daeau.user.itf.UserMessageDestDao
import fr.belrabex.daeau.user.model.chat.UserMessageDest
import org.joda.time.DateTime
import anorm._
import play.api.db.Database

/**
 * Holds no state of its own beyond the injected database.
 */
class AnormUserMessageDestDao @Inject()(database: Database) extends UserMessageDestDao {

	/**
	  * Get UserMessageDest by login
	  */
	override def getByLogin(login: String): Seq[UserMessageDest] = {

		database.withConnection {

			implicit connection =>

				// The parser's * accepts zero rows, so an unknown login yields an empty Seq rather
				// than an error.
				SQL"select * from utilisateurs_messages_dest where login = $login ".as(UserMessageDest.parser.*)

		}
	}

	override def getByDest(logindest: String): Seq[UserMessageDest] = {

		database.withConnection {

			implicit connection =>

				SQL"select * from utilisateurs_messages_dest where logindest = $logindest ".as(UserMessageDest.parser.*)

		}
	}

	/**
	 * Returns a Seq because the query filters only on idmessage, so one message can match several
	 * login and logindest pairs.
	 */
	override def getById(idmessage: Long): Seq[UserMessageDest] = {

		database.withConnection {

			implicit connection =>

				SQL"select * from utilisateurs_messages_dest where idmessage = $idmessage ".as(UserMessageDest.parser.*)

		}
	}

	override def get(login: String, loginDest: String): Seq[UserMessageDest] = {

		database.withConnection {

			implicit connection =>

				// Matches one direction only: rows from login to loginDest, not from loginDest to
				// login.
				SQL"""select * from utilisateurs_messages_dest
				 where login = $login
				 AND logindest = $loginDest""".as(UserMessageDest.parser.*)

		}
	}

	override def insert(
		messageDest: UserMessageDest
	): Int = {

		// A Some reading date passes through a Joda DateTime and then to java.util.Date, while
		// None gives null for the datelecture column.
		val dateLecture: Date = if (messageDest.dateLecture.isDefined) new DateTime(messageDest.dateLecture.get).toDate
		else null

		database.withConnection {
			implicit c =>
				SQL"""INSERT INTO utilisateurs_messages_dest(login,
                  logindest,
                  datelecture,
                  idmessage)
                  VALUES (${messageDest.login},
                      ${messageDest.loginDest},
                      $dateLecture,
                      ${messageDest.idmessage})""".executeUpdate()
		}


	}


	override def update(
		idmessage: Long,
		messageDest: UserMessageDest
	): Int = {

		val dateLecture: Date = if (messageDest.dateLecture.isDefined) new DateTime(messageDest.dateLecture.get).toDate
		else null

		val resultUpdate: Int = database.withConnection {
				implicit c =>
							// Changes only datelecture and returns 0 when no row matches all three
							// keys.
							SQL"""UPDATE utilisateurs_messages_dest set
                  datelecture = $dateLecture
                  where idmessage = $idmessage
                  AND login = ${messageDest.login}
                  AND logindest = ${messageDest.loginDest}
            """.executeUpdate()
		}

		resultUpdate
	}

	override def delete(
		messageDest: UserMessageDest
	): Int = {
		database.withConnection {
			implicit c =>
				SQL"""DELETE FROM utilisateurs_messages_dest
				 WHERE idmessage = ${messageDest.idmessage}
				 AND login = ${messageDest.login}
				 AND logindest = ${messageDest.loginDest}""".executeUpdate()
		}

	}

	override def deleteConv(
		login: String,
		loginDest: String
	): Int = {
		database.withConnection {
			implicit c =>
				// Like get, removes only the login-to-loginDest direction of a conversation.
				SQL"""DELETE FROM utilisateurs_messages_dest
				 WHERE login = $login
				 AND logindest = $loginDest""".executeUpdate()
		}
	}

	override def deleteById(
		idmessage: Long
	): Int = {
		database.withConnection {
			// Removes every recipient row of the message, whatever the logins.
			implicit c => SQL"DELETE FROM utilisateurs_messages_dest WHERE idmessage = $idmessage".executeUpdate()
		}
	}

	override def deleteByDest(
		logindest: String
	): Int = {
		database.withConnection {
			implicit c => SQL"DELETE FROM utilisateurs_messages_dest WHERE logindest = $logindest".executeUpdate()
		}
	}

	override def deleteByLogin(
		login: String
	): Int = {
		database.withConnection {
			implicit c => SQL"DELETE FROM utilisateurs_messages_dest WHERE login = $login".executeUpdate()
		}
	}
}
