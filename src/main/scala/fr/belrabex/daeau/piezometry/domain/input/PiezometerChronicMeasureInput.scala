/*
 * Models one chronic piezometer measure received as input, with the JSON conversions used to parse
 * it. Identity, dates and update login are required, while measured values and codes are optional.
 * The companion's Jsonx-built implicit Format handles single measures and is reused by the two
 * tuple Reads that parse wrapped measure lists.
 */
package fr.belrabex.daeau.piezometry.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class PiezometerChronicMeasureInput(piezoId: Int, dataType: Int, date: DateTime, initialValue: Option[Double],
                                         initialNGF: Option[Double], cote: Option[Double], value: Option[Double],
                                         NGF: Option[Double], measureMode: Option[Int], status: Option[Int],
                                         qualification: Option[Int], nature: Option[String], initialPoint: Option[Int],
                                         refAlti: Option[Double], landmark: Option[Double], validator: Option[Int],
                                         manager: Option[Int], producer: Option[Int], jobExecutionId: Option[Int],
                                         importDate: DateTime, updateDate: DateTime, updateLogin: String,
                                         isNew: Option[Boolean])

object PiezometerChronicMeasureInput {
  // More than 22 fields, so the Play macro cannot be used here
  implicit val piezometerMeasureInputFormat: Format[PiezometerChronicMeasureInput] =
    Jsonx.formatCaseClass[PiezometerChronicMeasureInput]

  /**
   * Reads a body such as {"id": 3, "measures": [...]} into (3, measures); a missing key fails the
   * read. Each element uses the implicit format, which must be initialized above these vals.
   */
  val piezometerMeasureInputRead: Reads[(Int, Seq[PiezometerChronicMeasureInput])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "measures").read[Seq[PiezometerChronicMeasureInput]]
    ).tupled

  /**
   * The wrapper's "dataType" is read as a String, unlike the Int dataType inside each measure.
   */
  val piezometerTypedMeasureInputRead: Reads[(Int, String, Seq[PiezometerChronicMeasureInput])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "dataType").read[String] and
      (JsPath \ "measures").read[Seq[PiezometerChronicMeasureInput]]
    ).tupled
}
