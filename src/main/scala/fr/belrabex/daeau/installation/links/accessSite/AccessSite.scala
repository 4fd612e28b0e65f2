/*
 * Describes how a station's site is accessed (fence, portal, key box, access panel, closing
 * hardware) and converts it from SQL rows with Anorm and to and from JSON with Play. Rows come in
 * through the implicit positional parser; JSON goes through the generated Format.
 */
package fr.belrabex.daeau.installation.links.accessSite
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.Format

case class AccessSite(
                    idStation: Long,
                    fence: Option[Boolean],
                    fenceType: Option[Long],
                    fenceHeight: Option[Float],
                    fenceState: Option[Long],
                    portal: Option[Boolean],
                    portalType: Option[Long],
                    portalState: Option[Long],
                    keyBox: Option[Boolean],
                    typekeys: Option[Long],
                    keyBoxState: Option[Long],
                    panelAccessRestriction: Option[Boolean],
                    panelState: Option[Long],
                    accessType: Option[Long],
                    closingBrand: Option[String],
                    closingModel: Option[String]) {
}

object AccessSite {

  // Columns are read by position, in the order of the case class fields
  implicit val parser = {
    // Anorm column indexes start at 1, and idStation is the only non-optional column, so a NULL
    // there fails the row.
    get[Long](1) ~
      get[Option[Boolean]](2) ~
      get[Option[Long]](3) ~
      get[Option[Float]](4) ~
      get[Option[Long]](5) ~
      get[Option[Boolean]](6) ~
      get[Option[Long]](7) ~
      get[Option[Long]](8) ~
      get[Option[Boolean]](9) ~
      get[Option[Long]](10) ~
      get[Option[Long]](11) ~
      get[Option[Boolean]](12) ~
      get[Option[Long]](13) ~
      get[Option[Long]](14) ~
      get[Option[String]](15) ~
      get[Option[String]](16) map {
      // Names bind by position, so swapping two Option[Long] columns still compiles but fills the
      // wrong fields.
      case idStation ~ fence ~ fenceType ~ fenceHeight ~ fenceState ~ portal ~ portalType ~ portalState ~ keyBox ~
        typekeys ~ keyBoxState ~ panelAccessRestriction ~ panelState ~ accessType ~ closingBrand ~ closingModel =>
        AccessSite(idStation, fence, fenceType, fenceHeight, fenceState, portal, portalType, portalState, keyBox,
          typekeys, keyBoxState, panelAccessRestriction, panelState, accessType, closingBrand, closingModel)
    }
  }

  /**
   * Derives both reading and writing, with JSON keys taken from the field names.
   */
  implicit val accessibilitesWrites: Format[AccessSite] = Jsonx.formatCaseClass[AccessSite]
}
