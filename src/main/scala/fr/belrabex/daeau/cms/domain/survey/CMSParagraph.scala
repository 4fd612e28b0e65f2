/*
 * Maps a survey paragraph between SQL rows and JSON, using an Anorm row parser over the first four
 * columns and an implicit Play JSON format.
 */
package fr.belrabex.daeau.cms.domain.survey

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}

object CMSParagraph {
  implicit val format = Jsonx.formatCaseClass[CMSParagraph]

  // Columns are read by position, not by name
  implicit val parser: RowParser[CMSParagraph] = {
      // Anorm positions start at 1, so the query must select survey id, paragraph id, description
      // and order first, in that order; NULL becomes None.
      get[Option[Long]](1) ~
      get[Option[Long]](2) ~
      get[Option[String]](3) ~
      get[Option[Int]](4) map {
      case idSurvey ~ idParagraph ~ description ~ order =>
        CMSParagraph(idSurvey,idParagraph, description, order)
    }
  }
}
case class CMSParagraph(idSurvey: Option[Long],
                        idParagraph: Option[Long],
                        description: Option[String],
                        order: Option[Int])
