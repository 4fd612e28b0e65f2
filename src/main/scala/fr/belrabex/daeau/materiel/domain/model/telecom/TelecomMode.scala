/*
 * Turns database rows with a mode id, label and type into TelecomMode values through one Anorm row
 * parser.
 */
package fr.belrabex.daeau.materiel.domain.model.telecom

import anorm.SqlParser._
import anorm.~

case class TelecomMode(id: Option[Int], name: Option[String] , telecomType: Option[String])

object TelecomMode {

  val parser = {
    // A NULL in any column gives None instead of a parse error.
    get[Option[Int]]("idmodetelecom") ~
      get[Option[String]]("libelle") ~
      get[Option[String]]("typetelecom") map {
      case id ~ name ~ telecom_type => TelecomMode(id, name, telecom_type)
    }
  }
}
