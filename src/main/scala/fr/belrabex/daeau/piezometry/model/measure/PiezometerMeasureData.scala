/*
 * Models one piezometer measure: an Anorm parser builds it from a database row, and its
 * constructor cuts the creation date down to midnight. A Play JSON Writes serializes it, and a
 * separate Reads decodes an id, type and optional date range into a tuple.
 */
package fr.belrabex.daeau.piezometry.model.measure

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Because creationDate is a var, the constructor body can overwrite it, so 14:32:10.500 becomes
 * 00:00:00.000 on the same day.
 */
case class PiezometerMeasureData(var creationDate: DateTime, hour: DateTime,
                                 value: Double, continuity: Option[Int], obtainingMode: Option[String],
                                 precision: Option[Double], validity: Option[String],
                                 qualification: Option[String], dataType: String,
                                 deletion: Option[String], nature: Option[String]) {
  // only the day of the creation date is kept
  creationDate = creationDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
}

object PiezometerMeasureData {
  implicit val piezometerMeasureWrites: Writes[PiezometerMeasureData] = Jsonx.formatCaseClass[PiezometerMeasureData]

  /**
   * A NULL in datecreation, heure, valeur or type fails the row, since those columns are read
   * without Option.
   */
  val parser: RowParser[PiezometerMeasureData] = (
    get[DateTime]("datecreation") ~
      get[DateTime]("heure") ~
      get[Double]("valeur") ~
      get[Option[Int]]("continuite") ~
      get[Option[String]]("modeobtention") ~
      get[Option[Double]]("precision") ~
      get[Option[String]]("validite") ~
      get[Option[String]]("qualification") ~
      get[String]("type") ~
      get[Option[String]]("suppression") ~
      get[Option[String]]("naturemesure")
    ) map {
    case creationDate ~ hour ~ value ~ continuity ~ obtainingMode ~ precision ~ validity ~ qualification ~ dataType ~ deletion ~ nature =>
      PiezometerMeasureData(creationDate, hour, value, continuity, obtainingMode, precision, validity, qualification, dataType, deletion, nature)
  }
  /**
   * A missing or null startDate or endDate becomes None, but a missing id or dataType fails the
   * whole read.
   */
  val piezometerTypeRead: Reads[(Int, Int, Option[DateTime], Option[DateTime])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "dataType").read[Int] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime]).tupled

}
