/*
 * Models an industrial installation site as a flat record and converts it both from database rows
 * and to and from JSON. The anorm parser reads one row of French-named columns into the case class
 * in field order. The implicit format handles JSON with keys equal to the field names. The extra
 * Reads handles a site nested under an "installationIndusSite" key.
 */
package fr.belrabex.daeau.installation.model.industrialSite

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Only id is required; every other field is optional, so a null column or an absent JSON key
 * becomes None.
 */
case class InstallationIndusSite(id : Int,
                                 code : Option[String],
                                 installationType : Option[Int],
                                 name : Option[String],
                                 townCode : Option[String],
                                 dataOrigin : Option[String],
                                 activityStatus : Option[Int],
                                 activityCode : Option[String],
                                 activityCode2 : Option[String],
                                 activityCode3 : Option[String],
                                 activityCode4 : Option[String],
                                 staff : Option[Int],
                                 effectiveTranche : Option[Int],
                                 siret : Option[String],
                                 categoryActivity : Option[Int],
                                 icpe : Option[Boolean],
                                 dischargeAgreement : Option[Boolean],
                                 agreementStartDate : Option[DateTime],
                                 agreementEndDate : Option[DateTime])

object InstallationIndusSite {
  // format is defined below, so it is resolved lazily at read time
  val installationIndusSiteRead : Reads[InstallationIndusSite] =
    (JsPath \ "installationIndusSite").lazyRead(format)

  /**
   * Each get reads one column by name, and the ~ chain builds nested pairs in the order the
   * columns are listed.
   */
  val parser: RowParser[InstallationIndusSite] = {
    // codeinstallation is read as a plain Int, so a null value or a missing column makes the whole
    // row fail to parse.
    get[Int]("codeinstallation") ~
      get[Option[String]]("identifiant") ~
      get[Option[Int]]("typeinstallation") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("codecommune") ~
      get[Option[String]]("originedonnees") ~
      get[Option[Int]]("statutactivite") ~
      get[Option[String]]("codeactivite") ~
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
      get[Option[DateTime]]("datefinconvention") map {
      // The pattern must name the same nineteen columns in the same order as the chain above.
      // Swapping two columns of the same type, such as codeactivite and codeactivite2, would still
      // compile but put the data in the wrong fields.
      case  code ~
            identifiant ~
            typeinstallation ~
            nom ~
            codeCommune ~
            originesDonnees ~
            statutActivite ~
            codeActivite ~
            codeActivite2 ~
            codeActivite3 ~
            codeActivite4 ~
            personnel ~
            trancheEffectif ~
            siret ~
            categorieActivite ~
            icpe~
            conventionDeversement ~
            dateDebutConvention ~
            dateFinConvention =>
        // The arguments are positional: the row's codeinstallation becomes id and identifiant
        // becomes code.
        InstallationIndusSite(
            code,
            identifiant,
            typeinstallation,
            nom,
            codeCommune,
            originesDonnees,
            statutActivite,
            codeActivite,
            codeActivite2,
            codeActivite3,
            codeActivite4,
            personnel,
            trancheEffectif,
            siret,
            categorieActivite,
            icpe,
            conventionDeversement,
            dateDebutConvention,
            dateFinConvention
        )
    }
  }

  /**
   * This single Format serves for both reading and writing, and installationIndusSiteRead also
   * uses it.
   */
  implicit val format: Format[InstallationIndusSite] = Jsonx.formatCaseClass[InstallationIndusSite]
}
