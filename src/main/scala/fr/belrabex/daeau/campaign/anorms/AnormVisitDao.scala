/*
 * Stores campaign visits in inst_visites through Anorm and builds VisitWithLinks by loading a
 * visit's actions, modifications, CMS answers and dangers from the four injected DAOs, keyed by
 * the visit id. Public methods open their own connection or transaction, while createVisit and
 * updateVisitWC take an implicit Connection so a caller can run them inside its own transaction.
 * getVisit locks the table before it looks up a visit and, if none exists, creates one;
 * getOfflineVisits lists open campaign/site pairs and sends each through getVisit. Updates replace
 * the row by deleting and re-inserting it, and update and delete return summed affected-row
 * counts.
 */
package fr.belrabex.daeau.campaign.anorms

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.campaign.domain.{CampaignVisit, InstallationVisit, VisitWithLinks}
import fr.belrabex.daeau.campaign.itf.VisitDao
import fr.belrabex.daeau.campaign.links.visit.action.VisitActionDao
import fr.belrabex.daeau.campaign.links.visit.modifications.VisitModificationDao
import fr.belrabex.daeau.campaign.model.{InstallationVisitMode, Visit}
import fr.belrabex.daeau.cms.itf.{CmsAnswerDao, CmsDangerDao}
import fr.belrabex.utils.DateUtil
import play.api.db.Database

import java.sql.Connection

/**
 * Every constructor parameter is implicit, so the Database and the link DAOs are also in implicit
 * scope throughout the class.
 */
