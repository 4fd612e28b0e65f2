/*
 * Holds a module's licence count and an Anorm row parser that builds it from a result row.
 */
package fr.belrabex.daeau.user.model

import anorm.SqlParser._
import anorm.~

case class InstallParameter(module: String,
                            nbLicence: Int)

object InstallParameter {
  implicit val parser = {
    get[String]("module") ~
      get[Int]("licences") map {
      case module ~ nbLicence =>
        InstallParameter(module, nbLicence)
    }
  }
}
