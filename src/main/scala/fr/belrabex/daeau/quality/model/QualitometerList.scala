/*
 * Maps a database row linking a qualitometer, an operation and a list into a case class, and
 * converts that class to and from JSON.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json._

case class QualitometerList (
                       idQualitometer : Double,
                       idOperation: Double,
                       idList: Double,
                       name: Option[String],
                       comment: Option[String]
                     )

object QualitometerList {
  /**
   * The three codes are read as non-optional Double, so a null or missing code column fails that
   * row, while a null nom or commentaires becomes None.
   */
  val parser: RowParser[QualitometerList] = {
    SqlParser.get[Double]("codequalitometre") ~
      SqlParser.get[Double]("codeoperation") ~
      SqlParser.get[Double]("codeliste") ~
      SqlParser.get[Option[String]]("nom") ~
      SqlParser.get[Option[String]]("commentaires") map {
      // The pattern order follows the parser chain, so codeliste becomes idList.
      case idQualitometer ~ idOperation ~ idList ~ name ~ comment =>
        QualitometerList(idQualitometer, idOperation, idList, name, comment)
    }
  }

  // Reads collect the errors of every field; writes drop null fields
  implicit val format: Format[QualitometerList] = Jsonx.formatCaseClass[QualitometerList]
}
