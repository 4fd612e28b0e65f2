/*
 * Holds the optional limit, search, position and light-mode parameters of a get-all query, with an
 * implicit JSON format for reading and writing them.
 */
package fr.belrabex.daeau.station.domain.input

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.Reads._

case class GetAllQueryParams (limit: Option[Int],
                              search: Option[String],
                              positionX: Option[Int],
                              positionY: Option[Int],
                              lightMode: Option[Boolean])

object GetAllQueryParams {
  /**
   * Derived from the case class fields, so JSON keys match the parameter names.
   */
  implicit val format: Format[GetAllQueryParams] = Jsonx.formatCaseClass[GetAllQueryParams]
}
