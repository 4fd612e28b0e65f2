/*
 * Turns incoming JSON into fraction domain values: Play JSON readers decode either a bare fraction
 * object or an update envelope, and toFraction copies the decoded fields into Fraction.
 */
package fr.belrabex.daeau.referentials.fraction.model

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx

case class FractionInput (code: String,
                          name: Option[String],
                          state: Option[String],
                          creationDate: Option[DateTime] = None,
                          updateDate: Option[DateTime] = None,
                          author: Option[String] = None,
                          comment: Option[String] = None,
                          internationalName: Option[String] = None,
                          nature: Option[String] = None,
                          supportCode: Option[String] = None,
                          actif: Option[String] = None,
                          jobExecutionId: Option[Long] = None)

object FractionInput {
  /**
   * Only code is a plain String, so an object lacking it fails to read, while any absent Option
   * field becomes None.
   */
  implicit val readFraction: Reads[FractionInput] = Jsonx.formatCaseClass[FractionInput]

  /**
   * Expects an object like {"code": ..., "fraction": {...}}; the outer code is read separately
   * from the nested fraction's own code, and both are required.
   */
  implicit val readUpdateFraction: Reads[(String, FractionInput)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "fraction").read[FractionInput]
    ).tupled

  def toFraction(fractionInput: FractionInput): Fraction =
    // Fields are passed by position, and most are Option[String], so a change in Fraction's
    // parameter order would silently swap values rather than fail compilation.
    Fraction(fractionInput.code, fractionInput.name, fractionInput.state, fractionInput.creationDate,
      fractionInput.updateDate, fractionInput.author, fractionInput.comment, fractionInput.internationalName,
      fractionInput.nature, fractionInput.supportCode, fractionInput.actif, fractionInput.jobExecutionId)
}
