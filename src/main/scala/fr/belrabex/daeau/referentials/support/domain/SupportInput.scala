/*
 * Carries support data received as JSON and turns it into a Support. The implicit formats read a
 * bare support object or an update body that pairs a code with a nested support, and toSupport
 * then maps the parsed input onto Support.
 */
package fr.belrabex.daeau.referentials.support.domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

case class SupportInput(code: String, name: Option[String], status: Option[String],
                        creationDate: Option[DateTime], updateDate: Option[DateTime], author: Option[String],
                        comment: Option[String], internationalName: Option[String], actif: Option[String] = None, jobExecutionId: Option[Long] = None)

object SupportInput {
  implicit val readSupport: Format[SupportInput] = Jsonx.formatCaseClass[SupportInput]
  /**
   * Reads a body such as {"code": "A1", "support": {...}} into ("A1", input); nothing here checks
   * that the outer code matches the nested one.
   */
  implicit val readUpdateSupport: Reads[(String, SupportInput)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "support").read[SupportInput]).tupled

  /**
   * Copies all ten fields unchanged, so an Option that is None in the input stays None in the
   * Support.
   */
  def toSupport(supportInput: SupportInput) = Support(
    code = supportInput.code,
    name = supportInput.name,
    status = supportInput.status,
    creationDate = supportInput.creationDate,
    updateDate = supportInput.updateDate,
    author = supportInput.author,
    comment = supportInput.comment,
    internationalName = supportInput.internationalName,
    actif = supportInput.actif,
    jobExecutionId = supportInput.jobExecutionId
  )
}
