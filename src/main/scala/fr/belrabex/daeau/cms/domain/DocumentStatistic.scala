/*
 * Converts statistic rows from SQL results to the case class, and the case class to and from Play
 * JSON.
 */
package fr.belrabex.daeau.cms.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

case class DocumentStatistic(id           : Option[Int],
                            login         : String,
                            statisticDate : DateTime,
                            module        : String,
                            identifiant   : Option[String],
                            document      : Option[String])

object DocumentStatistic {
  /**
   * Columns are read by name in constructor order; statisticDate comes from column datestat, and
   * the Option columns turn SQL NULL into None.
   */
  implicit val parser = {
    get[Option[Int]]("id") ~
      get[String]("login") ~
      get[DateTime]("datestat") ~
      get[String]("module") ~
      get[Option[String]]("identifiant") ~
        get[Option[String]]("document") map {
      case id ~ login ~ statisticDate ~ module ~ identifiant ~ document =>
        DocumentStatistic(id, login, statisticDate, module, identifiant, document)
    }
  }

  /**
   * JSON keys follow the field names, so the date appears as statisticDate, not datestat.
   */
  implicit val format = Jsonx.formatCaseClass[DocumentStatistic]
}
