/*
 * Pairs a station id with a code, built from SQL rows by an Anorm parser and converted to and from
 * JSON.
 */
package fr.belrabex.daeau.installation.links.prevention

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import anorm.RowParser

case class Prevention(idStation: Long, code: Long) {}
object Prevention {
  // Columns are read by position: 1 = station id, 2 = code
  implicit val parser: RowParser[Prevention] = {
    // The query must select the station id before the code.
    get[Long](1) ~
      get[Long](2) map {
      case idStation ~ code =>
        Prevention(idStation, code)
    }
  }

  /**
   * Jsonx.formatCaseClass builds a full Format, so this both reads and writes JSON.
   */
  implicit val accessibilitesWrites = Jsonx.formatCaseClass[Prevention]
}
