/*
 * Parses station JSON into Station values and execution-id tuples.
 */
package fr.belrabex.daeau.quality.domain

import play.api.libs.json.{JsPath, Reads}
import play.api.libs.functional.syntax._

case class Station(var code:String, dataType:String) {
  // Reassigning the var stores "ab1" as "AB1", including for values built by reads.
  code = code.toUpperCase
}

object Station {
  implicit val reads: Reads[Station] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "dataType").read[String]
    ) (Station.apply _)

  /**
   * Requires an int jobExecutionId; an absent or null qualitometer or piezometer reads as None.
   */
  val stationExecutionId: Reads[(Int, Option[Int], Option[Int])] = (
    (JsPath \ "jobExecutionId").read[Int] and
        (JsPath \ "qualitometer").readNullable[Int] and
      (JsPath \ "piezometer").readNullable[Int]
    ).tupled
}
