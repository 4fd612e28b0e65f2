/*
 * Reads method call input from JSON, where only CdMethode is required, and accepts either one
 * object or an array of them as a sequence.
 */
package fr.belrabex.daeau.referentials.methode.model

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.Jsonx
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json.{JsArray, JsSuccess, _}

import scala.util.Try

case class MethodeCallInput (
  CdMethode: String,
  NomMethode: Option[String] = None,
  StMethode: Option[String] = None,
  DateCreationMethode: Option[String] = None,
  DateMajMethode: Option[String] = None,
  AuteurMethode: Option[String] = None,
  LbLongMethode: Option[String] = None,
  TypeMethode: Option[String] = None
  )

object MethodeCallInput {
  implicit val format: Format[MethodeCallInput] = Jsonx.formatCaseClass[MethodeCallInput]

  // Accepts either a JSON array of elements or a single element
  implicit val read: Reads[Seq[MethodeCallInput]] = new Reads[Seq[MethodeCallInput]] {
    override def reads(json: JsValue): JsResult[Seq[MethodeCallInput]] = {
      // Try turns the failed cast of a non-array value into None, so objects and other values fall
      // through to the single-element branch.
      Try(json.as[JsArray]).toOption match {
        case Some(array) =>
          val jsonValues = array.value.map(jsValue => jsValue.validate[MethodeCallInput].asOpt)
          // One invalid element fails the whole array, with an error carrying no messages, so
          // [{"CdMethode":"a"},{}] yields JsError.
          if(jsonValues.forall(_.isDefined)) JsSuccess(jsonValues.flatten)
          else JsError(Seq())
        case None =>
          json.validate[MethodeCallInput].asOpt match {
            case Some(result) =>
              JsSuccess(Seq(result))
            case None =>
              // A value that is neither an array nor a valid object still succeeds, as an empty
              // sequence.
              JsSuccess(Seq())
          }
      }
    }
  }
}
