/*
 * Declares read-only queries for territory data: activities, pollutants, pollutant emissions,
 * emissions per activity, emission declarations of one installation, and establishments with
 * discharges. No write and no Connection-taking variant exists here.
 */
package fr.belrabex.daeau.installation.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationTerritoryDao
import fr.belrabex.daeau.installation.domain.territory._

/**
 * Guice binds this trait to AnormInstallationTerritoryDao by default.
 */
@ImplementedBy(classOf[AnormInstallationTerritoryDao])
trait InstallationTerritoryDao {

  def getTerritoryActivities(): Seq[TerritoryActivity]

  def getTerritoryPollutants(): Seq[TerritoryPollutants]

  def getTerritoryPollutantsEmissions(): Seq[TerritoryPollutantsEmissions]

  /**
   * The activity code is required and the category is optional, so None leaves the category unset.
   */
  def getEmissionsByActivity(activityCode: String, categoryActivity: Option[String]): Seq[EmissionByActivity]

  /**
   * Takes the installation code as a Long.
   */
  def getEmissionsDeclarations(codeInstallation: Long): Seq[EmissionDeclaration]

  def getEstablishmentWithDischarges(): Seq[EstablishmentsDischarges]
}
