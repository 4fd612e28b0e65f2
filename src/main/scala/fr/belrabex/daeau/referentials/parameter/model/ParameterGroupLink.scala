/*
 * Converts a parameter's links to one class group and up to five usage groups from database rows,
 * via an Anorm row parser, and to and from JSON, via a derived Play format.
 */
package fr.belrabex.daeau.referentials.parameter.model

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.{JsPath, Reads}
import ai.x.play.json.Jsonx

case class ParameterGroupLink(
  parameterCode: String,
  classGroupCode: Option[Int],
  usageGroupCode: Option[Int],
  usageGroupCode2: Option[Int],
  usageGroupCode3: Option[Int],
  usageGroupCode4: Option[Int],
  usageGroupCode5: Option[Int])

object ParameterGroupLink {
  /**
   * The JSON keys come from the case class field names, not from the database column names.
   */
  implicit val format = Jsonx.formatCaseClass[ParameterGroupLink]

  // reads
  val codeRead: Reads[String] = (JsPath \ "code").read[String]

  def parser: RowParser[ParameterGroupLink] = {
    // The pattern below binds columns by position, and all group codes are Option[Int], so
    // reordering one side silently swaps values; a SQL NULL yields None.
    get[String]("codeparamete") ~
    get[Option[Int]]("codeclassegroupe") ~
      get[Option[Int]]("codeusagegroupe") ~
      get[Option[Int]]("codeusagegroupe2") ~
      get[Option[Int]]("codeusagegroupe3") ~
      get[Option[Int]]("codeusagegroupe4") ~
      get[Option[Int]]("codeusagegroupe5") map {
      case parameterCode ~ classGroupCode ~ usageGroupCode ~ usageGroupCode2 ~ usageGroupCode3 ~ usageGroupCode4 ~
        usageGroupCode5 => ParameterGroupLink(parameterCode, classGroupCode, usageGroupCode, usageGroupCode2,
        usageGroupCode3, usageGroupCode4, usageGroupCode5)
    }
  }
}
