/*
 * Carries a Contributor's fields plus its codification links, for output as JSON. It repeats all
 * 44 Contributor fields in the same order and adds link_codificationContributors as the 45th, so
 * its JSON has the Contributor keys and one more. It has no row parser: it is built from an
 * already parsed Contributor through the secondary constructor, and its JSON format is derived the
 * same way as Contributor's. A field added to Contributor must be added here too, in both the
 * field list and that constructor, or it is dropped from this form.
 */
package fr.belrabex.daeau.referentials.contributor.model

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.links.codificationContributor.CodificationContributor
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * A contributor with its codifications (intervenants_codifications).
 */
case class ContributorWithLinks(id: Int,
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
                                link_codificationContributors: Option[Seq[CodificationContributor]] = None) {
  /**
   * Secondary constructor; the companion's apply covers only the primary constructor, so this one
   * is called with new, e.g. new ContributorWithLinks(contributor, Some(links)). None and
   * Some(Seq()) stay distinct values in the result.
   */
  def this(contributor: Contributor, link_codificationContributors: Option[Seq[CodificationContributor]]) =
    // Copies every field by position in Contributor's order and puts the links last; a field of
    // the same type passed in the wrong slot would compile unnoticed, so keep this list aligned
    // with both case classes.
    this(contributor.id, contributor.name, contributor.siret, contributor.sandre, contributor.creationDate,
      contributor.status, contributor.updateDate, contributor.auteur, contributor.mnemonique,
      contributor.postalBox, contributor.addressComplement, contributor.road, contributor.statePlace,
      contributor.city, contributor.department, contributor.comments, contributor.domain, contributor.email,
      contributor.phoneTel, contributor.phoneTelSecond, contributor.fax, contributor.mobile,
      contributor.cityCode, contributor.cedexCode, contributor.otherReference, contributor.activityStartDate,
      contributor.activityEndDate, contributor.legalRepresentative, contributor.noNewsLetterDate,
      contributor.noNewsLetterLogin, contributor.internalIdentifier, contributor.cedex,
      contributor.structureType, contributor.postalCode, contributor.jobExecutionId, contributor.loginmaj,
      contributor.datemaj, contributor.countryCode, contributor.x, contributor.y, contributor.projection,
      contributor.contributorCode, contributor.publicSchedule, contributor.schedule,
      link_codificationContributors)
}

/**
 * Companion holding the implicit JSON format, found through implicit scope wherever a
 * Format[ContributorWithLinks] is needed.
 */
object ContributorWithLinks {
  /**
   * Jsonx is needed for the 45 fields, over the 22-field limit of Play's macro; deriving it also
   * needs an implicit Format for CodificationContributor in scope, for the links field.
   */
  implicit val format: Format[ContributorWithLinks] = Jsonx.formatCaseClass[ContributorWithLinks]
}
