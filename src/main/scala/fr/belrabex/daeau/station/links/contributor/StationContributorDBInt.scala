/*
 * Holds one database row linking a station to a contributor and turns it into the
 * StationContributorLink used elsewhere. The parser reads columns by position, so the query's
 * column order must match. toLink widens both ids to Long.
 */
package fr.belrabex.daeau.station.links.contributor

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime

case class StationContributorDBInt(idStation: Int,
                                   idContributor: Option[Int],
                                   startDate: Option[DateTime],
                                   endDate: Option[DateTime],
                                   internalReference: Option[String],
                                   contributorType: Option[Double],
                                   contactCode: Option[Double]) {

  /**
   * Other fields pass through unchanged. contactCode is a Double, so longValue truncates it: 42.9
   * becomes 42. None stays None.
   */
  def toLink = StationContributorLink(
    idStation,
    idContributor match {case Some(id) => Some(id.longValue) case _ => None},
    startDate,
    endDate,
    internalReference,
    contributorType,
    contactCode match {case Some(id) => Some(id.longValue) case _ => None})
}

object StationContributorDBInt {
  val parser: RowParser[StationContributorDBInt] = {
      // Columns 1 to 7 are read by 1-based position. Only column 1 is non-optional, so a NULL
      // station id makes the row fail to parse.
      get[Int](1) ~
      get[Option[Int]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[String]](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) map {
      case idStation ~ idContributor ~ startDate ~ endDate ~ internalReference ~ contributorType ~ contactCode =>
        StationContributorDBInt(idStation, idContributor, startDate, endDate, internalReference, contributorType, contactCode)
    }
  }
}
