/*
 * Holds a piezometer chart's display settings, every field optional, and converts them to and from
 * JSON and from SQL result rows. The JSON format reads each field by its own key and writes only
 * the fields that are set. The row parser maps database columns with other names onto the same
 * fields, in constructor order. A separate reader takes only an integer "id" from JSON.
 */
package fr.belrabex.daeau.piezometry.chartOptions

import anorm.SqlParser._
import anorm.~
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

case class PiezometerChartOptions(code: Option[String], minYear: Option[Double], maxYear: Option[Double],
                                  intervalYear: Option[Double], displayXIntervalYear: Option[String],
                                  displayYIntervalYear: Option[String], dataType: Option[String],
                                  displayData: Option[Boolean])

object PiezometerChartOptions {

  implicit val chartOptionsFormat: Format[PiezometerChartOptions] = new Format[PiezometerChartOptions] {

    // A missing or null key gives None, but a value of the wrong type fails the whole read.
    def reads(json: JsValue): JsResult[PiezometerChartOptions] = {
      ((JsPath \ "code").readNullable[String] and
        (JsPath \ "minYear").readNullable[Double] and
        (JsPath \ "maxYear").readNullable[Double] and
        (JsPath \ "intervalYear").readNullable[Double] and
        (JsPath \ "displayXIntervalYear").readNullable[String] and
        (JsPath \ "displayYIntervalYear").readNullable[String] and
        (JsPath \ "dataType").readNullable[String] and
        (JsPath \ "displayData").readNullable[Boolean])(PiezometerChartOptions.apply _).reads(json)
    }

    // Json.toJson(None) yields JsNull and the filter below drops it, so code = None produces no
    // "code" key at all.
    def writes(chartOptions: PiezometerChartOptions) = {
      JsObject(Seq(
        "code" -> Json.toJson(chartOptions.code),
        "minYear" -> Json.toJson(chartOptions.minYear),
        "maxYear" -> Json.toJson(chartOptions.maxYear),
        "intervalYear" -> Json.toJson(chartOptions.intervalYear),
        "displayXIntervalYear" -> Json.toJson(chartOptions.displayXIntervalYear),
        "displayYIntervalYear" -> Json.toJson(chartOptions.displayYIntervalYear),
        "dataType" -> Json.toJson(chartOptions.dataType),
        "displayData" -> Json.toJson(chartOptions.displayData)
      ).filterNot(_._2 == JsNull))
    }
  }

  /**
   * This reads only the "id" key, not a PiezometerChartOptions.
   */
  val piezometerChartOptionsRead: Reads[Int] = (JsPath \ "id").read[Int]

  val parser = {
      get[Option[String]]("codebss")~
      get[Option[Double]]("min_annee")~
      get[Option[Double]]("max_annee")~
      get[Option[Double]]("iterations_annee")~
      get[Option[String]]("grillex_annee")~
      get[Option[String]]("grilley_annee")~
      get[Option[String]]("type")~
      // A SQL NULL gives None for these Option columns; the pattern below must list the columns in
      // the same order as this chain.
      get[Option[Boolean]]("afficherdata") map {
      case code~minYear~maxYear~intervalYear~displayXIntervalYear~displayYIntervalYear~dataType~displayData =>
        PiezometerChartOptions(code,minYear,maxYear,intervalYear,displayXIntervalYear, displayYIntervalYear,dataType,displayData)
    }
  }

}
