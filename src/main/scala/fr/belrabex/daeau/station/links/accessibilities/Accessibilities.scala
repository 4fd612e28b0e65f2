/*
 * Pairs a station accessibility record with two converters: an anorm row parser that reads SQL
 * columns by position, and a JSON format derived from the case class fields; a third reader takes
 * a piezometer id with a list of records.
 */
package fr.belrabex.daeau.station.links.accessibilities

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}
import anorm.{RowParser, _}

case class Accessibilities (
    idStation      : Double,
    startDate      : Option[DateTime],
    endDate        : Option[DateTime],
    description    : Option[String],
    codeCondition  : Option[Double],
    closingCode    : Option[Double],
    contactCode    : Option[Int],
    `order`        : Option[Int]
)

object Accessibilities {
  private val dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd")

  // Columns are read by position (1-based)
  implicit val parser: RowParser[Accessibilities] = {
      // SELECT order must match these positions; a null in column 1 fails the row.
      get[Double](1) ~
      get[Option[DateTime]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[String]](4) ~
      get[Option[Double]](5) ~
      get[Option[Double]](6) ~
      get[Option[Int]](7) ~
      get[Option[Int]](8)
  } map {
    case idStation ~ startDate ~ endDate ~ description ~ codeCondition ~ closingCode ~ contactCode ~ order =>
      Accessibilities(idStation, startDate, endDate, description, codeCondition, closingCode, contactCode, order)
  }

  implicit val accessibilitesWrites: Format[Accessibilities] = Jsonx.formatCaseClass[Accessibilities]

  /**
   * For {"idPiezo": 3, "accessibilities": [...]}, this yields (3, Seq(...)).
   */
  val piezometerAccessibilitiesReads: Reads[(Int, Seq[Accessibilities])] = {
    (JsPath \ "idPiezo").read[Int] and
      (JsPath \ "accessibilities").read[Seq[Accessibilities]]
    }.tupled
}
