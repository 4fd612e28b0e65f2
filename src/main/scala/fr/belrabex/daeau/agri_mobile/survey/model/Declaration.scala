/*
 * Turns a declaration row from an SQL result into a Declaration with Anorm, and reads and writes
 * the same value as JSON. Only the first two columns are required; the others may hold NULL and
 * come back as None.
 */
package fr.belrabex.daeau.agri_mobile.survey.model

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class Declaration(idDeclaration: Long,
                       idContributor: Long,
                       statusCode: Option[Int],
                       updateDate: Option[DateTime],
                       updateLogin: Option[String],
                       comment: Option[String],
                       lastStep: Option[Int],
                       idSurvey: Option[Long],
                       idExploitation: Option[Long],
                       attributionComment: Option[String])

object Declaration {
  // columns are read by position, in the order of the case class fields
  implicit val parser = {
    // Anorm counts column positions from 1, so a NULL in position 1 or 2 makes the row fail to
    // parse.
    get[Long](1) ~
      get[Long](2) ~
      get[Option[Int]](3) ~
      get[Option[DateTime]](4) ~
      get[Option[String]](5) ~
      get[Option[String]](6) ~
      get[Option[Int]](7) ~
      get[Option[Long]](8) ~
      get[Option[Long]](9) ~
      get[Option[String]](10) map {
      // The pattern unpacks the left-nested ~ pairs in the same order the columns were chained.
      case idDeclaration ~ idContributor ~ statusCode ~ updateDate ~ updateLogin ~
        comment ~ lastStep ~ idSurvey ~ idExploitation ~ attributionComment =>
        Declaration(idDeclaration, idContributor, statusCode, updateDate, updateLogin, comment, lastStep,
          idSurvey, idExploitation, attributionComment)
    }
  }

  /**
   * As a Format, this value both parses and writes JSON.
   */
  implicit val writer: Format[Declaration] = Jsonx.formatCaseClass[Declaration]
}
