/*
 * Holds a monthly SPI value, with a bracketed text form, a JSON writer and an SQL row parser.
 */
package fr.belrabex.daeau.piezometry.domain

import java.text.DecimalFormat

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import play.api.libs.json.Writes

case class SPIMeasure(month: String, value: Double) {
  def getSPIMeasureString(): String = {
    val df = new DecimalFormat("#.###")
    // CEILING rounds toward positive infinity at three decimals, so 1.2341 gives "1.235"; the
    // replace below turns a locale comma separator into a dot.
    df.setRoundingMode(java.math.RoundingMode.CEILING)
    "[" + month + "," + df.format(value).replace(",", ".") + "]"
  }
}

object SPIMeasure {
  implicit val SPIMeasureWrites: Writes[SPIMeasure] = Jsonx.formatCaseClass[SPIMeasure]

  /**
   * Reads the mois and valeur columns; a missing column or wrong type fails the row.
   */
  val parser: RowParser[SPIMeasure] = {
    get[String]("mois") ~
      get[Double]("valeur") map {
      case month ~ value =>
        SPIMeasure(month, value)
    }
  }
}
