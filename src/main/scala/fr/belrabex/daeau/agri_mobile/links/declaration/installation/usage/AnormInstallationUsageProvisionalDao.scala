/*
 * Reads and writes provisional usage rows of AGRI_PREL_USAGES_PREVI, each returned together with
 * its periods loaded through UsageProvisionalPeriodeDao on the same connection. Each public method
 * opens a connection or transaction and hands off to a WC variant that takes an implicit
 * Connection, so callers can run several operations inside one transaction of their own. Saving
 * replaces rather than edits: it deletes the rows and periods of an installation, survey and
 * exploitation, then inserts every usage again under a new id computed as the table maximum plus
 * one. Duplication copies a survey's non-current-year rows into a new survey twice, once for each
 * year flag, and may recompute the volume with the database function f_calculeBesoin.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.periodes.UsageProvisionalPeriodeDao
import fr.belrabex.daeau.agri_mobile.survey.domain.SurveyDuplicateParams
import fr.belrabex.daeau.referentials.agri.itf.AgriculturalUseDao
import fr.belrabex.daeau.referentials.agri.model.Usage
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The whole constructor parameter list is implicit, so the database and the three collaborators
 * are all implicit values inside the class.
 */
class AnormInstallationUsageProvisionalDao  @Inject()(implicit database: Database,
                                                      usageProvisionalPeriodeDao: UsageProvisionalPeriodeDao,
                                                      agriculturalUseDao: AgriculturalUseDao,
                                                      logUtil: LogUtil) extends InstallationUsageProvisionalDao {

  /**
    * Get declaration usage by id
    *
    * @param idProvisionalUsage id of sampling provisional usage
    * @return sampling provisional usage
    */
  override def getUsage(idProvisionalUsage: Long): Option[InstallationUsageProvisionalWithLinks] = {
    // withConnection lends a connection for the block only, with no transaction.
    database.withConnection { implicit c => getUsageWC(idProvisionalUsage)}
  }

  /**
    * Get provisional usage declaration by id, with connection
    *
    * @param idProvisionalUsage id of sampling provisional usage
    * @param c connection
    * @return sampling provisional usage
    */
  override def getUsageWC(idProvisionalUsage: Long)(implicit c:Connection): Option[InstallationUsageProvisionalWithLinks] = {
    // singleOpt yields None when no row matches and makes Anorm fail when more than one does.
    val usage = SQL"""SELECT * FROM AGRI_PREL_USAGES_PREVI WHERE idusageprevi = $idProvisionalUsage""".as(InstallationUsageProvisional.parser.singleOpt)
    // Periods are looked up by the row's own id, which must be present on a loaded row or get
    // throws.
    usage.map(u => new InstallationUsageProvisionalWithLinks(u,
      Some(usageProvisionalPeriodeDao.getUsagesProvisionalPeriodesWC(u.idInstallation, u.idProvisionalUsage.get))))
  }

  /**
    * Get the provisional usages of an installation for a survey, with their periods
    */
  override def getDeclarationUsages(idExploitation: Long, idInstallation: Long, idSurvey: Long,
                           currentYear:Boolean)
  : Seq[InstallationUsageProvisionalWithLinks] = {
    database.withConnection { implicit c => getDeclarationUsagesWC(idExploitation, idInstallation,
      idSurvey, currentYear)}
  }

  /**
    * Get the provisional usages of an installation for a survey, with their periods, with connection
    */
  override def getDeclarationUsagesWC(idExploitation: Long, idInstallation: Long, idSurvey: Long,
                             currentYear:Boolean)
                            (implicit c: Connection)
  : Seq[InstallationUsageProvisionalWithLinks] = {
    // The true branch matches only rows flagged true, while the false branch also counts rows
    // whose flag is null as not current year.
    val installationUsages = if(currentYear)
      SQL"""SELECT * FROM AGRI_PREL_USAGES_PREVI WHERE codeinstallation = $idInstallation and enqueteid = $idSurvey and anneeencours = $currentYear and idexploitation=$idExploitation """
        .as(InstallationUsageProvisional.parser.*)
    else
      // This exploitation's rows where anneeencours is false or null.
      SQL"""SELECT * FROM AGRI_PREL_USAGES_PREVI WHERE codeinstallation = $idInstallation and enqueteid = $idSurvey and (anneeencours = $currentYear or anneeencours is null) and idexploitation=$idExploitation"""
    .as(InstallationUsageProvisional.parser.*)

    // Each usage costs one extra period query on the same connection.
    installationUsages.map(installationUsage =>
      new InstallationUsageProvisionalWithLinks(installationUsage,
        Some(usageProvisionalPeriodeDao.getUsagesProvisionalPeriodesWC(
          installationUsage.idInstallation, installationUsage.idProvisionalUsage.get))))
  }

  /**
    * Replace the provisional usages of an installation for a survey, in a transaction
    */
  override def updateDeclarationUsages(idExploitation: Long, idInstallation: Long, updateLogin: String, idSurvey: Long,
                              declarationUsages: Seq[InstallationUsageProvisionalWithLinks]): Int = {
    // withTransaction commits when the block returns and rolls back on any exception, so the
    // delete and the inserts succeed or fail together.
    database.withTransaction { implicit c => updateDeclarationUsagesWC(idExploitation, idInstallation, updateLogin, idSurvey,
      declarationUsages)}
  }

  /**
    * Replace the provisional usages of an installation for a survey, with connection
    */
  override def updateDeclarationUsagesWC(idExploitation: Long, idInstallation: Long, updateLogin: String, idSurvey: Long,
                                declarationUsages: Seq[InstallationUsageProvisionalWithLinks])
                               (implicit c: Connection): Int = {
    // Held until commit, so concurrent saves do not read the same maximum id below.
    if (!c.getAutoCommit) SQL"LOCK TABLE AGRI_PREL_USAGES_PREVI IN EXCLUSIVE MODE".execute()

    // Every row for this installation, survey and exploitation goes, including rows absent from
    // declarationUsages.
    SQL"""DELETE FROM AGRI_PREL_USAGES_PREVI WHERE codeinstallation = $idInstallation and enqueteid = $idSurvey and idexploitation=$idExploitation""".executeUpdate()
    // Periods are keyed by the old usage id, so they are deleted only for usages that already
    // had one, all before any insert. The links are then re-inserted under the new maxID.
    declarationUsages.filter(_.idProvisionalUsage.isDefined).foreach(declarationUsage =>
      usageProvisionalPeriodeDao.
        deleteUsagesProvisionalPeriodesWC(idInstallation, declarationUsage.idProvisionalUsage.get))
    // The result adds, per usage, the insert's row count and the summed period counts; e.g. two
    // usages, one whose links write 3 rows, give 1 + 3 + 1 = 5, and a usage with no links adds
    // only its 1.
    declarationUsages.map(declarationUsage => {
      // The maximum is read again before each insert so it includes the row just inserted; on an
      // empty table it is 0 + 1 = 1. The parser depends on the unaliased column being labelled
      // coalesce. Any incoming idProvisionalUsage is ignored, so ids change on every save. The
      // written enqueteid and idexploitation come from each usage, not from the parameters used by
      // the delete.
      val maxID = SQL"""select coalesce(max(idusageprevi),0) from AGRI_PREL_USAGES_PREVI""".as(long("coalesce").single) + 1
      SQL"""INSERT INTO AGRI_PREL_USAGES_PREVI (codeinstallation, idusage, anneedemande, volumedemandeannuel, idculture,
                                                  nbrotation, surface, modeirrigation, typesol, profondeursol, commentaires,
                                                  datemaj, loginmaj, enqueteid, typeirrigation, idexploitation, sollicitation,
                                                  idusageprevi, anneeencours, volumeajuste, volumeetiage)
                VALUES (
                   $idInstallation,
                   ${declarationUsage.idUsage},
                   ${declarationUsage.requestedYear},
                   ${declarationUsage.requestedYearVolume},
                   ${declarationUsage.idCulture},
                   ${declarationUsage.nbRotation},
                   ${declarationUsage.area},
                   ${declarationUsage.irrigationMode},
                   ${declarationUsage.groundType},
                   ${declarationUsage.groundDepth},
                   ${declarationUsage.comment},
                   ${DateTime.now.toDate},
                   $updateLogin,
                   ${declarationUsage.idSurvey},
                   ${declarationUsage.irrigationType},
                   ${declarationUsage.idExploitation},
                   ${declarationUsage.requestPrelevement},
                   $maxID,
                   ${declarationUsage.currentYear},
                   ${declarationUsage.adjustedVolume},
                   ${declarationUsage.lowWaterVolume}
            )""".executeUpdate() +
        declarationUsage.link_periodes.map(links =>
          usageProvisionalPeriodeDao.updateUsagesProvisionalPeriodesWC(idInstallation, maxID, links)).sum
    }).sum
  }

  /**
    * Copy the provisional usages of a survey into a new survey, once for the current year and once for the next one
    */
  override def duplicateDeclarationsUsages(sdp: SurveyDuplicateParams, newIdSurvey: Long)(implicit c: Connection): Long = {

    // Rows of every installation in the source survey are taken, but only those flagged false;
    // unlike the false branch of getDeclarationUsagesWC, null flags are left out.
    val installationUsages = SQL"""SELECT * FROM AGRI_PREL_USAGES_PREVI WHERE enqueteid = ${sdp.idSurvey} and anneeencours = false""".as(InstallationUsageProvisional.parser.*)

    // The reference usages are loaded once and passed to every insert instead of being queried per
    // copy.
    val usages = agriculturalUseDao.getAll()

    // Each source row yields two copies, first with the flag false, then true, and the row counts
    // of both are summed.
    installationUsages.map(installationUsage => insertDeclarationUsage(sdp, newIdSurvey, installationUsage, false, usages) +
      insertDeclarationUsage(sdp, newIdSurvey, installationUsage, true, usages)).sum
  }

  /**
   * Inserts one copy of a usage into the new survey with the given year flag and returns its row
   * count plus the number of periods copied.
   */
  private def insertDeclarationUsage(sdp: SurveyDuplicateParams, newIdSurvey: Long,
                                     installationUsage: InstallationUsageProvisional, currentYear: Boolean,
                                     usages: Seq[Usage])(implicit c: Connection): Long = {
    // Reads the next id within the caller's connection: max plus one, or 1 when the table is
    // empty.
    val newIdUsage = SQL"""select coalesce(max(idusageprevi)+1, 1) as maxId from AGRI_PREL_USAGES_PREVI"""
      .as(long("maxId").single)

    // The source idUsage has to be in usages, because the calculAuto branch calls get on this
    // result and throws otherwise.
    val usage = usages.find(_.idUsage == installationUsage.idUsage)
    // Volume choice: the current-year copy gets none; otherwise calculAuto true recomputes it;
    // anything else keeps the source volume.
    val requestedYearVolume = if(currentYear)
      None
    else if(usage.get.calculAuto.getOrElse(false)){
      // single requires exactly one installation row; both columns may be null.
      val uge = SQL"""SELECT codeuge, codesousuge FROM aep_installations WHERE codeinstallation = ${installationUsage.idInstallation}"""
        .as((get[Option[Int]](1) ~ get[Option[Int]](2)).single)

      // With neither code set there is nothing to compute from, so the volume stays empty.
      if(!uge._1.isDefined && !uge._2.isDefined) {
        None
      }
      else {
        // The sub-code wins over the main code: codeuge 12 with codesousuge null gives 12, while
        // both set gives codesousuge. The calculation opens its own connection rather than using
        // c.
        getCalculatedVolume(installationUsage, uge._2.getOrElse(uge._1.get))
      }
    }
    else
      // Without automatic calculation the source row's volume is carried over unchanged.
      installationUsage.requestedYearVolume

    // The request year becomes the new survey's year and commentaires is not copied. The source
    // usage's periods are duplicated under newIdUsage in the new survey.
    SQL"""INSERT INTO AGRI_PREL_USAGES_PREVI (codeinstallation, idusage, anneedemande, volumedemandeannuel, idculture,
                                                  nbrotation, surface, modeirrigation, typesol, profondeursol,
                                                  datemaj, loginmaj, enqueteid, typeirrigation, idexploitation, sollicitation,
                                                  idusageprevi, anneeencours, volumeajuste, volumeetiage)
                VALUES (
                   ${installationUsage.idInstallation},
                   ${installationUsage.idUsage},
                   ${sdp.newSurveyYear},
                   $requestedYearVolume,
                   ${installationUsage.idCulture},
                   ${installationUsage.nbRotation},
                   ${installationUsage.area},
                   ${installationUsage.irrigationMode},
                   ${installationUsage.groundType},
                   ${installationUsage.groundDepth},
                   ${DateTime.now.toDate},
                   ${sdp.user},
                   $newIdSurvey,
                   ${installationUsage.irrigationType},
                   ${installationUsage.idExploitation},
                   ${installationUsage.requestPrelevement},
                   $newIdUsage,
                   $currentYear,
                   ${installationUsage.adjustedVolume},
                   ${installationUsage.lowWaterVolume}
                )""".executeUpdate() +
      usageProvisionalPeriodeDao.duplicateUsagesProvisionalPeriodesWC(newIdSurvey, newIdUsage,
        usageProvisionalPeriodeDao.getUsagesProvisionalPeriodesWC(installationUsage.idInstallation,
          installationUsage.idProvisionalUsage.get))
  }

  /**
    * Calculate volume for one sampling provisional usage
    *
    * @param usage sampling declaration usage
    * @param uge uge value
    * @return calculated volume value
    */
  override def getCalculatedVolume(usage: InstallationUsageProvisional, uge: Int): Option[Double] = {
    // Runs on a fresh connection from the pool, not on any caller's transaction.
    database.withConnection { implicit c =>
      // A missing area is passed to the calculation as 0.0.
      val area = usage.area.getOrElse(0.0)
      logUtil.debug("select f_calculeBesoin("+usage.idCulture+area+uge+usage.irrigationMode+usage.groundType+
        usage.groundDepth+usage.nbRotation+usage.requestPrelevement+usage.requestedYear)

      // The arguments are positional, so their order must match the database function's signature;
      // singleOpt gives None when no row comes back.
      SQL"""select f_calculeBesoin(
			  ${usage.idCulture},
			  $area,
			  $uge,
			  ${usage.irrigationMode},
			  ${usage.groundType},
			  ${usage.groundDepth},
			  ${usage.nbRotation},
			  ${usage.requestPrelevement},
			  ${usage.requestedYear})""".as(scalar[Double].singleOpt)

    }
  }
}
