/*
 * Holds one despoliation mode period for a station, with an optional end date and comment, and
 * converts it from SQL rows by column position and to and from JSON.
 */
package fr.belrabex.daeau.station.links.despoliationMode

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

case class DespoliationMode (
                              idStation : Double,
                              startDate : DateTime,
                              endDate : Option[DateTime],
                              despoliationMode : Option[String],
                              comment : Option[String]
                            ){
  /**
   * Compares dates by millisecond instant, so equal instants in different time zones match; as an
   * overload it applies only to arguments statically typed DespoliationMode.
   */
  def equals(dm: DespoliationMode): Boolean = {
    this.idStation == dm.idStation &&
      this.startDate.getMillis == dm.startDate.getMillis &&
      this.endDate.map(_.getMillis) == dm.endDate.map(_.getMillis) &&
      this.despoliationMode == dm.despoliationMode &&
      this.comment == dm.comment
  }
}

object DespoliationMode {

  implicit val parser = {
      // Reads columns by position, so the query must return station id, start, end, mode and
      // comment as columns one to five.
      get[Double](1) ~
      get[DateTime](2) ~
      get[Option[DateTime]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5)
    }.map {
      case idStation~startDate~endDate~despoliationMode~comment =>
        DespoliationMode(idStation,startDate,endDate,despoliationMode,comment)
    }
  implicit val format: Format[DespoliationMode] = Jsonx.formatCaseClass[DespoliationMode]

}
