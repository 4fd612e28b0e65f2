/*
 * Defines a resource record that is read from database rows through an Anorm row parser and
 * converted to and from JSON through a Jsonx-generated Format. The parser maps French column names
 * onto the English field names.
 */
package fr.belrabex.daeau.referentials.resource.domain

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class Resource(id: Long, code: Option[String], dateMaj: Option[DateTime], loginMaj: Option[String], name: Option[String],
                    nature: Option[String], resourceType: Option[String], descriptif: Option[String], exploitationComment: Option[String],
                    layerUrl: Option[String], layerCode: Option[String], layerId: Option[Long])
object Resource {
  /**
   * The value is a Format, so it reads JSON as well as writing it.
   */
  implicit val resourceWrites: Format[Resource] = Jsonx.formatCaseClass[Resource]

  implicit val parser: RowParser[Resource] = {
    // Only id is read as non-optional, so a null id makes parsing fail, while the other null
    // columns become None.
    get[Long]("id") ~
      get[Option[String]]("code") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("nature") ~
      get[Option[String]]("type") ~
      get[Option[String]]("descriptif") ~
      get[Option[String]]("commentaireexploitation") ~
      get[Option[String]]("urlcouche") ~
      get[Option[String]]("codecouche") ~
      get[Option[Long]]("idcouche") map {
      // The twelve values bind by position, so this pattern must follow the order of the parsers
      // above.
      case idResource ~ code ~ dateMaj ~ loginMaj ~ name ~ nature ~ resourceType ~
        descriptif ~ exploitationComment ~ layerUrl ~ layerCode ~ layerId =>
        Resource(idResource, code, dateMaj, loginMaj, name, nature, resourceType, descriptif, exploitationComment,
          layerUrl, layerCode, layerId)
    }
  }
}
