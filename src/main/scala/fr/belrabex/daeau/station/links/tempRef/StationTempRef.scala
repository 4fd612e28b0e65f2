package fr.belrabex.daeau.station.links.tempRef

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
  * A station temperature reference
  *
  * @param idStation id of the station
  * @param startDate start date
  * @param endDate end date
  * @param tempRef temperature reference
  * @param comment comment
  */
case class StationTempRef (idStation : Long, startDate : Option[DateTime], endDate : Option[DateTime],
                           tempRef : Option[Long], comment : Option[String]) {
  // Dates are compared by their instant in milliseconds
  def equals(tf: StationTempRef): Boolean = {
    // This overloads equals rather than overriding equals(Any), so == on values typed as Any, and
    // hash-based collections, still use the case-class equality.
    idStation == tf.idStation &&
      startDate.map(_.getMillis) == tf.startDate.map(_.getMillis) &&
      endDate.map(_.getMillis) == tf.endDate.map(_.getMillis) &&
      tempRef == tf.tempRef && comment == tf.comment
  }
}

object StationTempRef {
  implicit val parser: RowParser[StationTempRef] = {
    // Columns are read by position, starting at 1, so the query must select them in exactly this
    // order.
    get[Long](1) ~
      get[Option[DateTime]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[Long]](4) ~
      get[Option[String]](5) map {
      case idStation ~ startDate ~ endDate ~ tempRef ~ comment =>
        StationTempRef(idStation, startDate, endDate, tempRef, comment)
    }
  }

  implicit val format: Format[StationTempRef] = Jsonx.formatCaseClass[StationTempRef]
}
