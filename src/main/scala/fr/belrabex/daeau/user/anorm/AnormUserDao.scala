/*
 * Anorm persistence for the utilisateurs table through Play's Database, where each public method
 * except getWC opens its own connection. Reads parse rows with User.parser, and getAll and
 * getAllApplicative split users on the applicatif flag. update issues an optional password update,
 * then a main update whose SET clause starts with a raw fragment from getFieldsApplicative. For
 * applicative users that fragment can carry a freshly signed HS256 JWT whose claims include the
 * modules found in parametres_install.
 */
package fr.belrabex.daeau.user.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.user.itf.UserDao
import fr.belrabex.daeau.user.model.input.PasswordInput
import fr.belrabex.daeau.user.model.{InstallParameter, User}
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import pdi.jwt.{Jwt, JwtAlgorithm}
import play.api.db._
import play.api.libs.json.Json

class AnormUserDao @Inject () (implicit database: Database) extends UserDao {

  /**
   * Passed as the JWT header to Jwt.encode together with the payload JSON and secret.
   */
  private val header = """{"alg":"HS256","typ":"JWT"}"""
  private val secret = "<jwt-secret>"
  /**
   * Formats the "connection" claim, e.g. "2024-01-05 09:30:00".
   */
  private val dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")

  override def get(login : String): Option[User] = {
    database.withConnection{ implicit connection => getWC(login)}
  }

  /**
   * Runs on the caller's connection. singleOpt gives None when no row matches and throws if
   * several rows share the login.
   */
  override def getWC(login : String)(implicit c: Connection): Option[User] = {
    SQL"select * from utilisateurs where login = $login ".as(User.parser.singleOpt)
  }

  override def create(user: User): Unit = {
    database.withConnection { implicit  connection =>
      // A missing flag is stored as false, so applicatif is never written as null.
      val isApplicative = user.isApplicative.getOrElse(false)

      SQL"""INSERT INTO utilisateurs(
                  login,
                  password,
                  isadmin,
                  codeintervenant,
                  metadata,
                  filtrepiezo,
                  filtrequalito,
                  filtrepluvio,
                  filtrehydro,
                  codecontact,
                  token,
                  labo,
                  datedebut,
                  datefin,
                  resetpassword,
                  datemaj,
                  loginmaj,
                  consultant,
				  nbessaisconnexion,
                  applicatif
                  )
           VALUES(
              ${user.login},
              ${user.password},
              ${user.isAdmin},
              ${user.contributorCode},
              ${user.metadata},
              ${user.piezoFilter},
              ${user.qualitoFilter},
              ${user.pluvioFilter},
              ${user.hydroFilter},
              ${user.contactCode},
              ${user.token},
              ${user.labo},
              ${user.startDate.map(_.toDate)},
              ${user.endDate.map(_.toDate)},
              ${user.resetPassword},
              ${user.updateDate.map(_.toDate)},
              ${user.loginMaj},
              ${user.consultant},
              ${user.connexionAttempts},
              $isApplicative) """.execute
    }
  }

  /**
   * Returns every row that InstallParameter.parser can parse, on its own connection.
   */
  def findParameters(): Seq[InstallParameter] = {
      database.withConnection { implicit c =>
        SQL("SELECT * FROM parametres_install").as(InstallParameter.parser.*)
      }
    }

  /**
   * Goes through get, so it opens a separate connection. It is false both when the user is absent
   * and when its token is None.
   */
  def tokenAlreadyExist(login: String): Boolean = {
    val user = get(login)
    user.isDefined &&  user.get.token.isDefined
  }

