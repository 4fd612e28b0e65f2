/*
 * Models one survey answer, a question id plus optional typed values, with JSON handling; the
 * implicit format also lets the update reader parse the answers list.
 */
package fr.belrabex.daeau.cms.domain.survey.answer

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class CmsSurveyAnswerInput (
                                  idQuestion : Double,
                                  answerLong : Option[Long],
                                  answerBool: Option[Boolean],
                                  answerDate: Option[DateTime],
                                  answerText: Option[String],
                                  answerMultiChoice: Option[String]
                                )

object CmsSurveyAnswerInput {
  /**
   * Jsonx builds a format that both reads and writes, so updateParametersRead relies on it for
   * answers.
   */
  implicit val writer = Jsonx.formatCaseClass[CmsSurveyAnswerInput]

  /**
   * Any missing or mistyped field, or any bad answer, fails the whole read.
   */
  val updateParametersRead: Reads[(Int, Int, Int, Seq[CmsSurveyAnswerInput])] = (
      (JsPath \ "id").read[Int] and
      (JsPath \ "type").read[Int] and
      (JsPath \ "code").read[Int] and
      (JsPath \ "answers").read[Seq[CmsSurveyAnswerInput]]
  ).tupled
}
