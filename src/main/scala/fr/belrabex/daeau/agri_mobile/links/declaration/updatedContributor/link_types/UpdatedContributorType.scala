/*
 * Models a contributor-type change for an exploitation within a survey; rows are read from SQL by
 * the positional Anorm parser, the Jsonx format handles JSON, and toContributorType builds one
 * from an ExploitationContributor with placeholder survey and audit values.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.exploitation.contributors.ExploitationContributor
import org.joda.time.DateTime
import anorm.SqlParser._
import anorm.~

case class UpdatedContributorType (surveyId: Long, idExploitation: Long, idContributor: Option[Long], isTemp: Option[Boolean], contributorType: Int, updateLogin: Option[String], updateDate: Option[DateTime], mode: Option[String])

object UpdatedContributorType {

  /**
    * Parse an UpdatedContributorType from a ResultSet
    */
  implicit val parser = {
    // Columns are read by position starting at 1, so the query must select them in constructor
    // order; only the five Option columns accept SQL null.
    get[Long](1) ~
      get[Long](2) ~
      get[Option[Long]](3) ~
      get[Option[Boolean]](4) ~
      get[Int](5) ~
      get[Option[String]](6) ~
      get[Option[DateTime]](7) ~
      get[Option[String]](8) map {

      case surveyId ~ idExploitation ~ idContributor ~ isTemp ~ contributorType ~ updateLogin ~ updateDate ~ mode =>
        UpdatedContributorType(surveyId, idExploitation, idContributor, isTemp, contributorType, updateLogin, updateDate, mode)
    }
  }

  implicit val writer = Jsonx.formatCaseClass[UpdatedContributorType]

  def toContributorType(exploitationContributorType: ExploitationContributor): UpdatedContributorType = {
    // Fills -1 as survey id, false for isTemp, empty login and mode and no date;
    // contributorType.get throws when the contributor has no type.
    UpdatedContributorType(-1, exploitationContributorType.idExploitation.toLong,
      exploitationContributorType.contactCode.map(_.toLong), Some(false), exploitationContributorType.contributorType.get, Some(""), None, Some(""))
  }
}
