/*
 * Reads a seven-column SQL row, whose numeric ids arrive as Double, into
 * StationContributorDBDouble through the anorm parser; toLink then turns it into a
 * StationContributorLink with Long ids.
 */
package fr.belrabex.daeau.station.links.contributor

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

case class StationContributorDBDouble (idStation: Double,
                                       idContributor: Option[Double],
                                       startDate: Option[DateTime],
                                       endDate: Option[DateTime],
                                       internalReference: Option[String],
                                       contributorType: Option[Double],
                                       contactCode: Option[Double]) {

  /**
   * toLong truncates toward zero, so 42.0 and 42.9 both give 42; contributorType is passed on
   * still as a Double.
   */
  def toLink = StationContributorLink(idStation.toLong, idContributor.map(_.toLong), startDate, endDate, internalReference,
    contributorType, contactCode.map(_.toLong))
}

object StationContributorDBDouble {
  // Columns are read by position (1-based)
  val parser: RowParser[StationContributorDBDouble] = {
    // Only column 1 is read as non-optional, so a null station id makes the row fail to parse.
    get[Double](1) ~
      get[Option[Double]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[String]](5) ~
      get[Option[Double]](6) ~
      get[Option[Double]](7) map {
      case idStation ~ idContributor ~ startDate ~ endDate ~ internalReference ~ contributorType ~ contactCode =>
        StationContributorDBDouble(idStation, idContributor, startDate, endDate, internalReference, contributorType, contactCode)
    }
  }
}
