/*
 * Defines a hydrological observation record with JSON mapping, plus a reader pairing a numeric
 * "id" with an "observations" array of such records.
 */
package fr.belrabex.daeau.hydrometry.domain.input

import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import play.api.libs.json.Reads

case class HydrologicalObservationInput(
                                      siteCode : Int,
                                      observationDate: Option[DateTime] = None,
                                      observationType : Option[Int] = None,
                                      observationCode: Option[String] = None,
                                      comment : Option[String] = None,
                                      updateLogin: Option[String] = None,
                                      updateDate : Option[DateTime] = None
                                    )

object HydrologicalObservationInput {

  implicit val hydrologicalStationMeasureInputFormat = Jsonx.formatCaseClass[HydrologicalObservationInput]
  /**
   * Parses e.g. {"id": 4, "observations": [...]} into (4, Seq(...)), decoding each element with
   * the implicit format above; that val must stay declared first, since this val is built when the
   * object initializes.
   */
  val hydrologicalStationMeasureInputRead: Reads[(Int, Seq[HydrologicalObservationInput])] = {
    import play.api.libs.json._
    import play.api.libs.functional.syntax._

    ((JsPath \ "id").read[Int]
      and (JsPath \ "observations").read[Seq[HydrologicalObservationInput]]).tupled
  }
}
