/*
 * Decodes contributor data from JSON into an all-optional input record and turns it into a
 * Contributor model. ContributorInput mirrors the Contributor fields, with every field optional
 * and defaulting to None, so a payload may carry any subset of them. The companion object's JSON
 * codec reads a bare contributor object, and a second reader wraps it with an id for updates.
 * toContributor then pairs that id with the input's values to build the model.
 */
package fr.belrabex.daeau.referentials.contributor.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.contributor.model.Contributor
import fr.belrabex.daeau.referentials.links.codificationContributor.CodificationContributor
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._
import scala.collection.Seq
import play.api.libs.json.Reads._

/**
 * Field names double as JSON keys for the generated codec, so renaming a field changes the
 * accepted payload shape.
 */
case class ContributorInput(
  name: Option[String] = None,
  siret: Option[String] = None,
  sandre: Option[String] = None,
  creationDate: Option[DateTime] = None,
  status: Option[String] = None,
  updateDate: Option[DateTime] = None,
  auteur: Option[String] = None,
  mnemonique: Option[String] = None,
  postalBox: Option[String] = None,
  addressComplement: Option[String] = None,
  road: Option[String] = None,
  statePlace: Option[String] = None,
  city: Option[String] = None,
  department: Option[String] = None,
  comments: Option[String] = None,
  domain: Option[Int] = None,
  email: Option[String] = None,
  phoneTel: Option[String] = None,
  phoneTelSecond: Option[String] = None,
  fax: Option[String] = None,
  mobile: Option[String] = None,
  cityCode: Option[String] = None,
  cedexCode: Option[Double] = None,
  otherReference: Option[String] = None,
  activityStartDate: Option[DateTime] = None,
  activityEndDate: Option[DateTime] = None,
  legalRepresentative: Option[Long] = None,
  noNewsLetterDate: Option[DateTime] = None,
  noNewsLetterLogin: Option[String] = None,
  internalIdentifier: Option[String] = None,
  cedex: Option[String] = None,
  structureType: Option[Long] = None,
  postalCode: Option[String] = None,
  jobExecutionId: Option[Long] = None,
  loginmaj: Option[String] = None,
  datemaj: Option[DateTime] = None,
  countryCode: Option[String] = None,
  x: Option[Double] = None,
  y: Option[Double] = None,
  projection: Option[Long] = None,
  contributorCode: Option[Int] = None,
  publicSchedule: Option[String] = None,
  schedule: Option[String] = None,
  link_codificationContributors: Option[Seq[CodificationContributor]] = None
)

object ContributorInput {

  /**
   * Jsonx builds the Format (both Reads and Writes) from the case class fields, which plain Play
   * macros cannot do for a class this wide. Option fields are treated as optional keys, so a
   * payload such as {} should decode to an input whose fields are all None.
   */
  implicit val readContributor = Jsonx.formatCaseClass[ContributorInput]

  /**
   * Expects an envelope like {"id": 7, "contributor": {...}} and yields (7, decoded input). Both
   * keys are required, and a failure in either path makes the whole read fail.
   */
  implicit val readUpdateContributor: Reads[(Int, ContributorInput)] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "contributor").read[ContributorInput]
  ).tupled

  def toContributor(id: Int, contributorInput: ContributorInput): Contributor = {
    // Arguments are positional, so their order must match Contributor's constructor exactly;
    // swapping two same-typed fields such as x and y would compile but store values in the wrong
    // slots. link_codificationContributors is not among the values passed.
    Contributor(
      id,
      contributorInput.name,
      contributorInput.siret,
      contributorInput.sandre,
      contributorInput.creationDate,
      contributorInput.status,
      contributorInput.updateDate,
      contributorInput.auteur,
      contributorInput.mnemonique,
      contributorInput.postalBox,
      contributorInput.addressComplement,
      contributorInput.road,
      contributorInput.statePlace,
      contributorInput.city,
      contributorInput.department,
      contributorInput.comments,
      contributorInput.domain,
      contributorInput.email,
      contributorInput.phoneTel,
      contributorInput.phoneTelSecond,
      contributorInput.fax,
      contributorInput.mobile,
      contributorInput.cityCode,
      contributorInput.cedexCode,
      contributorInput.otherReference,
      contributorInput.activityStartDate,
      contributorInput.activityEndDate,
      contributorInput.legalRepresentative,
      contributorInput.noNewsLetterDate,
      contributorInput.noNewsLetterLogin,
      contributorInput.internalIdentifier,
      contributorInput.cedex,
      contributorInput.structureType,
      contributorInput.postalCode,
      contributorInput.jobExecutionId,
      contributorInput.loginmaj,
      contributorInput.datemaj,
      contributorInput.countryCode,
      contributorInput.x,
      contributorInput.y,
      contributorInput.projection,
      contributorInput.contributorCode,
      contributorInput.publicSchedule,
      contributorInput.schedule
    )
  }
}
