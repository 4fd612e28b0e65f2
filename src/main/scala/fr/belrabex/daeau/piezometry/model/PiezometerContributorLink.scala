/*
 * Represents a link between a piezometer and a contributor, built from an API input plus a
 * piezometer id, from a SQL row through Anorm, or from JSON. Every field except the piezometer id
 * is optional, so partial inputs and rows with null columns still produce a value.
 */
package fr.belrabex.daeau.piezometry.model

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.piezometry.domain.input.ContributorLinkInput
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PiezometerContributorLink(idPiezo: Int, idContributor: Option[Int], startDate: Option[DateTime], endDate: Option[DateTime],
                                     internalReference: Option[String], contributorType: Option[Int], contactCode: Option[Int],
                                     contributorTypeName: Option[String])

object PiezometerContributorLink {
  /**
   * The piezometer id comes from the caller, not from the input, so one input can be attached to
   * whichever piezometer the caller names.
   */
  def toContributorLink(input: ContributorLinkInput, idPiezo: Int): PiezometerContributorLink = PiezometerContributorLink(
    idPiezo, input.idContributor, input.startDate, input.endDate, input.internalReference, input.contributorType, input.contactCode, input.contributorTypeName)

  implicit val usageFormat: Format[PiezometerContributorLink] = Jsonx.formatCaseClass[PiezometerContributorLink]

  /**
   * The query must return all eight columns, including one named libelle for the type name, and a
   * null codepiezometre makes the row fail to parse.
   */
  val parser = get[Int]("codepiezometre") ~
    get[Option[Int]]("codeintervenant") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[String]]("referenceinterne") ~
    get[Option[Int]]("typeintervenant") ~
    get[Option[Int]]("codecontact") ~
    get[Option[String]]("libelle") map {
      case idPiezo ~ idContributor ~ startDate ~ endDate ~ internalReference ~ contributorType ~ contactCode ~
        contributorTypeName
      => PiezometerContributorLink(idPiezo, idContributor, startDate, endDate, internalReference, contributorType,
        contactCode, contributorTypeName)
  }
}
