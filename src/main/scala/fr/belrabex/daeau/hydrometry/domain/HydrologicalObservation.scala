/*
 * Models one dated observation for a site and converts it both ways between JSON and this case
 * class with Play JSON and Jsonx, and from SQL rows with Anorm. JSON keys follow the camelCase
 * field names, while the database columns use separate lowercase names.
 */
package fr.belrabex.daeau.hydrometry.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Reads._
import play.api.libs.json._

case class HydrologicalObservation(
    siteCode: Int,
    observationDate: Option[DateTime] = None,
    observationType: Option[Int] = None,
    observationCode: Option[String] = None,
    comment: Option[String] = None,
    updateLogin: Option[String] = None,
    updateDate: Option[DateTime] = None)

object HydrologicalObservation {
    implicit val hydrologicalObservationWrites: Writes[HydrologicalObservation] = Jsonx.formatCaseClass[HydrologicalObservation]
    implicit val hydrologicalObservationReads: Reads[HydrologicalObservation] = Jsonx.formatCaseClass[HydrologicalObservation]

    /**
     * Reads only the "id" key of a JSON object as a Double; a missing or non-numeric value yields
     * a JsError.
     */
    val codeStationRead: Reads[Double] = (JsPath \ "id").read[Double]

    /**
     * Only codestation is required: a SQL null there fails the row, while nulls in the other
     * columns become None.
     */
    val parser: RowParser[HydrologicalObservation] = {
        get[Int]("codestation") ~
            get[Option[DateTime]]("dateobservation") ~
            get[Option[Int]]("typeobservation") ~
            get[Option[String]]("codeobservation") ~
            get[Option[String]]("commentaire") ~
            get[Option[String]]("loginmaj") ~
            get[Option[DateTime]]("datemaj") map {
            // The pattern binds values by position, so its order must match the column chain
            // above.
            case codestation ~ dateobservation ~ typeobservation ~ codeobservation ~
                commentaire ~ loginmaj ~ datemaj =>
                HydrologicalObservation(codestation, dateobservation, typeobservation, codeobservation,
                commentaire, loginmaj, datemaj)
        }
    }
}
