/*
 * Pairs an installation's provisional usage record with an optional list of
 * UsageProvisionalPeriode values and lets it be read from and written to JSON. The secondary
 * constructor copies every field from an InstallationUsageProvisional and adds the given periods.
 * The companion object exposes the implicit JSON format that Play JSON picks up wherever this type
 * is serialized.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.periodes.UsageProvisionalPeriode
import org.joda.time.DateTime

/**
 * Only idInstallation and idUsage are required; every other field defaults to None, so a record
 * can be built from the two ids alone, and link_periodes stays None unless periods are given.
 */
case class InstallationUsageProvisionalWithLinks(
                           idInstallation : Long,
                           idUsage : Long,
                           requestedYear :  Option[Int] = None,
                           requestedYearVolume :  Option[Double] = None,
                           idCulture : Option[Long] = None,
                           nbRotation : Option[Int] = None,
                           area : Option[Double] = None,
                           irrigationMode : Option[Long] = None,
                           groundType : Option[Long] = None,
                           groundDepth : Option[Long] = None,
                           comment : Option[String] = None,
                           updateDate : Option[DateTime] = None,
                           updateLogin : Option[String] = None,
                           idSurvey : Option[Long] = None,
                           irrigationType : Option[Long] = None,
                           idExploitation : Option[Long] = None,
                           requestPrelevement : Option[Long] = None,
                           idProvisionalUsage : Option[Long] = None,
                           currentYear : Option[Boolean] = None,
                           adjustedVolume : Option[Boolean] = None,
                           lowWaterVolume : Option[Double] = None, //Volume ajusté autorisé en cas de restriction
                           link_periodes : Option[Seq[UsageProvisionalPeriode]] = None)
{
  /**
   * Fields are passed by position, so adding or reordering a field in either class means updating
   * this list in the same order. Swapping two fields of the same type, such as groundType and
   * groundDepth, would still compile but silently mix up their values.
   */
  def this(installationUsageProvisional: InstallationUsageProvisional, link_periodes: Option[Seq[UsageProvisionalPeriode]]) = this(
    installationUsageProvisional.idInstallation,
    installationUsageProvisional.idUsage,
    installationUsageProvisional.requestedYear,
    installationUsageProvisional.requestedYearVolume,
    installationUsageProvisional.idCulture,
    installationUsageProvisional.nbRotation,
    installationUsageProvisional.area,
    installationUsageProvisional.irrigationMode,
    installationUsageProvisional.groundType,
    installationUsageProvisional.groundDepth,
    installationUsageProvisional.comment,
    installationUsageProvisional.updateDate,
    installationUsageProvisional.updateLogin,
    installationUsageProvisional.idSurvey,
    installationUsageProvisional.irrigationType,
    installationUsageProvisional.idExploitation,
    installationUsageProvisional.requestPrelevement,
    installationUsageProvisional.idProvisionalUsage,
    installationUsageProvisional.currentYear,
    installationUsageProvisional.adjustedVolume,
    installationUsageProvisional.lowWaterVolume,
    link_periodes)
}

object InstallationUsageProvisionalWithLinks {
  /**
   * Despite its name, this value is a full format that both reads and writes JSON. It compiles
   * only if implicit formats are in scope for every field type, including UsageProvisionalPeriode
   * and Joda DateTime.
   */
  implicit val accessibilitesWrites = Jsonx.formatCaseClass[InstallationUsageProvisionalWithLinks]
}
