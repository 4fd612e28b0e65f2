package fr.belrabex.daeau.installation.links.STEP.associatedIndustry

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
  * STEP associated industry link model
  *
  * @param idStation : station identifier
  * @param code : the link id
  * @param startDate : the start date of the link (start validity)
  * @param endDate : the end date of the link (end of validity)
  * @param comment : the comment on the link
  */
case class STEPAssociatedIndustry(idStation: Long, code: Option[Long], startDate: Option[DateTime], endDate: Option[DateTime], comment: Option[String])

object STEPAssociatedIndustry {
  implicit val parser: RowParser[STEPAssociatedIndustry] = {
    import anorm.SqlParser.get
    // Columns are read by 1-based position, so queries must select them in this order; a null
    // first column fails the row, since idStation is not optional.
    get[Long](1) ~ get[Option[Long]](2) ~ get[Option[DateTime]](3) ~ get[Option[DateTime]](4) ~
      get[Option[String]](5) map {
      case idStation~code~startDate~endDate~comment => STEPAssociatedIndustry(idStation, code, startDate, endDate, comment)
    }
  }
  /**
   * Reads and writes JSON keyed by the case class field names.
   */
  implicit val accessibilitesWrites: Format[STEPAssociatedIndustry] = Jsonx.formatCaseClass[STEPAssociatedIndustry]
}
