/*
 * Models one recorded change to a campaign visit field. It can be built from an SQL row with an
 * anorm parser that reads columns by position, and converted to and from JSON.
 */
package fr.belrabex.daeau.campaign.links.visit.modifications

import anorm.SqlParser._
import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

case class VisitModification(idInstallation: Long,
                             idCampaign: Long,
                             idVisit: Option[Long],
                             field: Option[String],
                             previousValue: Option[String],
                             newValue: Option[String],
                             updateLogin: Option[String],
                             updateDate: Option[DateTime])

object VisitModification {
  implicit val parser: RowParser[VisitModification] = {
    // Columns are read by position from 1 to 8, in case-class field order, so the query's select
    // list must keep that order; only columns 1 and 2 are non-optional, so NULL there fails the
    // row.
    get[Long](1) ~
      get[Long](2) ~
      get[Option[Long]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[String]](7) ~
      get[Option[DateTime]](8) map {
      case idInstallation ~ idCampaign ~ idVisit ~ field ~ previousValue ~ newValue ~ updateLogin ~ updateDate =>
        VisitModification(idInstallation, idCampaign, idVisit, field, previousValue, newValue, updateLogin, updateDate)
    }
  }

  /**
   * Format both reads and writes JSON.
   */
  implicit val accessibilitesWrites : Format[VisitModification] = Jsonx.formatCaseClass[VisitModification]
}
