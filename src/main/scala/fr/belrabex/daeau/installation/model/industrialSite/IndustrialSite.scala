/*
 * Maps an industrial site record between JSON and database rows. The case class holds eighteen
 * optional fields. The companion object supplies a JSON format, a reader for an object that wraps
 * a site together with a separate integer id, and an Anorm row parser that builds the same class
 * from SQL columns.
 */
package fr.belrabex.daeau.installation.model.industrialSite

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class IndustrialSite(
  id: Option[Int],
  familyCode: Option[Int],
  sevesoCode: Option[Int],
  activityCode: Option[String],
  refurbishedSite: Option[Boolean],
  redevelopedSite: Option[Boolean],
  activityStatus: Option[Int],
  activityCode2: Option[String],
  activityCode3: Option[String],
  activityCode4: Option[String],
  staff: Option[Int],
  effectiveTranche: Option[Int],
  siret: Option[String],
  categoryActivity: Option[Int],
  icpe: Option[Boolean],
  dischargeAgreement: Option[Boolean],
  agreementStartDate: Option[DateTime],
  agreementEndDate: Option[DateTime]
)

object IndustrialSite {
  // Declared first so that industrialSiteRead captures an initialised format
  implicit val format: Format[IndustrialSite] = Jsonx.formatCaseClass[IndustrialSite]

  /**
   * Reading {"industrialSite": {...}, "id": 5} gives (site, 5). If either key is missing or has
   * the wrong type, the result is a JsError.
   */
  val industrialSiteRead: Reads[(IndustrialSite, Int)] = (
    (JsPath \ "industrialSite").read[IndustrialSite] and
    (JsPath \ "id").read[Int]
  ).tupled

  val parser =
    // Every column must be present in the result set. A SQL NULL becomes None.
    get[Option[Int]]("codeinstallation") ~
      get[Option[Int]]("codefamille") ~
      get[Option[Int]]("codeseveso") ~
      get[Option[String]]("codeactivite") ~
      get[Option[Boolean]]("siteremisaneuf") ~
      get[Option[Boolean]]("siteredeveloppe") ~
      get[Option[Int]]("statutactivite") ~
      get[Option[String]]("codeactivite2") ~
      get[Option[String]]("codeactivite3") ~
      get[Option[String]]("codeactivite4") ~
      get[Option[Int]]("personnel") ~
      get[Option[Int]]("trancheeffectif") ~
      get[Option[String]]("siret") ~
      get[Option[Int]]("categorieactivite") ~
      get[Option[Boolean]]("icpe") ~
      get[Option[Boolean]]("conventiondeversement") ~
      get[Option[DateTime]]("datedebutconvention") ~
      get[Option[DateTime]]("datefinconvention") map{
      // The pattern is positional, so the order of names here must match the order of the gets
      // above. Swapping two columns of the same type would compile but silently mix the fields.
      case id ~ familyCode ~ sevesoCode ~ activityCode ~ refurbishedSite ~ redevelopedSite ~
        activityStatus ~ activityCode2 ~ activityCode3 ~ activityCode4 ~ staff ~ effectiveTranche ~
            siret ~ categoryActivity ~ icpe ~ dischargeAgreement ~ agreementStartDate ~ agreementEndDate =>
        // The codeinstallation column becomes the site's id.
        IndustrialSite(
          id, familyCode, sevesoCode, activityCode, refurbishedSite, redevelopedSite,
          activityStatus, activityCode2, activityCode3, activityCode4, staff, effectiveTranche,
          siret, categoryActivity, icpe, dischargeAgreement, agreementStartDate, agreementEndDate
        )

    }
}
