/*
 * Models JSON input linking contributors to an installation, every field optional, and reads a
 * payload of an id, a user string and a list of such links, each decoded by the case-class format.
 */
package fr.belrabex.daeau.installation.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class ContributorLinkInput(contributorId: Option[Int], startDate: Option[DateTime], endDate: Option[DateTime],
                                internalReference: Option[String], contributorType: Option[Int],
                                contactCode: Option[Int], contributorTypeName: Option[String])

object ContributorLinkInput {
  implicit val contributorLinkInputFormat: Format[ContributorLinkInput] = Jsonx.formatCaseClass[ContributorLinkInput]
  /**
   * Fails unless all three keys exist with the right types; the list elements use the format
   * above, which must stay declared first so it is initialised before this reader is built.
   */
  implicit val contributorLinksRead: Reads[(Int, String, Seq[ContributorLinkInput])] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "contributorLinks").read[Seq[ContributorLinkInput]])
      .tupled

}
