/*
 * Holds a catchment point record, with a JSON format and an Anorm row parser that builds it from
 * the columns of a query row.
 */
package fr.belrabex.daeau.catchment.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class CatchmentPoint(id: Int,
                          code: String,
                          owner: Option[Int],
                          mainPoint: Option[Boolean])

object CatchmentPoint {
  implicit val format = Jsonx.formatCaseClass[CatchmentPoint]

  /**
   * The owner and main-point columns are read as Option, so a SQL NULL in them becomes None
   * instead of failing the parse.
   */
  implicit val parser: RowParser[CatchmentPoint] = {
    get[Int]("idcaptage") ~
      get[String]("codebss") ~
      get[Option[Int]]("maitreouvrage") ~
      get[Option[Boolean]]("pointprincipal") map {
      case id ~ code ~ owner ~ mainPoint =>
        CatchmentPoint(id, code, owner, mainPoint)
    }
  }
}
