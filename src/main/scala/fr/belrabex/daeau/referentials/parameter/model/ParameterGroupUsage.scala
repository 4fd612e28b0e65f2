/*
 * Represents one row linking a parameter to a group, with every field optional. It supplies a Play
 * JSON format and an Anorm row parser, so the same value can be read from SQL results and written
 * as JSON.
 */
package fr.belrabex.daeau.referentials.parameter.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.json.Format

case class ParameterGroupUsage(
                            parameter: Option[String],
                            groupCode: Option[Int],
                            groupName: Option[String]
                          )

object ParameterGroupUsage {
  implicit val format: Format[ParameterGroupUsage] = Jsonx.formatCaseClass[ParameterGroupUsage]

  // columns are read by position: parameter, group code, group name
  implicit val parser: RowParser[ParameterGroupUsage] = {
    // Anorm column indexes start at 1, so the first selected column comes first here. Each Option
    // getter yields None for a SQL NULL instead of failing the row.
    get[Option[String]](1) ~
      get[Option[Int]](2) ~
      get[Option[String]](3)
  }.map({case parameter ~ groupCode ~ groupName=>
    ParameterGroupUsage(
      parameter,
      groupCode,
      groupName
    )})
}
