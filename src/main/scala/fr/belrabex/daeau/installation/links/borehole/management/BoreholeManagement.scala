package fr.belrabex.daeau.installation.links.borehole.management

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
  * A Model of borehole management data
  *
  * @param idStation of the borehole
  * @param prescriptionFollowUp follow up of pumping regime
  * @param needRevision True if borehole need revision
  */
case class BoreholeManagement(
  idStation: Long,
  monitoringProgram: Option[Boolean],
  lowFlowReduction: Option[Double],
  hydroNoticeDate: Option[DateTime],
  CODERSTDate: Option[DateTime],
  DUPdecreeDate: Option[DateTime],
  advancementProc: Option[Long],
  prescriptionFollowUp: Option[Boolean],
  needRevision: Option[Boolean],
  vulnerability: Option[Long]
)

object BoreholeManagement {
  /**
    * SQL parser, reading the columns by position
    */
  implicit val parser: RowParser[BoreholeManagement] = {
    // Positions are 1-based and must follow the SELECT column order, which also matches the case
    // class field order; reordering the query silently swaps same-typed values.
    get[Long](1) ~
    get[Option[Boolean]](2) ~
    get[Option[Double]](3) ~
    get[Option[DateTime]](4) ~
    get[Option[DateTime]](5) ~
    get[Option[DateTime]](6) ~
    get[Option[Long]](7) ~
    get[Option[Boolean]](8) ~
    get[Option[Boolean]](9) ~
    get[Option[Long]](10) map {
      // The pattern binds values in column order, so each name must stay at the same position as
      // its get.
      case idStation ~ monitoringProgram ~ lowFlowReduction ~ hydroNoticeDate ~ cODERSTDate ~
        dUPdecreeDate ~ advancementProc ~ prescriptionFollowUp ~ needRevision ~ vulnerability =>
        BoreholeManagement(idStation, monitoringProgram, lowFlowReduction, hydroNoticeDate, cODERSTDate,
          dUPdecreeDate, advancementProc, prescriptionFollowUp, needRevision, vulnerability)
    }
  }

  /**
   * Despite its name this Format both reads and writes, using the case class field names as JSON
   * keys.
   */
  implicit val writer: Format[BoreholeManagement] = Jsonx.formatCaseClass[BoreholeManagement]
}
