/*
 * Reads JSON into MethodInput, either alone or paired with a separate code for updates, and copies
 * a MethodInput field by field into the Method model.
 */
package fr.belrabex.daeau.referentials.methode.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class MethodInput(code: String, name: Option[String] = None, status: Option[String], creationDate: Option[DateTime] = None,
                       updateDate: Option[DateTime] = None, author: Option[String] = None, reference: Option[String] = None,
                       comment: Option[String] = None, longLabel: Option[String] = None, internationalName: Option[String] = None,
                       active: Option[String] = None, jobExecutionId: Option[Long] = None)

object MethodInput {
  implicit val readMethod: Reads[MethodInput] = Jsonx.formatCaseClass[MethodInput]
  /**
   * Expects an object such as {"code": ..., "method": {...}}, with both keys required; the outer
   * code is read separately from the nested method's own code.
   */
  implicit val readUpdateMethod: Reads[(String, MethodInput)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "method").read[MethodInput]
    ).tupled

  /**
   * Arguments are positional, so their order must match Method's parameter order.
   */
  def toMethod(methodInput: MethodInput): Method = Method(methodInput.code, methodInput.name, methodInput.status,
    methodInput.creationDate, methodInput.updateDate, methodInput.author, methodInput.reference, methodInput.comment,
    methodInput.longLabel, methodInput.internationalName, methodInput.active, methodInput.jobExecutionId)
}
