/*
 * Stores and reads mobile device registrations, one per login and plateforme, in the
 * mobiles_notification table, using Anorm SQL over an injected Play Database. getAll,
 * getAllRegistrationIdByLogins and setNewDevice each open their own connection. setNewDevice
 * delegates to createNewNotificationRegistration, which instead takes the caller's implicit
 * connection, so it can also run on a connection the caller already holds. Registration first
 * selects by login and plateforme, then inserts or updates depending on whether a row came back.
 */
package fr.belrabex.daeau.notification.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.notification.itf.MobilesNotificationDao
import fr.belrabex.daeau.notification.model.MobilesNotification
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormMobilesNotificationDao @Inject()(implicit database: Database) extends MobilesNotificationDao {
  override def getAll(): Seq[MobilesNotification] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mobiles_notification".as(MobilesNotification.parser.*)
  }

  override def getAllRegistrationIdByLogins(logins: Seq[String]): Seq[String] = database.withConnection { implicit c =>
    // Anorm binds the Seq as one parameter per login inside the IN list, so each login is sent as
    // a value rather than spliced into the SQL text.
    SQL"SELECT idmobile FROM mobiles_notification WHERE login IN($logins)"
      .as(SqlParser.scalar[String].*)
  }

  override def setNewDevice(mobilesNotification: MobilesNotification): Int = database.withConnection{ implicit c =>
    createNewNotificationRegistration(mobilesNotification)
  }

  /**
    * Update the mobile id of (mobilesNotification.login, mobilesNotification.plateforme) if it already exists
    * and create it otherwise
    * @param mobilesNotification The mobiles to match
    * @return The number of rows inserted or updated
    */
  override def createNewNotificationRegistration(mobilesNotification: MobilesNotification)(implicit c: Connection): Int = {
    // singleOpt gives None when no row matches and fails if more than one row matches the pair.
    val isLoginAlreadySet = SQL"SELECT * from mobiles_notification WHERE login = ${mobilesNotification.login} and plateforme = ${mobilesNotification.plateforme}"
      .as(MobilesNotification.parser.singleOpt)

    // Example: the first call for ("bob", "android") inserts a row stamped now; a later call with
    // a new mobileId rewrites that row's idmobile and date.
    if(isLoginAlreadySet.isEmpty){
      SQL"""INSERT into mobiles_notification ("idmobile",
                                          "plateforme",
                                          "login" ,
                                          "date"
                                          )
      VALUES (
          ${mobilesNotification.mobileId},
          ${mobilesNotification.plateforme},
          ${mobilesNotification.login},
          ${DateTime.now().toDate}
      )""".executeUpdate()
    } else {
      // Matching on both login and plateforme leaves the same login's rows for other platforms
      // untouched.
      SQL"""
                   update mobiles_notification set
                   idmobile = ${mobilesNotification.mobileId},
                   date = ${new DateTime().toDate}
                   WHERE login = ${mobilesNotification.login} and plateforme = ${mobilesNotification.plateforme}""".executeUpdate()
    }
  }
}
