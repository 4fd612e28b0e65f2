/*
 * Models one piezometer measurement read from a database row and written as JSON. The companion's
 * parser maps named columns to constructor fields, and the constructor truncates creationDate to
 * midnight, so parsed and directly built instances both carry a day-only creation date.
 */
package fr.belrabex.daeau.piezometry.model.measure

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.Writes

case class PiezometerMeasure(var creationDate: DateTime,
                             var hour: DateTime,
                             value: Double,
                             continuity: Option[Int],
                             obtainingMode: Option[String],
                             precision: Option[Double],
                             validity: Option[String],
                             qualification: Option[String],
                             nature: Option[String]) {
  // Runs in the constructor body after fields are assigned, e.g. 14:35:12.500 becomes 00:00:00.000
  // of the same day; hour is left untouched.
  creationDate = creationDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
}

object PiezometerMeasure {
  implicit val piezometerMeasureWrites: Writes[PiezometerMeasure] = Jsonx.formatCaseClass[PiezometerMeasure]

  val parser: RowParser[PiezometerMeasure] = {
    // Option-typed columns turn SQL NULL into None, while the non-Option columns make parsing of
    // that row fail on NULL.
    get[DateTime]("datecreation") ~
    get[DateTime]("heure") ~
    get[Double]("valeur") ~
    get[Option[Int]]("continuite") ~
    get[Option[String]]("modeobtention") ~
    get[Option[Double]]("precision") ~
    get[Option[String]]("validite") ~
    get[Option[String]]("qualification") ~
    get[Option[String]]("naturemesure") map {
      // The ~ pattern must list values in the same order as the parser chain above.
      case creationDate ~ hour ~ value ~ continuity ~ obtainingMode ~ precision ~ validity ~ qualification ~ nature =>
        PiezometerMeasure(creationDate, hour, value, continuity, obtainingMode, precision, validity, qualification, nature)
    }
  }
}
