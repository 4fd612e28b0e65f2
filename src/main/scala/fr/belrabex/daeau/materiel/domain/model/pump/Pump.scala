/*
 * Holds a pump's id with optional type and flow values, built from SQL result rows by an Anorm
 * parser and converted to and from JSON by Play.
 */
package fr.belrabex.daeau.materiel.domain.model.pump

import ai.x.play.json.Jsonx
import play.api.libs.json.Format
import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class Pump (    id: Long,
                     pumpType: Option[Long],
                     maxFlow: Option[Double],
                     operatingFlow: Option[Double]) {

}

object Pump {
  implicit val parser: RowParser[Pump] = {
      // Columns are read by 1-based position, so the query must select id, type, max flow, then
      // operating flow; NULLs in columns 2 to 4 become None.
      get[Long](1) ~
      get[Option[Long]](2) ~
      get[Option[Double]](3) ~
      get[Option[Double]](4) map {
      case id ~ pumpType ~ maxFlow ~ operatingFlow =>
        Pump(id, pumpType, maxFlow, operatingFlow)
    }}

  implicit val format: Format[Pump] = Jsonx.formatCaseClass[Pump]
}
