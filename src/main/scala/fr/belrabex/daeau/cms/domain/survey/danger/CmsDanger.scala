/*
 * Defines a danger record whose fields are all optional, with a Play JSON format for reading and
 * writing it and an Anorm row parser that builds it from a SQL row. The parser and the case class
 * must stay aligned field for field, because values are matched by position, not by column name.
 */
package fr.belrabex.daeau.cms.domain.survey.danger

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class CmsDanger(idDanger : Option[Long] = None,
                     idSurvey : Option[Long] = None,
                     siteType  : Option[Long] = None,
                     siteCode : Option[Long] = None,
                     lexiconType : Option[String] = None,
                     dangerousSituation : Option[Long] = None,
                     comment : Option[String] = None,
                     idVisit : Option[Long] = None,
                     idCampaign : Option[Long] = None,
                     idLinkedQuestion : Option[Long] = None,
                     idLinkedParagraph : Option[Long] = None,
                     definitionDate : Option[DateTime] = None,
                     resolutionDate : Option[DateTime] = None)
object CmsDanger {
  /**
   * Jsonx derives both reads and writes from the case class fields.
   */
  implicit val format: Format[CmsDanger] = Jsonx.formatCaseClass[CmsDanger]

  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[CmsDanger] = {
    // Anorm positions start at 1, so column 1 fills idDanger and column 13 fills resolutionDate;
    // the Option types turn SQL NULLs into None.
    get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[Long]](3) ~
      get[Option[Long]](4) ~
      get[Option[String]](5) ~
      get[Option[Long]](6) ~
      get[Option[String]](7) ~
      get[Option[Long]](8) ~
      get[Option[Long]](9) ~
      get[Option[Long]](10) ~
      get[Option[Long]](11) ~
      get[Option[DateTime]](12) ~
      get[Option[DateTime]](13) map {
      // The pattern unpacks the left-nested ~ chain in the order it was built.
      case idDanger ~ idSurvey ~ siteType ~ siteCode ~ lexiconType ~ dangerousSituation ~ comment ~
        idVisit ~ idCampaign ~ idLinkedQuestion ~ idLinkedParagraph ~ definitionDate ~ resolutionDate =>
        CmsDanger(idDanger, idSurvey, siteType, siteCode, lexiconType, dangerousSituation, comment, idVisit,
          idCampaign, idLinkedQuestion, idLinkedParagraph, definitionDate, resolutionDate)
    }
  }
}
