/*
 * Holds the input for an equipment situation recorded offline, with play-json codecs to read it.
 * The companion derives a Format for the case class, then builds a Reads that pairs it with a user
 * string from a wrapper object.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.cms.domain.survey.answer.CmsSurveyAnswerInput
import fr.belrabex.daeau.referentials.contact.Contact
import fr.belrabex.daeau.referentials.contact.input.ContactInput
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/**
 * Only situation is a required field; all the others are Option.
 */
case class EquipmentSituationDisconnectedInput(contactToUpdate: Option[Contact],
                                               contactToCreate: Option[ContactInput],
                                               isCreateContact: Option[Boolean],
                                               materiels: Option[EquipmentWithMaterielsInput],
                                               cmsWaterSurveyAnswer: Option[Seq[CmsSurveyAnswerInput]],
                                               equipmentPictureContrat: Option[EquipmentPictureFileUpload],
                                               equipmentPictureFileUpload: Option[EquipmentPictureFileUpload],
                                               situation: EquipmentSituationInput)

object EquipmentSituationDisconnectedInput {
  /**
   * This implicit must stay above the Reads below, since object vals initialise in order and
   * moving it later would leave that Reads holding null.
   */
  implicit val equipmentSituationDisconnectedInputFormat = Jsonx.formatCaseClass[EquipmentSituationDisconnectedInput]
  /**
   * Expects {"user": ..., "equipmentSituationDisconnectedInput": {...}} and yields (user, input);
   * if either key is missing, the read fails with a JsError.
   */
  val equipmentWithMaterielsAndIdInputRead: Reads[(String, EquipmentSituationDisconnectedInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "equipmentSituationDisconnectedInput").read[EquipmentSituationDisconnectedInput]
    ).tupled
}
