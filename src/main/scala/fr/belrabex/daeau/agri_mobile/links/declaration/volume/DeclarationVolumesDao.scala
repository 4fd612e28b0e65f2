/*
 * Declares access to declared volumes: reading them by exploitation, by survey or by both,
 * updating them for an exploitation or an exploitation and survey, inserting one record, and
 * validating volumes against a DeclarationInstallationWithLinks. Each WC method takes the caller's
 * implicit Connection and has a twin without it; validateVolumes exists only on a connection.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.volume

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.agri_mobile.survey.domain.DeclarationInstallationWithLinks

/**
 * Guice uses AnormDeclarationVolumesDao for this trait unless a module binds another class.
 */
@ImplementedBy(classOf[AnormDeclarationVolumesDao])
trait DeclarationVolumesDao {
  /**
   * Only the per-exploitation read returns DeclarationVolumesWithLinks; the survey reads return
   * plain DeclarationVolumes.
   */
  def getVolumesByExploitation(idExploitation: Long): Seq[DeclarationVolumesWithLinks]
  def getVolumesByExploitationWC(idExploitation: Long)(implicit c: Connection): Seq[DeclarationVolumesWithLinks]
  def getVolumesBySurvey(idSurvey: Long): Seq[DeclarationVolumes]
  def getVolumesBySurveyWC(idSurvey: Long)(implicit c: Connection): Seq[DeclarationVolumes]
  def getVolumesByExploitationAndSurvey(idExploitation: Long, idSurvey: Long): Seq[DeclarationVolumes]
  def getVolumesByExploitationAndSurveyWC(idExploitation: Long, idSurvey: Long)(implicit c: Connection): Seq[DeclarationVolumes]
  def updateVolumesByExploitation(idExploitation: Long, volumes: Seq[DeclarationVolumes]): Int
  def updateVolumesByExploitationWC(idExploitation: Long, volumes: Seq[DeclarationVolumes])(implicit c: Connection): Int
  def updateVolumesByExploitationAndSurvey(idExploitation: Long, idSurvey: Long, volumes: Seq[DeclarationVolumes]): Int
  def updateVolumesByExploitationAndSurveyWC(idExploitation: Long, idSurvey: Long, volumes: Seq[DeclarationVolumes])
                                            (implicit c: Connection): Int
  def insertVolumes(volumes: DeclarationVolumes): Int
  def insertVolumesWC(volumes: DeclarationVolumes)(implicit c: Connection): Int
  def validateVolumes(inst: DeclarationInstallationWithLinks, volumes: Seq[DeclarationVolumes])(implicit c: Connection): Int
}
