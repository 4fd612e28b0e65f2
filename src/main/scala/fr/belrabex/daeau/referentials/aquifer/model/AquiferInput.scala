/*
 * Holds the aquifer payload and its Play JSON codecs, which read a whole record, just an id
 * string, or an update body that pairs a code with a nested aquifer.
 */
package fr.belrabex.daeau.referentials.aquifer.model

import play.api.libs.json.Reads._
import play.api.libs.json.Writes._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx

case class AquiferInput(id:Double, name : Option[String], margatCode : Option[String], commentaire : Option[String],
                        extensionpartielibre : Option[Double], precisionextlibre : Option[Double],
                        extensionpartiecaptive : Option[Double], precisionextcaptive : Option[Double])

object AquiferInput {
  implicit val readAquifer: Reads[AquiferInput] = Jsonx.formatCaseClassUseDefaults[AquiferInput]
  implicit val writes: OWrites[AquiferInput] = Json.writes[AquiferInput]
  val codeRead: Reads[String] = (JsPath \ "id").read[String]
  /**
   * Both paths are required, so this read fails with a JsError if "code" or the nested "aquifer"
   * object is missing or has the wrong type.
   */
  val readUpdateAquifer: Reads[(String, AquiferInput)] = ((JsPath \ "code").read[String] and
    (JsPath \ "aquifer").read[AquiferInput]).tupled
}
