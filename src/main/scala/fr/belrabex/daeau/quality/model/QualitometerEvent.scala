/*
 * Maps one event row of a station's event table to a typed record, and that record to and from
 * JSON. The Anorm row parser reads the French-named SQL columns into the case class fields in
 * declaration order. The Play JSON format serializes the same record using the Scala field names,
 * so the database and JSON names differ.
 */
package fr.belrabex.daeau.quality.model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Json}

/**
 * Only code and number are required. Every other field defaults to None, so callers can build an
 * event from just those two values.
 */
case class QualitometerEvent(code: Double,
                             number: Double,
                             date: Option[DateTime] = None,
                             volt: Option[Double] = None,
                             comment: Option[String] = None,
                             chgtpiles: Option[String] = None,
                             graph: Option[String] = None,
                             bankExport: Option[String] = None,
                             eventType: Option[String] = None,
                             problem: Option[String] = None,
                             solution: Option[String] = None,
                             eventHour: Option[DateTime] = None,
                             razstation: Option[String] = None,
                             valeurcalee: Option[Double] = None,
                             sondeTemperature: Option[Double] = None,
                             centralTemperature: Option[Double] = None,
                             contactCode: Option[Int] = None,
                             ns: Option[Double] = None,
                             nc: Option[Double] = None,
                             closeDate: Option[DateTime] = None,
                             campaignCode: Option[Int] = None)

object QualitometerEvent {

  val parser: RowParser[QualitometerEvent] = {
    // The column getters are chained with ~ in exactly the case class field order. The two
    // non-Option getters fail the whole row if their column is missing or null, while the Option
    // getters yield None for SQL null.
    get[Double]("codequalitometre") ~
    get[Double]("numero") ~
    get[Option[DateTime]]("dateevenement") ~
    get[Option[Double]]("volt") ~
    get[Option[String]]("commentaires") ~
    get[Option[String]]("chgtpiles") ~
    get[Option[String]]("graphique") ~
    get[Option[String]]("exportbanque") ~
    get[Option[String]]("type") ~
    get[Option[String]]("probleme") ~
    get[Option[String]]("solution") ~
    get[Option[DateTime]]("heureevenement") ~
    get[Option[String]]("razstation") ~
    get[Option[Double]]("valeurcalee") ~
    get[Option[Double]]("temperaturesonde") ~
    get[Option[Double]]("temperaturecentrale") ~
    get[Option[Int]]("codecontact") ~
    get[Option[Double]]("ns") ~
    get[Option[Double]]("nc") ~
    get[Option[DateTime]]("datecloture") ~
    get[Option[Int]]("codecampagne") map {
      // The pattern must bind all 21 values in the same order as the getters above, since a
      // swapped pair of same-typed columns would compile but land in the wrong field.
      case code ~ number ~ date ~ volt ~ comment ~ chgtpiles ~ graph ~ bankExport ~ eventType ~ problem ~ solution ~
        eventHour ~ razstation ~ valeurcalee ~ sondeTemperature ~ centralTemperature ~ contactCode ~ ns ~ nc ~
        closeDate ~ campaignCode =>
        QualitometerEvent(code, number, date, volt, comment, chgtpiles, graph, bankExport, eventType, problem,
          solution, eventHour, razstation, valeurcalee, sondeTemperature, centralTemperature, contactCode, ns, nc,
          closeDate, campaignCode)
    }
  }

  /**
   * This is a plain Reads, not implicit, so it must be passed explicitly. {"id": 12} reads as
   * 12.0.
   */
  val codeStationRead = (JsPath \ "id").read[Double]

  /**
   * Json.format produces both Reads and Writes. JSON keys are the Scala field names, for example
   * bankExport rather than exportbanque, and None fields are left out when writing.
   */
  implicit val qualitometerEventWrites = Json.format[QualitometerEvent]
}
