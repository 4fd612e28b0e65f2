/*
 * Describes a city's incoming fields, reads them from JSON, and copies them to and from the City
 * model one field at a time. Two readers exist: one for a bare city object, and one for an update
 * that wraps a city under a separate code.
 */
package fr.belrabex.daeau.referentials.city.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.city.model.City
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only code has no default, so a CityInput can be built from a code alone.
 */
case class CityInput(code: String,
                     name: Option[String] = None,
                     situation: Option[Int] = None,
                     departmentNumber: Option[String] = None,
                     area: Option[Double] = None,
                     countryCode: Option[String] = None,
                     x: Option[Double] = None,
                     y: Option[Double] = None,
                     projection: Option[Double] = None,
                     email: Option[String] = None,
                     phone: Option[String] = None,
                     population: Option[Int] = None)

object CityInput {
  implicit val readCity: Reads[CityInput] = Jsonx.formatCaseClass[CityInput]
  /**
   * {"code":"A","city":{"code":"B"}} reads as ("A", CityInput("B")), so the outer and inner codes
   * can differ.
   */
  implicit val readUpdateCity: Reads[(String, CityInput)] =
    ((JsPath \ "code").read[String] and (JsPath \ "city")
      .read[CityInput](CityInput.readCity)).tupled

  /**
   * Arguments are positional, so reordering City's same-typed fields would silently shift values.
   */
  def toCity(cityInput: CityInput): City = City(
    cityInput.code,
    cityInput.name,
    cityInput.situation,
    cityInput.departmentNumber,
    cityInput.area,
    cityInput.countryCode,
    cityInput.x,
    cityInput.y,
    cityInput.projection,
    cityInput.email,
    cityInput.phone,
    cityInput.population
  )

  /**
   * City's id becomes code.
   */
  def toCityInput(city: City): CityInput = CityInput(
    city.id,
    city.name,
    city.situation,
    city.departmentNumber,
    city.area,
    city.countryCode,
    city.x,
    city.y,
    city.projection,
    city.email,
    city.phone,
    city.population
  )
}
