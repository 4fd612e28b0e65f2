/*
 * Holds one qualitometer event as read from a SQL row through Anorm and exchanged as JSON through
 * Play. The case class carries 22 fields, the most a Scala 2 tuple and the Play functional builder
 * can handle. `parser` maps database columns by name to the fields, renaming several of them (for
 * example `codebss` becomes `stationCode`). The two implicits use the same JSON key layout, so a
 * written event reads back into an equal value.
 */
package fr.belrabex.daeau.quality.domain.output

import org.joda.time.DateTime
import anorm.SqlParser._
import anorm._
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

/**
 * Only `code` and `number` are required. Every other field is optional, because its column or JSON
 * key may be null or absent.
 */
case class QualitometerEventOutput(code: Double, number: Double, date: Option[DateTime], volt: Option[Double],
                                   comment: Option[String], chgtpiles: Option[String], graph: Option[String],
                                   bankExport: Option[String], eventType: Option[String], problem: Option[String],
                                   solution: Option[String], eventHour: Option[DateTime], razstation: Option[String],
                                   valeurcalee: Option[Double], sondeTemperature: Option[Double],
                                   centralTemperature: Option[Double], contactCode: Option[Int], ns: Option[Double],
                                   nc: Option[Double], closeDate: Option[DateTime], campaignCode: Option[Int],
                                   stationCode: Option[String])

object QualitometerEventOutput {
  /**
   * Only `codequalitometre` and `numero` are read as plain Double, so a NULL in either makes the
   * row fail to parse instead of yielding None. The chain order must match the pattern in the
   * `map` below, because the `~` values are taken apart by position, not by name.
   */
  val parser : RowParser[QualitometerEventOutput] = {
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
    get[Option[Int]]("codecampagne") ~
    get[Option[String]]("codebss") map {
      // The sixth pattern variable is named `tipe` because `type` is a Scala keyword. It binds the
      // `type` column, which becomes `eventType`.
      case codequalitometre ~ numero ~ dateevenement ~ volt ~ commentaires ~ chgtpiles ~ graphique ~ exportbanque ~
        tipe ~ probleme ~ solution ~ heureevenement ~ razstation ~ valeurcalee ~ temperaturesonde ~
        temperaturecentrale ~ codecontact ~ ns ~ nc ~ datecloture ~ codecampagne ~ codebss =>
        // Arguments go in constructor order. Swapping two values of the same type, such as `ns`
        // and `nc`, would still compile but would silently misplace data.
        QualitometerEventOutput(codequalitometre, numero, dateevenement, volt, commentaires, chgtpiles, graphique,
          exportbanque, tipe, probleme, solution, heureevenement, razstation, valeurcalee, temperaturesonde,
          temperaturecentrale, codecontact, ns, nc, datecloture, codecampagne, codebss)
    }
  }

  /**
   * The full format is built and then narrowed to Reads. `code` and `number` must be present, or
   * the read is a JsError. For each nullable key, a missing key or a null both give None. For
   * example, {"code":1,"number":2} reads as an event whose optional fields are all None.
   */
  implicit val qualitometerEventOReads: Reads[QualitometerEventOutput] = (
    (JsPath \ "code").format[Double] and
    (JsPath \ "number").format[Double] and
    (JsPath \ "date").formatNullable[DateTime] and
    (JsPath \ "volt").formatNullable[Double] and
    (JsPath \ "comment").formatNullable[String] and
    (JsPath \ "chgtpiles").formatNullable[String] and
    (JsPath \ "graph").formatNullable[String] and
    (JsPath \ "bankExport").formatNullable[String] and
    (JsPath \ "eventType").formatNullable[String] and
    (JsPath \ "problem").formatNullable[String] and
    (JsPath \ "solution").formatNullable[String] and
    (JsPath \ "eventHour").formatNullable[DateTime] and
    (JsPath \ "razstation").formatNullable[String] and
    (JsPath \ "valeurcalee").formatNullable[Double] and
    (JsPath \ "sondeTemperature").formatNullable[Double] and
    (JsPath \ "centralTemperature").formatNullable[Double] and
    (JsPath \ "contactCode").formatNullable[Int] and
    (JsPath \ "ns").formatNullable[Double] and
    (JsPath \ "nc").formatNullable[Double] and
    (JsPath \ "closeDate").formatNullable[DateTime] and
    (JsPath \ "campaignCode").formatNullable[Int] and
    (JsPath \ "stationCode").formatNullable[String]
  )(QualitometerEventOutput.apply _, unlift(QualitometerEventOutput.unapply))

  /**
   * This uses the same key list as the Reads, narrowed to Writes. A None field leaves its key out
   * of the output, so the event from the example above writes back as just
   * {"code":1.0,"number":2.0}.
   */
  implicit val qualitometerEventOWrites: Writes[QualitometerEventOutput] = (
    (JsPath \ "code").format[Double] and
    (JsPath \ "number").format[Double] and
    (JsPath \ "date").formatNullable[DateTime] and
    (JsPath \ "volt").formatNullable[Double] and
    (JsPath \ "comment").formatNullable[String] and
    (JsPath \ "chgtpiles").formatNullable[String] and
    (JsPath \ "graph").formatNullable[String] and
    (JsPath \ "bankExport").formatNullable[String] and
    (JsPath \ "eventType").formatNullable[String] and
    (JsPath \ "problem").formatNullable[String] and
    (JsPath \ "solution").formatNullable[String] and
    (JsPath \ "eventHour").formatNullable[DateTime] and
    (JsPath \ "razstation").formatNullable[String] and
    (JsPath \ "valeurcalee").formatNullable[Double] and
    (JsPath \ "sondeTemperature").formatNullable[Double] and
    (JsPath \ "centralTemperature").formatNullable[Double] and
    (JsPath \ "contactCode").formatNullable[Int] and
    (JsPath \ "ns").formatNullable[Double] and
    (JsPath \ "nc").formatNullable[Double] and
    (JsPath \ "closeDate").formatNullable[DateTime] and
    (JsPath \ "campaignCode").formatNullable[Int] and
    (JsPath \ "stationCode").formatNullable[String]
  )(QualitometerEventOutput.apply _, unlift(QualitometerEventOutput.unapply))
}
