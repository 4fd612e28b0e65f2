/*
 * Carries one piezometer's measure summary (optional start date, min, max and value, plus two
 * counts) and builds it from SQL rows through an Anorm parser or converts it to and from JSON.
 */
package fr.belrabex.daeau.piezometry.model.situation

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import org.joda.time.DateTime

case class PiezometerSituationMeasures(piezometerId: Int,
                                       startDate: Option[DateTime],
                                       min: Option[Double],
                                       max: Option[Double],
                                       value: Option[Double],
                                       measuresCount: Int,
                                       allMeasuresCount: Int)

object PiezometerSituationMeasures {
  /**
   * Derived from the constructor, so JSON keys follow the field names, giving "value" rather than
   * the column name "valeur".
   */
  implicit val situationFormat = Jsonx.formatCaseClass[PiezometerSituationMeasures]

  val parser: RowParser[PiezometerSituationMeasures] = {
    // Option columns turn SQL NULL into None, while the Int columns must be non-null or the row
    // fails to parse.
    get[Int]("piezometerId") ~
      get[Option[DateTime]]("startDate") ~
      get[Option[Double]]("min") ~
      get[Option[Double]]("max") ~
      get[Option[Double]]("valeur") ~
      get[Int]("measuresCount") ~
      get[Int]("allMeasuresCount") map {
      case piezometerId ~ startDate ~ min ~ max ~ value ~ measuresCount ~ allMeasuresCount =>
        PiezometerSituationMeasures(piezometerId, startDate, min, max, value, measuresCount, allMeasuresCount)
    }
  }
}
