/*
 * Holds one station's measurement-method settings, where every field except the station id is
 * optional. Rows are read into it by position through the Anorm parser, and JSON conversion comes
 * from a derived format. The columns string names ten columns in the same order as the parser's
 * positions.
 */
package fr.belrabex.daeau.station.links.measureMethod

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class MeasureMethod(idStation: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                         method: Option[Double] = None, periodicity: Option[Int] = None, comment: Option[String] = None,
                         depth: Option[Double] = None, measureOffset: Option[Double] = None,
                         periodicityAcqui: Option[Int] = None, precision: Option[Int] = None){

  // Dates are compared by instant (millis), not by their time zone
  def equals(m: MeasureMethod): Boolean ={
      this.idStation == m.idStation &&
      this.startDate.map(p => p.getMillis) == m.startDate.map(p => p.getMillis) && this.endDate.map(p => p.getMillis) == m.endDate.map(p => p.getMillis) &&
      this.method == m.method && this.periodicity == m.periodicity &&
      this.depth == m.depth && this.comment == m.comment && this.measureOffset == m.measureOffset &&
      this.periodicityAcqui == m.periodicityAcqui && this.precision == m.precision
  }

}

object MeasureMethod {
  implicit val format = Jsonx.formatCaseClass[MeasureMethod]

  val parser: RowParser[MeasureMethod] = {
        // Anorm column positions start at 1; only the station id is non-optional, so a null there
        // fails the row.
        get[Int](1) ~
        get[Option[DateTime]](2) ~
        get[Option[DateTime]](3) ~
        get[Option[Double]](4) ~
        get[Option[Int]](5) ~
        get[Option[String]](6) ~
        get[Option[Double]](7) ~
        get[Option[Double]](8) ~
        get[Option[Int]](9) ~
        get[Option[Int]](10) map {
      case idStation~startDate~endDate~method~periodicity~comment~depth~measureOffset~periodicityAcqui~precision =>
        MeasureMethod(idStation, startDate, endDate, method, periodicity, comment, depth, measureOffset,
          periodicityAcqui, precision)
    }
  }

  /**
   * The first name pairs with idStation, and the rest follow the case-class fields in order.
   */
  val columns = "codepiezometre,datedebut,datefin,methode,periodicite,commentaires,profondeurnappe,compensationmesure,periodicite_acquis,precision"
}
