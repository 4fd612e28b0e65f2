/*
 * Defines a dated measure value along with an anorm parser that reads it from the date and valeur
 * columns.
 */
package fr.belrabex.daeau.station.model
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime

case class MeasureDate(date: DateTime, value: Double)

object MeasureDate {
  implicit val parser: RowParser[MeasureDate] = {
      get[DateTime]("date") ~
      get[Double]("valeur") map {
      case date ~ value=>
        MeasureDate(date, value)
    }
  }
}
