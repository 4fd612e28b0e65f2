/*
 * Reads and rewrites rows of the AGRI_PREL_VOLUMES table through Anorm. Each operation except
 * validateVolumes has two forms: a plain one that opens a transaction on the injected Database,
 * and a "WC" form that runs on a caller's implicit Connection so several calls can share one
 * transaction. Updates delete the matching rows and then insert the new ones, returning deleted
 * plus inserted row counts. Reads by exploitation attach each row's provisional usage and tank
 * links through the two injected DAOs, and validateVolumes rebuilds an installation's rows from
 * its usage links.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.volume

import java.sql.Connection

import com.google.inject.Inject
import anorm._
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.DeclarationTankDao
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.InstallationUsageProvisionalDao
import fr.belrabex.daeau.agri_mobile.survey.domain.DeclarationInstallationWithLinks
import play.api.db.Database

/**
 * All three constructor parameters are implicit, so the Database and both DAOs are in implicit
 * scope throughout the class body.
 */
class AnormDeclarationVolumesDao @Inject()(implicit database: Database, installationUsageProvisionalDao: InstallationUsageProvisionalDao,
                                           declarationTankDao: DeclarationTankDao) extends DeclarationVolumesDao {

  override def getVolumesByExploitation(idExploitation: Long): Seq[DeclarationVolumesWithLinks] = {
    database.withTransaction { implicit c =>
      getVolumesByExploitationWC(idExploitation)
    }
  }

  /**
   * Each row is wrapped with two optional links: tanks only when the row has a survey id, and a
   * usage only when it has a provisional usage id.
   */
  override def getVolumesByExploitationWC(idExploitation: Long)(implicit c : Connection): Seq[DeclarationVolumesWithLinks] = {
    val volumes = SQL"select * from AGRI_PREL_VOLUMES where idexploitation=$idExploitation".as(DeclarationVolumes.parser.*)
    volumes.map(v => {
      val linkTanks =  if (v.idSurvey.isDefined)
        // A row with idSurvey set must also have idInstallation set, because the installation id
        // is read with get here and an empty one throws.
        Some(declarationTankDao.getUpdatedTanksWC(v.idSurvey.get, idExploitation, v.idInstallation.get)) else None
      if (v.idProvisionalUsage.isDefined)
        new DeclarationVolumesWithLinks(v, installationUsageProvisionalDao.getUsage(v.idProvisionalUsage.get), linkTanks)
      else new DeclarationVolumesWithLinks(v, scala.None, linkTanks)
    })
  }

  override def getVolumesBySurvey(idSurvey: Long): Seq[DeclarationVolumes] = {
    database.withTransaction { implicit c =>
      getVolumesBySurveyWC(idSurvey)
    }
  }

  override def getVolumesBySurveyWC(idSurvey: Long)(implicit c : Connection): Seq[DeclarationVolumes] = {
    SQL"select * from AGRI_PREL_VOLUMES where idenquete=$idSurvey".as(DeclarationVolumes.parser.*)
  }

  override def getVolumesByExploitationAndSurvey(idExploitation: Long, idSurvey: Long): Seq[DeclarationVolumes] = {
    database.withTransaction { implicit c =>
      getVolumesByExploitationAndSurveyWC(idExploitation, idSurvey)
    }
  }

  override def getVolumesByExploitationAndSurveyWC(idExploitation: Long, idSurvey: Long)(implicit c : Connection): Seq[DeclarationVolumes] = {
    SQL"select * from AGRI_PREL_VOLUMES where idexploitation=$idExploitation AND idenquete=$idSurvey".as(DeclarationVolumes.parser.*)
  }

  override def updateVolumesByExploitation(idExploitation: Long, volumes: Seq[DeclarationVolumes]): Int = {
    database.withTransaction { implicit c =>
      updateVolumesByExploitationWC(idExploitation, volumes)
    }
  }

  /**
   * The delete and the inserts run on the same connection, so within one transaction a failed
   * insert rolls back the delete too. The result is a sum of both counts, not the final row count:
   * deleting 3 rows and inserting 2 returns 5. An empty volumes list only clears the
   * exploitation's rows.
   */
  override def updateVolumesByExploitationWC(idExploitation: Long, volumes: Seq[DeclarationVolumes])(implicit c : Connection) = {
    SQL"delete from AGRI_PREL_VOLUMES where idexploitation=$idExploitation".executeUpdate() +
      volumes.map(v => insertVolumesWC(v)).sum
  }

  override def updateVolumesByExploitationAndSurvey(idExploitation: Long, idSurvey: Long, volumes: Seq[DeclarationVolumes]): Int = {
    database.withTransaction { implicit c =>
      updateVolumesByExploitationAndSurveyWC(idExploitation, idSurvey, volumes)
    }
  }

  override def updateVolumesByExploitationAndSurveyWC(idExploitation: Long, idSurvey: Long, volumes: Seq[DeclarationVolumes])
                                            (implicit c : Connection) = {
    // Only rows for this exploitation and survey are removed, so rows from the exploitation's
    // other surveys stay.
    SQL"delete from AGRI_PREL_VOLUMES where idexploitation=$idExploitation AND idenquete=$idSurvey".executeUpdate() +
      volumes.map(v => insertVolumesWC(v)).sum
  }

  override def insertVolumes(volumes: DeclarationVolumes): Int = {
    database.withTransaction { implicit c =>
      insertVolumesWC(volumes)
    }
  }

  /**
   * Optional date fields are converted with toDate before binding, and empty options are bound as
   * nulls. The result is the driver's affected-row count for one insert.
   */
  override def insertVolumesWC(volumes: DeclarationVolumes)(implicit c : Connection): Int = {
    SQL"""insert into AGRI_PREL_VOLUMES
			(idexploitation, codeinstallation, anneedemande, idenquete, volumedemande, volumeattribue, commentaireattribution,
			loginattribution, dateattribution, volumeautorise, commentaireautorisation, loginautorisation, dateautorisation,
			debitautorisation, volumedemandeetiage, volumeattribueetiage, volumeautorisetiage, idusageprevi)
			values (
			${volumes.idExploitation},
			${volumes.idInstallation},
			${volumes.askedYear},
			${volumes.idSurvey},
			${volumes.askedVolume},
			${volumes.attributedVolume},
			${volumes.attributionComment},
			${volumes.attributionLogin},
			${volumes.attributionDate.map(_.toDate)},
			${volumes.authorizedVolume},
			${volumes.authorizedComment},
			${volumes.authorizedLogin},
			${volumes.authorizedDate.map(_.toDate)},
			${volumes.authorizedFlow},
			${volumes.askedLowWaterVolume},
			${volumes.attributedLowWaterVolume},
			${volumes.authorizedLowWaterVolume},
			${volumes.idProvisionalUsage}
			)""".executeUpdate()
  }


  /**
   * Has no transaction-opening form, so the caller supplies the connection. Rows for this survey,
   * installation and exploitation are deleted, then one row is inserted per usage link. With no
   * usage links, only the delete runs. Given volumes that match no usage are not inserted.
   */
  override def validateVolumes(inst: DeclarationInstallationWithLinks,
                      volumes: Seq[DeclarationVolumes])(implicit c: Connection) = {
    val usages = inst.link_usages.getOrElse(Seq())
    SQL"delete from agri_prel_volumes where idenquete=${inst.idSurvey} and codeinstallation=${inst.idInstallation} and idexploitation=${inst.idExploitation}".executeUpdate() +
    usages.map(usage => {
      // Both the given volume and the usage must have a provisional usage id, since each is read
      // with get.
      val volume = volumes.find(v => v.idProvisionalUsage.get == usage.idProvisionalUsage.get)
      // Without a matching volume, the requested amounts become the attributed ones: a usage
      // asking 500 with low water 80 is stored with attributed 500 and attributed low water 80,
      // and no comment.
      val installationAttributedVolume = if(volume.isDefined) volume.get.attributedVolume else usage.requestedYearVolume
      val installationAttributedLowWater = if(volume.isDefined) volume.get.attributedLowWaterVolume else usage.lowWaterVolume
      val installationAttributedComment = if(volume.isDefined) volume.get.attributionComment else None
      insertVolumesWC(new DeclarationVolumes(idExploitation = Some(inst.idExploitation), idInstallation = Some(inst.idInstallation),
        askedYear = usage.requestedYear, idSurvey = Some(inst.idSurvey), askedVolume = usage.requestedYearVolume,
        attributedVolume = installationAttributedVolume, idProvisionalUsage = usage.idProvisionalUsage,
        attributedLowWaterVolume = installationAttributedLowWater, attributionComment = installationAttributedComment,
        askedLowWaterVolume = usage.lowWaterVolume))
    }).sum
  }

}
