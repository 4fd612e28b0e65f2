/*
 * Describes the body of a contact creation request as a case class of optional fields, and gives
 * it a Play JSON Format so it can be read from and written to JSON. Every field defaults to None,
 * so an input with none of them set is still a valid value.
 */
package fr.belrabex.daeau.referentials.contact.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A contact to create: a Contact without its id, which the creation gives.
 */
case class ContactInput(name: Option[String] = None, address: Option[String] = None, postalBox: Option[String] = None,
                        cityCode: Option[String] = None, phoneTel: Option[String] = None, fax: Option[String] = None,
                        bankCode: Option[String] = None, desktopTel: Option[String] = None, mobile: Option[String] = None,
                        email: Option[String] = None, socialReason: Option[String] = None, title: Option[String] = None,
                        phoneTelSecond: Option[String] = None, comment: Option[String] = None,
                        contributor: Option[Int] = None, birthdate: Option[DateTime] = None, contactFunction: Option[Long] = None,
                        noNewsLetterDate: Option[DateTime] = None, noNewLetterLogin: Option[String] = None, cedex: Option[String] = None,
                        additionalAddress: Option[String] = None, civility: Option[Long] = None, identifier: Option[String] = None,
                        countryCode: Option[String] = None,
                        x: Option[Double] = None, y: Option[Double] = None,
                        projection: Option[Long] = None)

/**
 * The companion holds the implicit Format, so Play finds it wherever a ContactInput must be read
 * or written as JSON without an import.
 */
object ContactInput {
  /**
   * Built with Jsonx.formatCaseClass from play-json-extensions rather than Json.format, which
   * ContactTableInput uses. That library is meant for case classes with more than 22 fields, and
   * this one has 27.
   */
  implicit val format: Format[ContactInput] = Jsonx.formatCaseClass[ContactInput]
}
