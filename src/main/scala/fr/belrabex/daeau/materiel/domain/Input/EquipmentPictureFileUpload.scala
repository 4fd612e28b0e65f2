/*
 * Holds one picture upload for an equipment item and converts it to and from JSON through one
 * derived Play format.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import play.api.libs.json._

case class EquipmentPictureFileUpload(equipmentId: Int, location: String, comment: Option[String], name: String,
                                        content: String)
/**
 * The Format both reads and writes; an absent comment field reads as None.
 */
object EquipmentPictureFileUpload { implicit val equipmentPictureFileUploadWrite: Format[EquipmentPictureFileUpload] = Jsonx.formatCaseClass[EquipmentPictureFileUpload] }