  // Builds the raw SET fragment for the applicative columns, inlined into the update query
  def getFieldsApplicative(user: User): String = {
    // exp is now plus 12 hours in epoch millis. license lists the module of each parameter whose
    // nbLicence is non-zero, e.g. (A,2),(B,0) gives ["A"].
    val payload = Json.obj(
      "exp" -> new DateTime().plusHours(12).getMillis ,
      "login" ->  user.login,
      "connection" -> dateFormatter.print(new DateTime()),
      "license" -> Json.toJson(findParameters.filter(param => param.nbLicence != 0).map(param => param.module))
    )
    val isApplicative = user.isApplicative.getOrElse(false)
    // None becomes null, so the interpolated text below reads "nbessaisconnexion=null".
    val connexionAttemps = user.connexionAttempts.getOrElse(null)
    if (isApplicative) {
      val newToken = Jwt.encode(header, payload.toString(), secret, JwtAlgorithm.HS256)
      // The token is written only when the stored user has none, so an existing token is kept.
      // Otherwise the fragment is "applicatif=true,nbessaisconnexion=5,".
      val tokenField = if (tokenAlreadyExist(user.login)) "" else s"""token='$newToken',"""
      s"applicatif=$isApplicative,${tokenField}nbessaisconnexion=5,"
    } else
      // E.g. 3 attempts gives "applicatif=false,nbessaisconnexion=3,". The trailing comma is
      // needed because resetpassword follows in the SET list.
      s"applicatif=$isApplicative,nbessaisconnexion=$connexionAttemps,"
  }

  override def update(user : User) {
    database.withConnection { implicit c =>
      val isApplicative = user.isApplicative.getOrElse(false)
      // Built before the statements run, while this connection is held; the helpers open their own
      // connections.
      val applicativeFields = getFieldsApplicative(user)
      // Applicative users get resetpassword cleared, a fixed datefin and a null datemaj, whatever
      // the input holds.
      val resetPassword = if(isApplicative) None else user.resetPassword
      val endDate = if(isApplicative) Some(new DateTime("2019-12-31T23:00:00Z").toDate) else user.endDate.map(_.toDate)
      val dateMaj = if(isApplicative) null else user.updateDate.map(_.toDate).getOrElse(null)
      // A None password leaves the stored one untouched.
      if(user.password.isDefined) {
        SQL"""UPDATE utilisateurs SET
            password=${user.password.get}
            WHERE login=${user.login}""".executeUpdate()
      }
      // #$ splices the fragment as literal SQL, while every $ value is bound as a parameter.
      SQL"""UPDATE utilisateurs SET
            #$applicativeFields
            resetpassword=$resetPassword,
            datefin=$endDate,
            datemaj=$dateMaj,
            isadmin=${user.isAdmin},
            codeintervenant=${user.contributorCode},
            metadata=${user.metadata},
            filtrepiezo=${user.piezoFilter},
            filtrequalito=${user.qualitoFilter},
            filtrepluvio=${user.pluvioFilter},
            filtrehydro=${user.hydroFilter},
            codecontact=${user.contactCode},
            labo=${user.labo},
            datedebut=${user.startDate.map(_.toDate)},
            loginmaj=${user.loginMaj},
            consultant=${user.consultant}
            WHERE login=${user.login}""".executeUpdate()
    }
  }

  override def updatePassword(passwordInput : PasswordInput) {
    database.withConnection { implicit c =>
      SQL"""UPDATE utilisateurs SET
            password=${passwordInput.password}
            WHERE login=${passwordInput.login}""".executeUpdate()
    }
  }

  override def getAll(): Seq[User] = {
    database.withConnection { implicit connection =>
      SQL"select * from utilisateurs where applicatif = false".as(User.parser.*)
    }
  }

  override def getAllApplicative(): Seq[User] = {
    database.withConnection { implicit connection =>
      SQL"select * from utilisateurs where applicatif = true".as(User.parser.*)
    }
  }

  /**
   * The result is the row count from the second statement, the utilisateurs_habilitations delete.
   */
  override def delete(login : String) : Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from utilisateurs WHERE login=$login""".executeUpdate()
      SQL"""DELETE from utilisateurs_habilitations WHERE login=$login""".executeUpdate()
    }
  }

  /**
   * Converts to java.util.Date, giving null for None.
   */
  def getDate(dateValue: Option[DateTime]) = {
    if (dateValue.isDefined) dateValue.get.toDate else null
  }
}
