/*
 * Groups the optional link lists of one installation, keyed by its id, covering usages, current
 * usages, sample casings, sample tanks and equipment, and gives the group a Play JSON format for
 * reading and writing.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain
import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing.DeclarationCasing
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.DeclarationTankWithLinks
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial.UpdatedMaterial
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.InstallationUsageProvisionalWithLinks
import play.api.libs.json.Format

/**
 * Only idInstallation must be given; each link list defaults to None, which stays distinct from
 * Some of an empty sequence.
 */
case class DeclarationInstallationLinks(
                                         idInstallation: Long,
                                         link_usages: Option[Seq[InstallationUsageProvisionalWithLinks]] = None,
                                         link_usagesCurrent: Option[Seq[InstallationUsageProvisionalWithLinks]] = None,
                                         link_sampleCasings: Option[Seq[DeclarationCasing]] = None,
                                         link_sampleTanks: Option[Seq[DeclarationTankWithLinks]] = None,
                                         link_equipments: Option[Seq[UpdatedMaterial]] = None
                                       )

object DeclarationInstallationLinks {
  /**
   * Being implicit, Play JSON picks this format up wherever the type is converted, including when
   * it is nested in other formats.
   */
  implicit val format: Format[DeclarationInstallationLinks] = Jsonx.formatCaseClass[DeclarationInstallationLinks]
}
