/*
 * Holds one document record that a Play JSON format implicit can read and write, and that an Anorm
 * row parser builds from a SQL result row. The parser requires all seven named columns in the row.
 */
package fr.belrabex.daeau.cms.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class CmsDocumentOutput (cmsId: Int,
                              id: Int,
                             path: Option[String],
                             name: String,
                             login: Option[String],
                             dateMaj: Option[DateTime],
                             token: Option[String])

object CmsDocumentOutput {
  /**
   * Implicit, so Play JSON calls that need this type can find it.
   */
  implicit val cmsDocumentOutputRead = Jsonx.formatCaseClass[CmsDocumentOutput]

  val parser: RowParser[CmsDocumentOutput] = {
    get[Int]("id") ~
      get[Int]("nodocument") ~
      get[Option[String]]("chemindocument") ~
      get[String]("nom") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("tokendocument") map {
      // Fields bind by position in the chain: column "id" fills cmsId and column "nodocument"
      // fills id.
      case cmsId~id~path~name~login~dateMaj~token =>
        CmsDocumentOutput(cmsId, id, path, name, login, dateMaj, token)
    }
  }
}
