/*
 * Holds a method record with a required code and optional text fields, plus Play JSON conversion
 * for single records and for arrays of them.
 */
package fr.belrabex.daeau.referentials.methode.model

import ai.x.play.json.Jsonx
import play.api.libs.json.Reads
import play.api.libs.functional.syntax._

case class MethodeSandre(CdMethode : String,
                         NomMethode : Option[String] = None,
                         StMethode : Option[String] = None,
                         DateCreationMethode : Option[String] = None,
                         DateMajMethode : Option[String] = None,
                         AuteurMethode : Option[String] = None,
                         LbLongMethode : Option[String] = None,
                         TypeMethode : Option[String] = None)
object MethodeSandre {
  /**
   * Jsonx derives a full read-and-write format for the case class, so this value also serves as
   * the single-record reader.
   */
  implicit val writes = Jsonx.formatCaseClass[MethodeSandre]
  /**
   * Applies that format to each element to parse a JSON array into a sequence of records.
   */
  implicit val reads: Reads[Seq[MethodeSandre]] = Reads.seq(writes)
}
