/*
 * Holds a reduced station record and builds it either from a SQL row through the Anorm parser or
 * from a full Qualitometer; the derived Format handles JSON, and toStringLight renders a compact
 * bracketed list.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import fr.belrabex.utils.StringUtil
import play.api.libs.json.Format

case class QualitometerLight(id: Double, code: String, name: Option[String], x: Option[Double], y: Option[Double],
                             projection: Option[Double], townCode: Option[String], stationType: Option[String] = None){

  /**
   * Missing coordinates or projection print as the bare word null. The id is a Double, so an id of
   * 12 prints as 12.0.
   */
  def toStringLight = "[" + Seq(id, StringUtil.stringify(code), StringUtil.stringify(name), x.getOrElse("null"),
    y.getOrElse("null"), projection.getOrElse("null"), StringUtil.stringify(townCode),
    StringUtil.stringify(stationType)
  ).mkString(",") + "]"
}

object QualitometerLight {
  implicit val format: Format[QualitometerLight] = Jsonx.formatCaseClass[QualitometerLight]
  implicit val parser: RowParser[QualitometerLight] = {
    // Only codequalitometre and codebss are read as non-optional, so a NULL in either fails the
    // row, while NULLs elsewhere become None.
    get[Double]("codequalitometre") ~
      get[String]("codebss") ~
      get[Option[String]]("nom") ~
      get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~
      get[Option[Double]]("typeprojection") ~
      get[Option[String]]("codecommune") ~
      get[Option[String]]("typestation") map {
      case id ~ code ~ name ~ x ~ y ~ projection ~ commune ~ stationType =>
        QualitometerLight(id, code, name, x, y, projection, commune, stationType)
    }
  }

  /**
   * Copies only the fields the light form keeps.
   */
  def fromQualitometer(q: Qualitometer) = QualitometerLight(q.id, q.code, q.name, q.x, q.y, q.projection, q.townCode,
    q.stationType)
}
