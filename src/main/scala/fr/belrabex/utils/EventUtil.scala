/*
 * Maps one-letter event codes to French labels and parses JSON holding eventId, stationId and an
 * email list into a tuple.
 */
package fr.belrabex.utils

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object EventUtil {
  def getEventLabelByMnemonique(mnemo: String): String = {
    mnemo match {
      case "P" => "A prevoir"
      case "G" => "Preventif"
      case "C" => "Commentaire"
      case "S" => "A surveiller"
      case "M" => "Curatif"
      case "T" => "Technique"
      // Unknown or empty codes yield an empty label.
      case _ => ""
    }
  }

  val eventIdAndStationIdAndEmailRead: Reads[(Int, Int, Seq[String])] = (
    (JsPath \ "eventId").read[Int] and
      (JsPath \ "stationId").read[Int] and
      (JsPath \ "email").read[Seq[String]]
    ).tupled
}
