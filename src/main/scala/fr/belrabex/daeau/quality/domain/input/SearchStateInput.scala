/*
 * Carries search criteria (optional start and end dates, a user and station identifiers) in a form
 * readable and writable as JSON.
 */
package fr.belrabex.daeau.quality.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Either date may be absent, and stations defaults to an empty sequence when the constructor is
 * given none.
 */
case class SearchStateInput(startDate: Option[DateTime], endDate: Option[DateTime], user: String, stations: Seq[String] = Seq())

object SearchStateInput {
  implicit val format = Jsonx.formatCaseClass[SearchStateInput]

}