class AnormVisitDao @Inject() (implicit database: Database, visitActionDao: VisitActionDao,
                               visitModificationDao: VisitModificationDao,
                               cmsAnswerDao: CmsAnswerDao, cmsDangerDao: CmsDangerDao) extends VisitDao {

  // Creates the visit when none exists yet for this campaign and installation
  override def getVisit(idCampaign: Long, idInstallation: Long): VisitWithLinks = {
    database.withTransaction { implicit c =>
      // The exclusive lock lasts until the transaction ends, so a concurrent call cannot insert
      // the same campaign/installation pair, or compute the same next codevisite, between this
      // select and createVisit's insert.
      SQL"LOCK TABLE inst_visites IN EXCLUSIVE MODE".execute()
      // singleOpt gives None for no row and throws if the pair matches more than one row.
      val visit = SQL"select * from inst_visites where codeinstallation = $idInstallation and codecampagne=$idCampaign".as(Visit.parser.singleOpt)
      visit match {
        case Some(v) =>
          new VisitWithLinks(v, Some(visitActionDao.getVisitActionsWC(v.idVisit)),
            Some(visitModificationDao.getVisitModificationsWC(v.idVisit)),
            Some(cmsAnswerDao.getCmsAnswersWC(v.idVisit)),
            Some(cmsDangerDao.getCmsDangersWC(v.idVisit))
          )
        case _ =>
          // Runs on the same connection c, so the insert happens under the lock and commits with
          // this transaction.
          createVisit(idCampaign, idInstallation)
      }
    }
  }

  override def getVisitWithoutCreate(idCampaign: Long, idInstallation: Long): Option[VisitWithLinks] = {
    database.withTransaction { implicit c =>
      // Read-only lookup with no table lock; a missing visit yields None and nothing is written.
      val visit = SQL"select * from inst_visites where codeinstallation = $idInstallation and codecampagne=$idCampaign".as(Visit.parser.singleOpt)
      visit match {
        case Some(v) =>
          Some(
            new VisitWithLinks(v, Some(visitActionDao.getVisitActionsWC(v.idVisit)),
            Some(visitModificationDao.getVisitModificationsWC(v.idVisit)),
            Some(cmsAnswerDao.getCmsAnswersWC(v.idVisit)),
            Some(cmsDangerDao.getCmsDangersWC(v.idVisit))
          ))
        case _ =>
          None
      }
    }
  }

  /**
   * Takes no lock of its own; the next-id computation below depends on the caller holding the
   * table lock, as getVisit does.
   */
  def createVisit(idCampaign: Long, idInstallation: Long)(implicit c: Connection): VisitWithLinks = {
    // coalesce turns an empty table's null max into 0, so the first visit gets id 1; with a
    // current max of 41 the new visit gets 42. Postgres labels the unaliased column "coalesce",
    // which is the name the parser reads.
    val maxID = SQL"select coalesce(max(codevisite),0) from inst_visites".as(long("coalesce").single) + 1
    // Only the three key columns are set; every other column keeps its database default until
    // updateVisitWC rewrites the row.
    SQL"INSERT into inst_visites (codeinstallation, codecampagne, codevisite) values ($idInstallation, $idCampaign, $maxID)"
      .executeUpdate
    // Reads the row back so the VisitWithLinks carries the database's view of it; single throws if
    // the insert produced no matching row or the pair is duplicated.
    val visit = SQL"select * from inst_visites where codeinstallation = $idInstallation and codecampagne=$idCampaign". as(Visit.parser.single)
    new VisitWithLinks(visit, Some(visitActionDao.getVisitActionsWC(visit.idVisit)),
      Some(visitModificationDao.getVisitModificationsWC(visit.idVisit)),
      Some(cmsAnswerDao.getCmsAnswersWC(visit.idVisit)),
      Some(cmsDangerDao.getCmsDangersWC(visit.idVisit))
    )
  }

  /**
   * Wrapping updateVisitWC in one transaction makes the row replacement and all link updates
   * commit or roll back together.
   */
  override def updateVisit(idVisit: Long, user: String, visit: VisitWithLinks): Int = {
    database.withTransaction { implicit c =>
      updateVisitWC(idVisit, user, visit)
    }
  }

  // Replaces the visit row, then updates each provided set of links
  override def updateVisitWC(idVisit: Long, user: String, visit: VisitWithLinks)(implicit c: Connection): Int = {
    // Deletes by visit id alone; if no row exists this returns 0 and the insert below still
    // creates the row under the given idVisit.
    val deletedVisits = SQL"delete from inst_visites where codevisite = $idVisit"
      .executeUpdate

    // Returns the sum of affected rows, with each absent link set adding 0. For an existing row
    // with only actions provided, returning 3, the result is 1 + 1 + 3 = 5. Columns are taken from
    // visit except codevisite, which comes from idVisit, and user reaches only the modifications
    // DAO.
    deletedVisits +
    SQL"""INSERT INTO inst_visites (codeinstallation, codecampagne, codevisite, datevisite, typecampagne, logintechnicien,
                                                    autretechnicien, participants, commentaires, statutvisite, datemaj, loginmaj,
                                                    datedebut, datefin, codeevenement, idenquete)
              VALUES (
                 ${visit.idInstallation},
                 ${visit.idCampaign},
                 $idVisit,
                 ${visit.visitDate.map(_.toDate)},
                 ${visit.campaignType},
                 ${visit.technicianLogin},
                 ${visit.otherTechnicians},
                 ${visit.participants},
                 ${visit.comments},
                 ${visit.statusVisit},
                 ${visit.updateDate.map(_.toDate)},
                 ${visit.updateLogin},
                 ${visit.startDate.map(_.toDate)},
                 ${visit.endDate.map(_.toDate)},
                 ${visit.eventId},
                 ${visit.idSurvey}
                 )""".executeUpdate +
      visit.link_actions.map(visitActionDao.updateVisitActionsWC(idVisit, _)).getOrElse(0) +
      visit.link_modifications.map(visitModificationDao.updateVisitModificationsWC(idVisit, user, _)).getOrElse(0) +
    visit.link_answers.map(cmsAnswerDao.updateCmsAnswersWC(idVisit, _)).getOrElse(0) +
    visit.link_dangers.map(cmsDangerDao.updateCmsDangersWC(idVisit, visit.visitDate, _)).getOrElse(0)
  }

  override def deleteVisit(idCampaign: Long, idInstallation: Long): Int = {
    // Runs on a plain connection, not inside withTransaction, so each delete stands on its own.
    database.withConnection { implicit c =>
      val deletedVisits = SQL"delete from inst_visites where codeinstallation = $idInstallation and codecampagne=$idCampaign"
        .executeUpdate
      // Each later delete matches campaign and installation rather than visit id, and the running
      // total adds up the rows removed from all five tables.
      val deletedActions = deletedVisits + SQL"delete from inst_visites_actions where codeinstallation = $idInstallation and codecampagne=$idCampaign"
        .executeUpdate
      val deletedDocs = deletedActions + SQL"delete from inst_visites_actions_doc where codeinstallation = $idInstallation and codecampagne=$idCampaign"
        .executeUpdate
      val deletedMaj = deletedDocs + SQL"delete from inst_visites_inst_maj where codeinstallation = $idInstallation and codecampagne=$idCampaign"
        .executeUpdate
      deletedMaj + SQL"delete from evenements_installations where codeinstallation = $idInstallation and codecampagne=$idCampaign"
        .executeUpdate
    }
  }

  override def getInstallationVisits(idInstallation: Long): Seq[InstallationVisit] = {
    database.withConnection { implicit c =>
      // Left-joins visits so campaigns of this site with no visit yet appear with null codevisite
      // and status. A campaign passes the date test if it starts before tomorrow's midnight or has
      // no start, OR ends after yesterday's midnight or has no end; visits with status 2 or higher
      // are dropped. Dates are stored as DD/MM/YYYY text, hence to_timestamp.
      SQL"""
                select cast(campagnes_sites.codecampagne as bigint), inst_visites.codevisite, libelle, datedebutapplication, datefinapplication , statutvisite
                    from (campagnes_sites inner join campagnes on (campagnes_sites.codecampagne=campagnes.codecampagne and campagnes.typestation = 7))
                        left join inst_visites on (campagnes_sites.codecampagne=inst_visites.codecampagne and campagnes_sites.codesite=inst_visites.codeinstallation)
                            where codesite=$idInstallation
                                and (
                                    (to_timestamp(datedebutapplication,'DD/MM/YYYY')<to_timestamp(to_char(now() + INTERVAL '1 day','DD/MM/YYYY'),'DD/MM/YYYY') or datedebutapplication is null)
                                        or (to_timestamp(datefinapplication,'DD/MM/YYYY')>to_timestamp(to_char(now() + INTERVAL '-1 day','DD/MM/YYYY'),'DD/MM/YYYY') or datefinapplication is null)
                                )
                                and (statutvisite is null or statutvisite < 2)
            """.as(InstallationVisitMode.parser.*).map(inst => InstallationVisit(
        inst.idCampaign, inst.idVisit, inst.campaignName,
        DateUtil.formatCampaignDate(inst.startDate), DateUtil.formatCampaignDate(inst.endDate), inst.visitStatus))
    }
  }

  override def getCampaignVisits(idCampaign: Long): Seq[CampaignVisit] = {
    database.withConnection { implicit c =>
      // One row per installation of the campaign. The inner join drops sites with no
      // aep_installations row, and count(act.codevisite) counts only matched action rows, so an
      // installation without a visit or actions gets 0.
      SQL"""select inst.codeinstallation,
                         inst.typeinstallation,
                         inst.identifiant,
                         inst.codecommune,
                         inst.nom,
                         inst.codeproprietaire,
                         vis.logintechnicien,
                         vis.datevisite,
                         count(act.codevisite) as nbActions,
                         vis.statutvisite,
                         act.codecampagne
	            from campagnes_sites as camp
		            left join inst_visites as vis
			            on (camp.codecampagne = vis.codecampagne and camp.codesite = vis.codeinstallation)
		            inner join aep_installations as inst
			            on (inst.codeinstallation = camp.codesite)
		            left join inst_visites_actions as act
			            on (inst.codeinstallation = act.codeinstallation and vis.codecampagne = act.codecampagne and vis.codevisite = act.codevisite)
		        where camp.codecampagne = $idCampaign
                    group by inst.codeinstallation,
                        inst.typeinstallation,
                        inst.identifiant,
                        inst.codecommune,
                        inst.nom,
                        inst.codeproprietaire,
                        vis.logintechnicien,
                        vis.datevisite,
                        vis.statutvisite,
                        act.codecampagne
		            order by inst.codeinstallation""".as(CampaignVisit.parser.*)
    }
  }

  override def getOfflineVisits(user: String): Seq[VisitWithLinks] = {
    database.withTransaction { implicit c =>
      // Reads result columns 1 and 2 by position as Double, then the values are turned into Long
      // ids before being passed to getVisit.
      val parser = get[Double](1) ~ get[Double](2)
      // Uses the same date and status filter as getInstallationVisits but across all sites, with
      // distinct giving one row per campaign/site pair.
      val visits = SQL"""
                select distinct campagnes.codecampagne, campagnes_sites.codesite
                    from (campagnes_sites inner join campagnes on (campagnes_sites.codecampagne=campagnes.codecampagne and campagnes.typestation = 7))
                        left join inst_visites on (campagnes_sites.codecampagne=inst_visites.codecampagne and campagnes_sites.codesite=inst_visites.codeinstallation)
                            where (
                                (to_timestamp(datedebutapplication,'DD/MM/YYYY')<to_timestamp(to_char(now() + INTERVAL '1 day','DD/MM/YYYY'),'DD/MM/YYYY') or datedebutapplication is null)
                                    or (to_timestamp(datefinapplication,'DD/MM/YYYY')>to_timestamp(to_char(now() + INTERVAL '-1 day','DD/MM/YYYY'),'DD/MM/YYYY') or datefinapplication is null)
                            )
                            and (statutvisite is null or statutvisite < 2)
            """.as(parser.*) map {
        case a ~ b => (a, b)
      }

      // Each getVisit call opens its own transaction and table lock, so a missing visit is created
      // and committed pair by pair, separately from this outer transaction.
      visits.map(x => {
        getVisit(x._1.toLong, x._2.toLong)
      })
    }
  }
}
