/*
 * Joins a survey declaration's own fields with optional lists of linked records (installations,
 * chronicles, pumps, counters, exploitation installations and materiel, contributor types) in one
 * JSON-serialisable value. Callers can build it field by field or from an existing Declaration
 * plus the link lists, and the companion supplies the implicit JSON format used to read and write
 * it.
 */
package fr.belrabex.daeau.agri_mobile.survey.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.exploitation.domain.ExploitationSamplingPointWithLinks
import fr.belrabex.daeau.agri_mobile.links.declaration.chronicle.MaterielChronicleInput
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedContributor.link_types.UpdatedContributorType
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedCounter.UpdatedCounter
import fr.belrabex.daeau.agri_mobile.links.declaration.updatedPump.UpdatedPump
import fr.belrabex.daeau.agri_mobile.survey.model.Declaration
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import org.joda.time.DateTime

/**
 * Only the two ids are required; every other field defaults to None, so a None link list is
 * distinct from an empty one.
 */
case class DeclarationWithLinks(
  idDeclaration : Long,
  idContributor : Long,
  statusCode : Option[Int] = None,
  updateDate : Option[DateTime] = None,
  updateLogin : Option[String] = None,
  comment: Option[String] = None,
  lastStep : Option[Int] = None,
  idSurvey : Option[Long] = None,
  idExploitation : Option[Long] = None,
  link_declarationInstallation : Option[Seq[DeclarationInstallationWithLinks]] = None,
  link_chronicles : Option[Seq[MaterielChronicleInput]] = None,
  link_pumps : Option[Seq[UpdatedPump]] = None,
  link_counters : Option[Seq[UpdatedCounter]] = None,
  link_exploitationInstallation : Option[Seq[ExploitationSamplingPointWithLinks]] = None,
  link_exploitationMateriel : Option[Seq[VariousSituation]] = None,
  link_contributorTypes : Option[Seq[UpdatedContributorType]] = None) {

  /**
   * Builds the value from a loaded Declaration, copying its nine scalar fields and taking the
   * seven link lists as given.
   */
  def this(declaration: Declaration, link_declarationInstallation : Option[Seq[DeclarationInstallationWithLinks]],
           link_chronicles : Option[Seq[MaterielChronicleInput]],
           link_pumps : Option[Seq[UpdatedPump]], link_counters : Option[Seq[UpdatedCounter]],
           link_exploitationInstallation : Option[Seq[ExploitationSamplingPointWithLinks]],
           link_exploitationMateriel : Option[Seq[VariousSituation]], link_contributorTypes : Option[Seq[UpdatedContributorType]]) {
    // Arguments are positional, so they must follow the primary constructor's field order exactly;
    // swapping two same-typed Options would compile silently.
    this(declaration.idDeclaration, declaration.idContributor, declaration.statusCode, declaration.updateDate,
      declaration.updateLogin, declaration.comment, declaration.lastStep, declaration.idSurvey, declaration.idExploitation,
      link_declarationInstallation, link_chronicles, link_pumps, link_counters, link_exploitationInstallation, link_exploitationMateriel,
      link_contributorTypes)
  }
}

object DeclarationWithLinks {
  /**
   * Jsonx derives a single Format covering both reading and writing of every case-class field.
   */
  implicit val format = Jsonx.formatCaseClass[DeclarationWithLinks]
}
