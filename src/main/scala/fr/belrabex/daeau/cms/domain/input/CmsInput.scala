/*
 * Models an incoming CMS record as a case class and supplies play-json codecs for it: a Format for
 * the bare record, and a Reads for an envelope that pairs the record with an integer id.
 */
package fr.belrabex.daeau.cms.domain.input

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.cms.domain.CmsDocument
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Optional fields read as None when their key is absent from the JSON.
 */
case class CmsInput(title : String,
                    subtitle : Option[String],
                    idCategory : Int,
                    comment : Option[String],
                    author : Option[String],
                    footer : Option[String],
                    footerContent : Option[String],
                    link : Option[String],
                    authorization : Option[String],
                    status : Option[Int],
                    updateDate : Option[DateTime],
                    order : Option[Int],
                    levelContent : Option[Int],
                    dateDebut : Option[DateTime],
                    dateFin : Option[DateTime],
                    loginMaj : Option[String],
                    x : Option[Float],
                    y : Option[Float],
                    acquittementDate : Option[DateTime],
                    acquittementLogin : Option[String],
                    login : Option[String],
                    cmsDocument: Seq[CmsDocument],
                    sendMail : Option[Boolean] = None,
                    mailReceivers : Option[Seq[String]] = None,
                    sendNotif : Option[Boolean] = None,
                    notifReceivers : Option[Seq[String]] = None)

object CmsInput {
  /**
   * The class has 26 fields, more than the 22 that play-json's own macros handle, so Jsonx derives
   * the Format. This val must stay above cmsInputIdRead, which picks it up implicitly when
   * initialised.
   */
  implicit val cmsInputRead: Format[CmsInput] = Jsonx.formatCaseClass[CmsInput]
  /**
   * Reads {"cms": {...}, "id": 7} into (record, 7). If either key is missing or malformed, the
   * read fails and both errors are collected.
   */
  val cmsInputIdRead: Reads[(CmsInput, Int)] = (
    (JsPath \ "cms").read[CmsInput] and
      (JsPath \ "id").read[Int]).tupled
}
