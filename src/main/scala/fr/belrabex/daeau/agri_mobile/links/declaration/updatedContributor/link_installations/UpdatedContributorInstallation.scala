/*
 * Turns a database row into a record linking a survey and an installation to an optional
 * contributor, with update login, date and mode, and converts that record to and from JSON. The
 * row parser chains seven column readers and maps the result into the case class.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_installations

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class UpdatedContributorInstallation(surveyId: Long,
                                          idContributor: Option[Long],
                                          idInstallation: Long,
                                          isTemp: Option[Boolean],
                                          updateLogin: Option[String],
                                          updateDate: Option[DateTime],
                                          mode: Option[String])

object UpdatedContributorInstallation {
  // columns are read by position (1-based)
  implicit val parser : RowParser[UpdatedContributorInstallation] = {
    // Only columns 1 and 3 must be non-null, or the row fails to parse; a null in any other column
    // becomes None.
    get[Long](1) ~
      get[Option[Long]](2) ~
      get[Long](3) ~
      get[Option[Boolean]](4) ~
      get[Option[String]](5) ~
      get[Option[DateTime]](6) ~
      get[Option[String]](7) map {
      case surveyId ~ idContributor ~ idInstallation ~ isTemp ~ updateLogin ~ updateDate ~ mode =>
        UpdatedContributorInstallation(surveyId, idContributor, idInstallation, isTemp, updateLogin, updateDate, mode)
    }
  }

  /**
   * Although named writer, this is a Format, so it reads JSON as well as writing it.
   */
  implicit val writer: Format[UpdatedContributorInstallation] = Jsonx.formatCaseClass[UpdatedContributorInstallation]
}
