/*
 * Reads scenario-objective reference rows from SQL with Anorm and formats them as JSON with Jsonx.
 */
package fr.belrabex.daeau.territory.scenario.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.{Reads, __}

case class ScenarioObjectifRef (scid: Int, objid: Int, typeR: String, refid: Int)

object ScenarioObjectifRef {
  implicit val writeObjectifRef = Jsonx.formatCaseClass[ScenarioObjectifRef]

  def parser: RowParser[ScenarioObjectifRef] = {
    get[Int]("scid") ~
      get[Int]("objid") ~
      get[String]("type") ~
      get[Int]("refid") map {
      // The SQL column "type" fills typeR.
      case scid ~ objid ~ typeR ~ refid =>
        ScenarioObjectifRef(scid, objid, typeR, refid)
    }
  }

  /**
   * Reads only the integer under "id", so {"id": 4} yields 4.
   */
  val idRead: Reads[Int] = (__ \ "id").read[Int]
}
