/*
 * Holds a document's optional links to survey, installation, question, visit and campaign, with a
 * Play JSON format and an Anorm row parser so one value travels between SQL rows and JSON.
 */
package fr.belrabex.daeau.cms.domain.survey.answer

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.json._

case class CmsAnswerDoc(idSurvey: Option[Long] = None,
                       idInstallation: Option[Long] = None,
                       idLinkedQuestion: Option[Long] = None,
                       docName: Option[String] = None,
                       description: Option[String] = None,
                       idVisit: Option[Long] = None,
                       idCampaign: Option[Long] = None)

object CmsAnswerDoc {

  implicit val format: Format[CmsAnswerDoc] = Jsonx.formatCaseClass[CmsAnswerDoc]

  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[CmsAnswerDoc] = {
      // Anorm column indexes start at 1, so the row's first seven columns fill the fields, and a
      // SQL NULL becomes None.
      get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[String]](4) ~
      get[Option[String]](5) ~
      get[Option[Long]](6) ~
      get[Option[Long]](7)
    } map {
      // The ~ pattern unpacks the chained results left to right, in the same order as the get
      // calls.
      case idSurvey~idInstallation~idLinkedQuestion~docName~description~idVisit~idCampaign =>
        CmsAnswerDoc(idSurvey, idInstallation, idLinkedQuestion, docName, description, idVisit, idCampaign)
    }

}
