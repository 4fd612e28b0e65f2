/*
 * Models a station's height reference with optional validity dates, built from a SQL row by column
 * position and converted to and from JSON. The columns string lists the nine column names in the
 * order the parser reads them.
 */
package fr.belrabex.daeau.station.links.landmark

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

case class Landmark(idStation: Long,
                    startDate: Option[DateTime] = None,
                    endDate: Option[DateTime] = None,
                    height: Option[Double] = None,
                    origin: Option[Int] = None,
                    comment: Option[String] = None,
                    altimetrySystemNature: Option[Int] = None,
                    altimetrySystemDate: Option[DateTime] = None,
                    updateDate: Option[DateTime] = None
                   ) {
  // Dates are compared by their instant in milliseconds; updateDate is not compared
  def equals(l: Landmark): Boolean = {
    // This overloads equals for a Landmark argument only, so == and hash-based collections still
    // use the generated case class equality, which does compare updateDate.
    this.idStation == l.idStation &&
      this.startDate.map(_.getMillis) == l.startDate.map(_.getMillis) &&
      this.endDate.map(_.getMillis) == l.endDate.map(_.getMillis) &&
      this.height == l.height &&
      this.origin == l.origin &&
      this.comment == l.comment &&
      this.altimetrySystemNature == l.altimetrySystemNature &&
      this.altimetrySystemDate.map(_.getMillis) == l.altimetrySystemDate.map(_.getMillis)
  }
}

object Landmark {
  /**
   * Columns are read by 1-based position, so a query must select them in the order of columns;
   * each Option field turns a SQL NULL into None.
   */
  implicit val parser = {
    get[Long](1) ~
      get[Option[DateTime]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[Double]](4) ~
      get[Option[Int]](5) ~
      get[Option[String]](6) ~
      get[Option[Int]](7) ~
      get[Option[DateTime]](8) ~
      get[Option[DateTime]](9) map {
      case idStation ~ startDate ~ endDate ~ height ~ origin ~ comment ~ altimetrySystemNature ~ altimetrySystemDate ~ updateDate =>
        Landmark(idStation, startDate, endDate, height, origin, comment, altimetrySystemNature,
          altimetrySystemDate, updateDate)
    }
  }

  implicit val format: Format[Landmark] =
    Jsonx.formatCaseClass[Landmark]

  /**
   * Position 1 is codepiezometre, feeding idStation, and position 9 is datemaj, feeding
   * updateDate.
   */
  val columns = "codepiezometre,datedebut,datefin,hauteur,origine,commentaires,naturesystemealti,datesystemealti,datemaj"
}
