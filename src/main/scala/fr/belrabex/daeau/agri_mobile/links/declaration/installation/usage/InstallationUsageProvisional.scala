/*
 * Represents one provisional water usage attached to an installation, read from a database row and
 * sent as JSON. The Anorm parser in the companion reads each named column and builds the case
 * class from the columns in declaration order. The JSON format covers the same fields, so one
 * value moves from a SQL result to the web layer with no extra mapping step.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Only idInstallation and idUsage have no default, so a value can be built from those two keys
 * alone, with every other field set to None.
 */
case class InstallationUsageProvisional(
  idInstallation: Long,
  idUsage: Long,
  requestedYear : Option[Int] = None,
  requestedYearVolume: Option[Double] = None,
  idCulture: Option[Long] = None,
  nbRotation: Option[Int] = None,
  area: Option[Double] =None,
  irrigationMode: Option[Long] = None,
  groundType: Option[Long] = None,
  groundDepth: Option[Long] = None,
  comment: Option[String] = None,
  updateDate: Option[DateTime] = None,
  updateLogin: Option[String] = None,
  idSurvey: Option[Long] = None,
  irrigationType: Option[Long] = None,
  idExploitation: Option[Long] = None,
  requestPrelevement: Option[Long] = None,
  idProvisionalUsage: Option[Long] = None,
  currentYear: Option[Boolean] = None,
  adjustedVolume: Option[Boolean] = None,
  lowWaterVolume: Option[Double] = None
)

object InstallationUsageProvisional {
  /**
   * The two non-Option getters fail the whole row parse when their column is missing or null; the
   * other nineteen yield None instead.
   */
  implicit val parser = {
    get[Long]("codeinstallation") ~
      get[Long]("idusage") ~
      get[Option[Int]]("anneedemande") ~
      get[Option[Double]]("volumedemandeannuel") ~
      get[Option[Long]]("idculture") ~
      get[Option[Int]]("nbrotation") ~
      get[Option[Double]]("surface") ~
      get[Option[Long]]("modeirrigation") ~
      get[Option[Long]]("typesol") ~
      get[Option[Long]]("profondeursol") ~
      get[Option[String]]("commentaires") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[Long]]("enqueteid") ~
      get[Option[Long]]("typeirrigation") ~
      get[Option[Long]]("idexploitation") ~
      get[Option[Long]]("sollicitation") ~
      get[Option[Long]]("idusageprevi") ~
      get[Option[Boolean]]("anneeencours") ~
      get[Option[Boolean]]("volumeajuste") ~
      get[Option[Double]]("volumeetiage") map {
      // Binding is by position only, and many fields share the type Option[Long], so swapping two
      // getters would still compile but fill the wrong fields.
      case idinstallation ~ idusage ~ requestedYear ~ requestedYearVolume ~ idculture ~ nbrotation ~ surface ~
        modeirrigation ~ typesol ~ profondeursol ~ commentaires ~ datemaj ~ loginmaj ~
        enqueteid ~ typeirrigation ~idexploitation ~ sollicitation ~ idusageprevi ~ current_year ~ adjusted_volume ~ low_water_volume =>
        // Column names differ from field names, for example "sollicitation" fills
        // requestPrelevement and "enqueteid" fills idSurvey.
        InstallationUsageProvisional(idinstallation, idusage, requestedYear, requestedYearVolume, idculture, nbrotation, surface,
          modeirrigation, typesol, profondeursol, commentaires, datemaj, loginmaj, enqueteid,
          typeirrigation, idexploitation, sollicitation, idusageprevi, current_year, adjusted_volume, low_water_volume)
    }
  }

  // JSON format generated for all 21 fields; JsNull values are omitted on write
  implicit val accessibilitesWrites: Format[InstallationUsageProvisional] = Jsonx.formatCaseClass[InstallationUsageProvisional]
}
