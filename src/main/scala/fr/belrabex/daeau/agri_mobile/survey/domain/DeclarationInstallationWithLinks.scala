/*
 * Joins one installation's survey declaration, meaning its survey, exploitation and installation
 * ids and optional state code, with its optional linked collections into a single value that Play
 * JSON can read and write. Callers either pass every field directly or merge a
 * DeclarationInstallation with its DeclarationInstallationLinks through the auxiliary constructor.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.DeclarationInstallation
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing.DeclarationCasing
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.DeclarationTankWithLinks
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial.UpdatedMaterial
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.InstallationUsageProvisionalWithLinks
import play.api.libs.json.Format

/**
 * Each link_ field defaults to None, so a value can be built from ids and state alone; None and
 * Some of an empty Seq stay distinct values here.
 */
case class DeclarationInstallationWithLinks(idSurvey: Long,
                                            idExploitation: Long,
                                            idInstallation: Long,
                                            stateCode: Option[Int],
                                            link_usages: Option[Seq[InstallationUsageProvisionalWithLinks]] = None,
                                            link_usagesCurrent: Option[Seq[InstallationUsageProvisionalWithLinks]] = None,
                                            link_sampleCasings: Option[Seq[DeclarationCasing]] = None,
                                            link_sampleTanks: Option[Seq[DeclarationTankWithLinks]] = None,
                                            link_equipments: Option[Seq[UpdatedMaterial]] = None) {

  /**
   * Copies ids and stateCode from the declaration and each link field from the links object,
   * without checking that both describe the same installation.
   */
  def this(declarationInstallation: DeclarationInstallation, declarationInstallationLinks: DeclarationInstallationLinks) =
    this(declarationInstallation.idSurvey, declarationInstallation.idExploitation, declarationInstallation.idInstallation,
      declarationInstallation.stateCode, declarationInstallationLinks.link_usages, declarationInstallationLinks.link_usagesCurrent,
      declarationInstallationLinks.link_sampleCasings, declarationInstallationLinks.link_sampleTanks,
      declarationInstallationLinks.link_equipments)
}

object DeclarationInstallationWithLinks {
  /**
   * Placing the implicit in the companion object lets Play JSON find it without an import wherever
   * this type is read or written.
   */
  implicit val format : Format[DeclarationInstallationWithLinks] = Jsonx.formatCaseClass[DeclarationInstallationWithLinks]
}
