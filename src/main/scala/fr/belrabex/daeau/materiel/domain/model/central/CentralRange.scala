package fr.belrabex.daeau.materiel.domain.model.central

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json.{Format, JsPath, Reads}

/**
  * Central sending range
  * @param centralId id of the central
  * @param day day number
  * @param range time range
  * @param comment comment on the time range
  * @param modetransmission transmission mode
  * @param frequencepush frequency
  */
case class CentralRange (centralId : Int,
                         day : Option[Int] = None,
                         range : Option[String] = None,
                         comment : Option[String] = None,
                         modetransmission : Option[Int] = None,
                         frequencepush : Option[Int] = None)

object CentralRange {

  /**
   * JSON keys follow the Scala field names, so they differ from the column names read by parser.
   */
  implicit val centralRangeFormat: Format[CentralRange] = Jsonx.formatCaseClass[CentralRange]

  /**
   * Extracts only centralId from a JSON object; a missing or non-integer value gives a JsError.
   */
  val centralRangeRead: Reads[Int] =
    (JsPath \ "centralId").read[Int]

  val parser = {
    // idcentrale is required, so a null there fails the row; the other columns map null to None.
    get[Int]("idcentrale") ~
    get[Option[Int]]("jour") ~
    get[Option[String]]("plage") ~
    get[Option[String]]("commentaire") ~
    get[Option[Int]]("modetransmission") ~
    get[Option[Int]]("frequencepush") map {
      case centralId ~ day ~ range ~ comment ~ modetransmission ~ frequencepush =>
      CentralRange(centralId, day, range, comment, modetransmission, frequencepush)
    }
  }
}
