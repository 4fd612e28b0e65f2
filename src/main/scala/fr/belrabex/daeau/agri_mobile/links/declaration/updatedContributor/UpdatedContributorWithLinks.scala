/*
 * Pairs a contributor's survey, contact and address data with its optional lists of linked
 * contributor types and installations, so the combined record can be turned to and from JSON in
 * one piece.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_installations.UpdatedContributorInstallation
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types.UpdatedContributorType
import org.joda.time.DateTime

object UpdatedContributorWithLinks {
  /**
   * Jsonx builds a play-json format for the whole case class, which covers twenty-two fields; None
   * fields follow the format's default handling of options.
   */
  implicit val accessibilitesWrites = Jsonx.formatCaseClass[UpdatedContributorWithLinks]
}

/**
 * The twenty scalar fields match UpdatedContributor's in order; only the last two link lists are
 * added.
 */
case class UpdatedContributorWithLinks(
  surveyId: Long,
  idContributor: Option[Long],
  name: Option[String],
  postalBox: Option[String],
  addressComplement: Option[String],
  road: Option[String],
  statePlace: Option[String],
  email: Option[String],
  phoneTel: Option[String],
  phoneTelSecond: Option[String],
  fax: Option[String],
  mobile: Option[String],
  cityCode: Option[String],
  activityStartDate: Option[DateTime],
  activityEndDate: Option[DateTime],
  postalCode: Option[String],
  siret: Option[String],
  pacage: Option[String],
  idContributorTemp: Option[Long],
  contactType: Option[Long],
  link_contributorTypes: Option[Seq[UpdatedContributorType]],
  link_installations: Option[Seq[UpdatedContributorInstallation]]
) {

  /**
   * Copies the contributor's twenty fields by position, so adding or reordering a field in either
   * class must be mirrored here, since neighbouring fields of the same type would swap values
   * without a compile error.
   */
  def this(contributor: UpdatedContributor, link_contributorTypes: Option[Seq[UpdatedContributorType]],
           link_installations: Option[Seq[UpdatedContributorInstallation]]) = this(
    contributor.surveyId,
    contributor.idContributor,
    contributor.name,
    contributor.postalBox,
    contributor.addressComplement,
    contributor.road,
    contributor.statePlace,
    contributor.email,
    contributor.phoneTel,
    contributor.phoneTelSecond,
    contributor.fax,
    contributor.mobile,
    contributor.cityCode,
    contributor.activityStartDate,
    contributor.activityEndDate,
    contributor.postalCode,
    contributor.siret,
    contributor.pacage,
    contributor.idContributorTemp,
    contributor.contactType,
    link_contributorTypes,
    link_installations
  )

}
