/*
 * Holds a reduced piezometer record that can be built from a database row or from a full
 * Piezometer. It can then be written as JSON or as a bracketed, comma-separated string. The row
 * parser reads codepiezometre and codebss as required, non-null columns.
 */
package fr.belrabex.daeau.piezometry.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.utils.StringUtil
import play.api.libs.json.Format

case class PiezometerLight (id: Int, code: String, name: Option[String], x: Option[Double], y: Option[Double],
                            projection: Option[Int], townCode: Option[String]){
  /**
   * Missing x, y or projection print as the literal null, and code, name and townCode pass through
   * StringUtil.stringify.
   */
  def toStringLight: String = {
    "[" + Seq(id, StringUtil.stringify(code), StringUtil.stringify(name), x.getOrElse("null"), y.getOrElse("null"),
      projection.getOrElse("null"), StringUtil.stringify(townCode)).mkString(",") + "]"
  }
}

object PiezometerLight {
  implicit val format: Format[PiezometerLight] = Jsonx.formatCaseClass[PiezometerLight]

  // Parser
  implicit val parser: RowParser[PiezometerLight] = {
    get[Int]("codepiezometre")~
    get[String]("codebss")~
    get[Option[String]]("nom")~
    get[Option[Double]]("x")~
    get[Option[Double]]("y")~
    get[Option[Int]]("typeprojection")~
    // The nullable columns become None when null, and the pattern rebuilds the values in
    // constructor order.
    get[Option[String]]("codecommune") map {
      case id~code~name~x~y~projection~townCode =>
        PiezometerLight(id, code, name, x, y, projection, townCode)
    }
  }

  def fromPiezometer(p: Piezometer): PiezometerLight = {
    PiezometerLight(
      p.id,
      p.code,
      p.name,
      p.x,
      p.y,
      p.projection,
      p.townCode
    )
  }
}
