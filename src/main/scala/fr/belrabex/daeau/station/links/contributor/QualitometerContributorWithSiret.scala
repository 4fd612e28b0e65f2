/*
 * Turns SQL rows with nullable "nom", "siret" and "ReferenceInterne" columns into a case class of
 * three optional strings through an Anorm row parser.
 */
package fr.belrabex.daeau.station.links.contributor

import anorm.SqlParser.get
import anorm.~

case class QualitometerContributorWithSiret(name: Option[String], siret: Option[String], internalReference: Option[String])

object QualitometerContributorWithSiret {
  val parser = {
    get[Option[String]]("nom") ~
      get[Option[String]]("siret") ~
      get[Option[String]]("ReferenceInterne") map {
      // A NULL column becomes None instead of failing the row.
      case name ~ siret ~ internalReference => QualitometerContributorWithSiret(name, siret, internalReference)
    }

  }
}
