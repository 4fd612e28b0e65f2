/*
 * Holds one danger-document row, linking survey, site, danger, visit and campaign ids with a name
 * and description, and converts it to and from JSON and SQL results.
 */
package fr.belrabex.daeau.cms.domain.survey.danger

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~

case class CmsDangerDoc(idSurvey: Option[Long], siteType: Option[Long], siteCode: Option[Long], idDanger: Option[Long],
                        docName: Option[String], description: Option[String], idVisit: Option[Long],
                        idCampaign: Option[Long])

object CmsDangerDoc {
  implicit val format = Jsonx.formatCaseClass[CmsDangerDoc]

  implicit val parser = {
    // Columns are read by position 1 to 8, so the query must select them in constructor order; a
    // NULL becomes None.
    get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[Long]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[Long]](7) ~
      get[Option[Long]](8) map {
      case idSurvey ~ siteType ~ siteCode ~ idDanger ~ docName ~ description ~ idVisit ~ idCampaign =>
        CmsDangerDoc(idSurvey, siteType, siteCode, idDanger, docName, description, idVisit, idCampaign)
    }
  }
}
