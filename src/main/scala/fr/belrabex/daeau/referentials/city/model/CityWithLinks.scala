/*
 * Holds a city together with its postal-code links. It is built from a CitySQL row, written to
 * JSON, read from update requests, and turned back into a City without the links.
 */
package fr.belrabex.daeau.referentials.city.model

import ai.x.play.json.Jsonx
import play.api.libs.json.{JsPath, Reads, Writes}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._

case class CityWithLinks(id: String, name: Option[String] = None, situation: Option[Int] = None,
                         departmentNumber: Option[String] = None, area: Option[Double] = None, countryCode: Option[String] = None,
                         x: Option[Double] = None, y: Option[Double] = None, projection: Option[Double] = None,
                         email: Option[String] = None, phone: Option[String] = None, population: Option[Int] = None,
                         link_postalCode: Seq[String] = Seq()
                        ) {
  /**
   * Postal codes arrive as one string joined by comma and space, so "75001, 75002" becomes
   * Seq("75001", "75002").
   */
  def this(city: CitySQL) = this (city.id, city.name, city.situation, city.departmentNumber, city.area,
    city.countryCode, city.x, city.y, city.projection, city.email, city.phone, city.population,
    city.link_postalCode.getOrElse("").split(", ").toSeq)
}

object CityWithLinks {
  implicit val writeCity: Writes[CityWithLinks] = Jsonx.formatCaseClass[CityWithLinks]

  val codeRead: Reads[String] = (JsPath \ "code").read[String]
  /**
   * Expects a JSON object with "code" and "city" fields and yields both as a pair; the city is
   * parsed with a format derived from the case class fields.
   */
  val cityUpdateRead: Reads[(String, CityWithLinks)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "city").read(Jsonx.formatCaseClass[CityWithLinks])).tupled

  /**
   * Copies each field in order but drops link_postalCode.
   */
  def toCity(city: CityWithLinks): City = City(city.id, city.name, city.situation,
    city.departmentNumber, city.area, city.countryCode, city.x, city.y, city.projection, city.email, city.phone,
    city.population)
}
