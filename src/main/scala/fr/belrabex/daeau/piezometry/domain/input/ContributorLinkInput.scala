/*
 * Maps contributor links to and from JSON, and reads a request body holding an id, a user name and
 * a list of such links.
 */
package fr.belrabex.daeau.piezometry.domain.input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class ContributorLinkInput(
                                 idContributor: Option[Int],
                                 startDate: Option[DateTime],
                                 endDate: Option[DateTime],
                                 internalReference: Option[String],
                                 contributorType: Option[Int],
                                 contactCode: Option[Int],
                                 contributorTypeName: Option[String]
                               )

object ContributorLinkInput {
  /**
   * Derived by Jsonx from the case class fields, and used below to parse each list element.
   */
  implicit val contributorLinkInputFormat: Format[ContributorLinkInput] = Jsonx.formatCaseClass[ContributorLinkInput]

  /**
   * All three keys are required, and one bad element fails the whole read.
   */
  implicit val contributorLinksRead: Reads[(Int, String, Seq[ContributorLinkInput])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "contributorLinks").read[Seq[ContributorLinkInput]]
    ).tupled
}
