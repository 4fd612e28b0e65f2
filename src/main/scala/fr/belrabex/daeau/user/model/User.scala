/*
 * Holds one row of the users table, built by its row parser from 20 columns taken in field order;
 * only login is required, and NULL in any other column gives None. No JSON format is defined for
 * it here. isAdmin is a String, which the station DAO treats as administrator when it is "1";
 * contributorCode is a Double, which that DAO truncates to Int when looking up contributor links.
 */
package fr.belrabex.daeau.user.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

/**
 * A user of the application, as the table utilisateurs holds it.
 */
case class User(login: String,
                password: Option[String] = None,
                isAdmin: Option[String] = None,
                contributorCode: Option[Double] = None,
                metadata: Option[String] = None,
                piezoFilter: Option[String] = None,
                qualitoFilter: Option[String] = None,
                pluvioFilter: Option[String] = None,
                hydroFilter: Option[String] = None,
                contactCode: Option[Int] = None,
                token: Option[String] = None,
                labo: Option[String] = None,
                startDate: Option[DateTime] = None,
                endDate: Option[DateTime] = None,
                resetPassword: Option[String] = None,
                updateDate: Option[DateTime] = None,
                loginMaj: Option[String] = None,
                consultant: Option[String] = None,
                connexionAttempts: Option[Int] = None,
                isApplicative: Option[Boolean] = None)

object User {
  /**
   * Implicit in the companion, so found through implicit scope where a RowParser[User] is needed.
   * Some fields come from columns of other names: contributorCode from codeintervenant,
   * connexionAttempts from nbessaisconnexion, isApplicative from applicatif.
   */
  implicit val parser: RowParser[User] =
    get[String]("login") ~
      get[Option[String]]("password") ~
      get[Option[String]]("isadmin") ~
      get[Option[Double]]("codeintervenant") ~
      get[Option[String]]("metadata") ~
      get[Option[String]]("filtrepiezo") ~
      get[Option[String]]("filtrequalito") ~
      get[Option[String]]("filtrepluvio") ~
      get[Option[String]]("filtrehydro") ~
      get[Option[Int]]("codecontact") ~
      get[Option[String]]("token") ~
      get[Option[String]]("labo") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[String]]("resetpassword") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("consultant") ~
      get[Option[Int]]("nbessaisconnexion") ~
      get[Option[Boolean]]("applicatif") map {
      // Positional split of the ~ chain: the names must follow the column order rather than match
      // fields, and the constructor call below must keep that same order.
      case login ~ password ~ isAdmin ~ contributorCode ~ metadata ~ piezoFilter ~ qualitoFilter ~ pluvioFilter ~
        hydroFilter ~ contactCode ~ token ~ labo ~ startDate ~ endDate ~ resetPassword ~ updateDate ~ loginMaj ~
        consultant ~ connexionAttempts ~ isApplicative =>
        User(login, password, isAdmin, contributorCode, metadata, piezoFilter, qualitoFilter, pluvioFilter, hydroFilter,
          contactCode, token, labo, startDate, endDate, resetPassword, updateDate, loginMaj, consultant,
          connexionAttempts, isApplicative)
    }
}
