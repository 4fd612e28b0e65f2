/*
 * Turns SQL rows of producer code, name and SIRET into QualitometerProducers and converts them to
 * and from JSON; a separate reader takes an id/code pair from JSON as a tuple.
 */
package fr.belrabex.daeau.station.links.contributor

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class QualitometerProducers(contributorCode: Option[Int], name: Option[String], siret: Option[String])
object QualitometerProducers {
  val parser: RowParser[QualitometerProducers] = {
    // Each column is read as an Option, so a NULL gives None instead of failing the row.
    get[Option[Int]]("codeintervenant") ~
      get[Option[String]]("nom") ~
      get[Option[String]]("siret") map {
      case contributorCode ~ name ~ siret =>
        QualitometerProducers(contributorCode, name, siret)
    }
  }

  /**
   * Fails unless id is a JSON number and code is a string; an id of 12 becomes 12.0.
   */
  val qualitometerProducersReads : Reads[(Double, String)] = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "code").read[String]
    ).tupled

  // Field errors are accumulated on read; null fields are left out on write.
  implicit val qualitometerProducersWrites: Format[QualitometerProducers] = Jsonx.formatCaseClass[QualitometerProducers]
}
