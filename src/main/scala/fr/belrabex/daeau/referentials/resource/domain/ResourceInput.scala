/*
 * Holds a resource record whose fields may all be absent, and converts it in two ways: to and from
 * JSON through a derived Play Format, and from SQL result rows through an Anorm row parser.
 */
package fr.belrabex.daeau.referentials.resource.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

case class ResourceInput(
                    code : Option[String],
                    dateMaj : Option[DateTime],
                    loginMaj : Option[String],
                    name : Option[String],
                    nature : Option[String],
                    resourceType : Option[String],
                    descriptif : Option[String],
                    exploitationComment : Option[String],
                    layerUrl : Option[String],
                    layerCode : Option[String],
                    layerId : Option[Long]
                  )
object ResourceInput {
  /**
   * Though named as writes, this is a full Format, so it also reads JSON, using the Scala field
   * names as keys.
   */
  implicit val resourceInputWrites: Format[ResourceInput] = Jsonx.formatCaseClass[ResourceInput]

  implicit val parser = {
    // Each column is read as an Option, so a NULL gives None rather than failing the row.
    get[Option[String]]("code") ~ get[Option[DateTime]]("datemaj") ~ get[Option[String]]("loginmaj") ~
      get[Option[String]]("nom") ~ get[Option[String]]("nature") ~ get[Option[String]]("type") ~
      get[Option[String]]("descriptif") ~ get[Option[String]]("commentaireexploitation") ~
      get[Option[String]]("urlcouche") ~ get[Option[String]]("codecouche") ~ get[Option[Long]]("idcouche") map {
      // Binding is by position: "nom" becomes name, "type" becomes resourceType. Reordering either
      // side would silently swap fields of the same type.
      case code ~ dateMaj ~ loginMaj ~ name ~ nature ~ resourceType ~ descriptif ~ exploitationComment ~ layerUrl
        ~ layerCode ~ layerId => ResourceInput(code, dateMaj, loginMaj, name, nature, resourceType, descriptif, exploitationComment, layerUrl, layerCode, layerId)
    }
  }

}
