/*
 * Holds a station's buffer tank volume and flag, built from a SQL row by the Anorm parser and
 * turned to and from JSON by the Format. Reading JSON goes through Jsonx's case class format.
 * Writing builds each field by hand and then drops any field that serializes to JsNull.
 */
package fr.belrabex.daeau.installation.links.STEP.civilGen

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.{JsObject, Json}

case class STEPCivilEng (idStation: Long,
                         bufferTankVolume: Option[Double],
                         bufferTank: Option[Boolean])
                         extends Serializable {

}

object STEPCivilEng {
  // Columns are read by position: idStation, bufferTankVolume, bufferTank
  implicit val parser: RowParser[STEPCivilEng] = {
    // Anorm positional indices start at 1, so the three getters must match the query's column
    // order.
    get[Long](1) ~
      get[Option[Double]](2) ~
      get[Option[Boolean]](3) map {
      case idStation ~ bufferTankVolume ~ bufferTank =>
        STEPCivilEng(idStation, bufferTankVolume, bufferTank)
    }
  }

  implicit val writer = new play.api.libs.json.Format[STEPCivilEng] {
    def reads(json: play.api.libs.json.JsValue) = Jsonx.formatCaseClass[STEPCivilEng].reads(json)
    def writes(obj: STEPCivilEng) = JsObject(Seq(
      "idStation" -> Json.toJson(obj.idStation),
      "bufferTankVolume" -> Json.toJson(obj.bufferTankVolume),
      "bufferTank" -> Json.toJson(obj.bufferTank)
    ).filterNot(_._2 == play.api.libs.json.JsNull))
  }
}
