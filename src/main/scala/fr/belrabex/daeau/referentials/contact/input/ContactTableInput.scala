package fr.belrabex.daeau.referentials.contact.input

import play.api.libs.json.{Format, Json}

/**
 * The filters of the contacts table: the roles of the contacts' users, a city and a country.
 */
case class ContactTableInput(isAdmin: Option[Boolean] = None,
                             metadata: Option[Boolean] = None,
                             labo: Option[Boolean] = None,
                             consultant: Option[Boolean] = None,
                             city: Option[String] = None,
                             countryCode: Option[String] = None)

object ContactTableInput {
  implicit val format: Format[ContactTableInput] = Json.format[ContactTableInput]
}
