/*
 * Anorm data access for the AGRI_ENQUETES surveys and the tables around them. getSurvey builds a
 * full SurveyWithLinks from several SQL reads: declarations with volume stats, installation link
 * points filtered by the survey year, codifications and parameters. duplicateSurvey and
 * createSurvey lock AGRI_ENQUETES, take the next id as max+1, and then write the survey row and
 * the rows that depend on it. Updates replace the survey row by deleting it and inserting it
 * again, then hand declaration links to AnormDeclarationDao. The remaining methods return
 * per-survey statistics and summaries, manage holding codifications, and run stored checks that
 * save warnings per holding.
 */
package fr.belrabex.daeau.agri_mobile.survey.anorm

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm.{SqlStringInterpolation, ~}
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.DeclarationInstallationDao
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.InstallationUsageProvisionalDao
import fr.belrabex.daeau.agri_mobile.links.survey.parameters.SurveyParamsDao
import fr.belrabex.daeau.agri_mobile.survey.domain._
import fr.belrabex.daeau.agri_mobile.survey.itf.SurveyDao
import fr.belrabex.daeau.agri_mobile.survey.model.{Survey, SurveySummary}
import org.joda.time.DateTime
import play.api.db.Database

/**
 * The Database is implicit and is used for every connection and transaction opened here; the four
 * injected DAOs take part only in duplication, update and parameter reads.
 */
class AnormSurveyDao @Inject() (implicit database: Database,
                                declarationDao: AnormDeclarationDao,
                                declarationInstallationDao: DeclarationInstallationDao,
                                installationUsageProvisionalDao: InstallationUsageProvisionalDao,
                                surveyParamsDao: SurveyParamsDao) extends SurveyDao {

  /**
   * Returns None when no AGRI_ENQUETES row has this id; otherwise it attaches declarations, their
   * link points, codifications and parameters to the survey.
   */
  override def getSurvey(idSurvey: Long): Option[SurveyWithLinks] = {
    database.withConnection { implicit c =>
      // singleOpt yields None for zero rows and raises an error if more than one row matches the
      // id.
      val survey = SQL"Select * from AGRI_ENQUETES where id=$idSurvey".as(Survey.parser.singleOpt)
      survey.map { s =>
        val declarations =
          // Gives one row per declaration of the survey. reel and previ are pre-aggregated
          // subqueries that sum and count usages with anneeencours true, and not true (which
          // includes null). Because they are grouped columns rather than summed again, the extra
          // rows produced by the pt and us_adjust joins do not inflate them. nbpts counts distinct
          // installations with codeetat 1, and volumesajustes is true as soon as one adjusted
          // usage row joins.
          SQL"""select de.*,
                                   reel.volume                                             as volumeReel,
                                   previ.volume                                            as volumePrevi,
                                   reel.nbusages                                           as reel,
                                   previ.nbusages                                          as previ,
                                   COUNT(distinct pt.codeinstallation)                     as nbpts,
                                   case when count(us_adjust) > 0 then true else false END as volumesajustes,
                                   i.nom,
                                   i.email,
                                   i.telephone,
                                   i.portable,
                                   c.codecommune,
                                   c.nom,
                                   structure.libelle                                       as structure,
                                   ae.codification,
                                   status.libelle                                          as statut
                            from agri_declarations as de
                                     left join (select usr.idexploitation,
                                                       sum(usr.volumedemandeannuel) as volume,
                                                       count(usr.idusageprevi)      as nbusages
                                                from agri_prel_usages_previ usr
                                                where usr.enqueteid = $idSurvey
                                                  and usr.anneeencours is true
                                                group by usr.idexploitation) as reel on (de.codeexploitation = reel.idexploitation)
                                     left join (select usp.idexploitation,
                                                       sum(usp.volumedemandeannuel) as volume,
                                                       count(usp.idusageprevi)      as nbusages
                                                from agri_prel_usages_previ usp
                                                where usp.enqueteid = $idSurvey
                                                  and usp.anneeencours is not true
                                                group by usp.idexploitation) as previ on (de.codeexploitation = previ.idexploitation)
                                     left join agri_declarations_pt_prel as pt
                                               on (de.codeexploitation = pt.codeexploitation and pt.codeetat = 1 and pt.enqueteid = ${idSurvey})
                                     left join intervenants i on (de.codeintervenant = i.codeIntervenant)
                                     left join codes_sandre structure
                                               on (i.typeStructure = structure.code and structure.champ = 'INTERVENANTS.TYPE_STRUCTURE')
                                     left join communes c on (i.codeCommune = c.codecommune)
                                     left join agri_exploitations ae on (de.codeexploitation = ae.codeexploitation)
                                     left join codes_sandre status on (de.codestatut = status.code and status.champ = 'DECLARATIONS.STATUT')
                                     left join agri_prel_usages_previ as us_adjust
                                               on (us_adjust.idexploitation = de.codeexploitation and us_adjust.enqueteid = $idSurvey and
                                                   us_adjust.volumeajuste is true)
                            where de.enqueteid = $idSurvey
                            group by de.id, de.codeintervenant, de.codestatut, de.datemaj, de.loginmaj,
                                     de.commentaires, de.derniereetape, de.enqueteid, de.codeexploitation, de.commentaireattribution,
                                     i.nom,
                                     i.email,
                                     i.telephone,
                                     i.portable,
                                     c.codecommune,
                                     c.nom,
                                     structure.libelle,
                                     ae.codification,
                                     status.libelle, reel.volume, previ.volume, reel.nbusages, previ.nbusages;""".as(DeclarationWithStats.parser.*)

        // Missing, blank or whitespace-only parameter values become "0", and " 500 " becomes
        // "500". The value is bound as text and cast with ::int in the next query, so it must hold
        // integer text.
        val param =  SQL"""select valeur from parametres where identifiant = 'minVolumeEligibilityTank'"""
          .as(scalar[String].singleOpt).map(_.trim).filter(_.nonEmpty).getOrElse("0")

        // This query gets its own connection from database.withConnection instead of reusing c, so
        // it runs outside the connection used by the surrounding reads.
        val linksUge =
          database
        .withConnection{ implicit c =>
          // Lists every holding–installation link active during the survey year. Eligible volume
          // sums, over eligible reservoirs whose capacity is above the parameter, capacity/100 ×
          // percentage, preferring the survey-specific capacity in adrm over apr and defaulting
          // the percentage to 100. For example, capacity 2000 at 50 % gives 1000. materiels joins
          // pump codes (typesite 7) with the counter codes (typesite 8) situated on them, and
          // keeps only pumps that have counters. #${} inserts the year as literal text, not as a
          // bind parameter, so year 2023 yields '31/12/2023 23:59:59' and '01/01/2023'. s.year.get
          // throws if the survey has no year.
          SQL"""select distinct aepp.codeexploitation,
                                        ai.codeinstallation,
                                        ai.identifiant,
                                        adpp.codeetat,
                                        ai.codecommune,
                                        ap.codebv,
                                        ai.codeuge,
                                        ai.codesousuge,
                                        sum(case when art.elligibilite is true and coalesce(adrm.capacite, apr.capacite) > coalesce($param, '0') :: int then (coalesce(adrm.capacite, apr.capacite) / 100) * coalesce(art.pourcentage, 100) END) volume_eligible,
                                        string_agg(distinct apr.identifiant, ', '),
                                        linkMats.materiels
                        from agri_exploitations_points_prelevements aepp
                                 left join aep_installations ai on (aepp.codeinstallation = ai.codeinstallation and
                                                                    (aepp.datedebut is null or
                                                                     aepp.datedebut <= '31/12/#${s.year.get} 23:59:59') and
                                                                    (aepp.datefin is null or aepp.datefin >= '01/01/#${s.year.get}'))
                                 left join agri_prel ap on (aepp.codeinstallation = ap.codeinstallation and
                                                            (aepp.datedebut is null or aepp.datedebut <= '31/12/#${s.year.get} 23:59:59') and
                                                            (aepp.datefin is null or aepp.datefin >= '01/01/#${s.year.get}'))
                                 left join agri_prel_reservoirs apr on (apr.codeinstallation = aepp.codeinstallation)
                                 left join agri_declarations_pt_prel adpp on (adpp.codeinstallation = aepp.codeinstallation and adpp.enqueteid = $idSurvey and adpp.codeexploitation = aepp.codeexploitation)
                                 left join agri_declarations_reservoirs_maj adrm on (adrm.codeinstallation = aepp.codeinstallation and adrm.enqueteid = $idSurvey and adrm.codeexploitation = aepp.codeexploitation)
                                 left join agri_retenues_types art on (apr.typereservoir = art.id)
                                 left join (select datas.idInstallation,
                                                   (string_agg(datas.pumpRef, ', ') || ', ' || string_agg(datas.countersRef, ', ')) as materiels
                                            from (select distinct mds.codesite                   as idInstallation,
                                                                  md.code                        as pumpRef,
                                                                  string_agg(counter.code, ', ') as countersRef
                                                  from mat_divers_situations mds
                                                           left join mat_divers md on (mds.id = md.id)
                                                           left join (select distinct mdsCounter.codesite,
                                                                                      mdsCounter.id as idMateriel,
                                                                                      mdCounter.code
                                                                      from mat_divers_situations mdsCounter
                                                                               left join mat_divers mdCounter on (mdsCounter.id = mdCounter.id)
                                                                      where mdsCounter.typesite = 8
                                                                        and (mdsCounter.datesituation is null or
                                                                             mdsCounter.datesituation <= '31/12/#${s.year.get} 23:59:59' and
                                                                             (mdsCounter.datefinsituation is null or
                                                                              mdsCounter.datefinsituation >= '01/01/#${s.year.get}'))) counter
                                                                     on (counter.codesite = mds.id)
                                                  where mds.typesite = 7
                                                    and (mds.datesituation is null or mds.datesituation <= '31/12/#${s.year.get} 23:59:59' and
                                                                                      (mds.datefinsituation is null or
                                                                                       mds.datefinsituation >= '01/01/#${s.year.get}'))
                                                  group by idInstallation, pumpRef
                                                  order by 1) datas
                                            where (datas.pumpRef is not null and datas.countersRef is not null)
                                            group by datas.idInstallation
                                            order by 1) linkMats on (linkMats.idInstallation = aepp.codeinstallation)
                        where ai.codeinstallation is not null
                        group by 1,2,3,4,5,6,7,8, 11
                        order by 1;"""
            .as(DeclarationLinkPoint.parser.*)
        }

        // Each declaration receives the subset of linksUge with the same idExploitation;
        // d.idExploitation.get throws for a declaration without one, and the filter scans every
        // link once per declaration.
        val declarationsWithLinks =
          declarations
          .map(d => {
            new DeclarationWithStatsLinks(d, Some(
            linksUge
              .filter(link => link.idExploitation == d.idExploitation.get)
            ))
          })

        // Codifications are read on the outer connection c. Every optional part is wrapped in
        // Some, even when its list is empty.
        new SurveyWithLinks(
          s,
          Some(declarationsWithLinks),
          Some(getSurveyCodifications(s.idSurvey)),
          Some(surveyParamsDao.getSurveyParamsWC(s.idSurvey))
        )
      }
    }
  }

  /**
   * Runs in one transaction and returns the new survey id together with the total row count
   * reported by the four writes.
   */
  override def duplicateSurvey(sdp : SurveyDuplicateParams) : (Long, Long) = {
    database.withTransaction { implicit c =>
      // The exclusive lock lasts until the transaction ends, so the max+1 read below cannot hand
      // the same id to a concurrent duplicateSurvey or createSurvey, which takes the same lock.
      SQL"lock table AGRI_ENQUETES in exclusive mode".execute()
      // coalesce gives 1 on an empty table; with a current max of 41 the new id is 42.
      val newIdSurvey = SQL"select coalesce(max(id)+1, 1) as maxId from AGRI_ENQUETES"
        .as(long("maxId").single)

      // single raises an error when the source survey does not exist, which aborts the transaction
      // before anything is inserted.
      val survey = SQL"Select * from AGRI_ENQUETES where id=${sdp.idSurvey}".as(Survey.parser.single)

      // The copy gets status 2 plus the name, year, dates and user from sdp; cmsid, organisme,
      // both limit dates and type come from the source, and commentaires is left out.
      val surveySave =
      SQL"""insert into AGRI_ENQUETES (id, annee, codestatut, datedebut, datefin, datemaj, loginmaj,
					   cmsid, libelle, datefinadmin, organismeid, datelimiteddt, datelimiteagence, typeenquete)
               values(
                 $newIdSurvey,
                 ${sdp.newSurveyYear},
                 2,
                 ${sdp.startDate.toDate},
                 ${sdp.endDate.toDate},
                 ${DateTime.now().toDate},
                 ${sdp.user},
                 ${survey.cmsId},
                 ${sdp.newSurveyName},
                 ${sdp.adminEndDate.toDate},
                 ${survey.contributorId},
                 ${survey.ddtLimitDate.map(_.toDate)},
                 ${survey.agencyLimitDate.map(_.toDate)},
                 ${survey.surveyType}
               )"""
          .executeUpdate()

      // Declarations, then installations, then usages are duplicated under newIdSurvey, after the
      // survey row has been inserted; each call's returned count is added to the total.
      val decsSave = declarationDao.duplicateDeclarations(sdp.idSurvey, sdp.user, newIdSurvey)

      val instSave = declarationInstallationDao.duplicateDeclarationInstallations(sdp, newIdSurvey)

      val usagesSave = installationUsageProvisionalDao.duplicateDeclarationsUsages(sdp, newIdSurvey)

      (newIdSurvey, surveySave + decsSave + instSave + usagesSave)
    }
  }

  /**
   * Returns every survey row, in whatever order the database returns them.
   */
  override def getSurveys(): Seq[Survey] =
    database.withConnection { implicit c =>
      SQL"Select * from AGRI_ENQUETES".as(Survey.parser.*)
    }

  /**
   * Runs seven queries per survey on a single connection, so the cost grows with the number of
   * surveys.
   */
  override def getSurveysWithStats(): Seq[SurveyWithStats] =
    database.withConnection { implicit c =>
      val surveys = SQL"Select * from AGRI_ENQUETES".as(Survey.parser.*)
      surveys.map{ survey =>
        val nbDeclarations =
          SQL"select count(*) from agri_declarations where enqueteid = ${survey.idSurvey}"
            .as(scalar[Int].singleOpt)
        // A declaration counts as validated when its codestatut is 3 or higher.
        val nbDeclarationsValidated =
          SQL"select count(*) from agri_declarations where enqueteid = ${survey.idSurvey} and codestatut >= 3"
            .as(scalar[Int].singleOpt)
        // Latest date of an event of type 'e' linked to 'ddt' for this survey, or None when there
        // is none.
        val ddtLastExportDate =
          SQL"select dateevenement from evenements_agri_enquetes where idenquete = ${survey.idSurvey} and type = 'e' and typeassocie = 'ddt' order by dateevenement desc limit 1"
            .as(scalar[DateTime].singleOpt)
       // Same lookup as above, for events linked to 'agency'.
       val agencyLastExportDate =
         SQL"select dateevenement from evenements_agri_enquetes where idenquete = ${survey.idSurvey} and type = 'e' and typeassocie = 'agency' order by dateevenement desc limit 1"
           .as(scalar[DateTime].singleOpt)
        // Only usages not flagged anneeencours true are summed, which matches the previ side of
        // getSurvey.
        val requestedVolume =
          SQL"select sum(volumedemandeannuel) from agri_prel_usages_previ where enqueteid=${survey.idSurvey} and anneeencours is not true"
            .as(scalar[Double].singleOpt)
        // Columns are read by 1-based position as Option[Double] so that null sums are accepted.
        val parser = get[Option[Double]](1) ~ get[Option[Double]](2)
        // With no agri_prel_volumes rows for the survey, the sums come back null and the pair
        // becomes (None, None); the (0.0, 0.0) default applies only when no row is returned.
        val (allocatedVolume, allowedVolume) =
          SQL"select sum(volumeattribue), sum(volumeautorise) from agri_prel_volumes where idenquete=${survey.idSurvey}"
            .as(parser.singleOpt)
            .map { case a ~ b => (a, b) }
            .getOrElse((Some(0.0), Some(0.0)))
        // The validated count comes before the total count in the constructor arguments.
        new SurveyWithStats(survey, nbDeclarationsValidated, nbDeclarations, ddtLastExportDate, agencyLastExportDate,
          requestedVolume, allocatedVolume, allowedVolume)
      }
    }

  /**
   * Takes the same exclusive lock and max+1 id as duplicateSurvey, then inserts through
   * updateSurveyWC, whose delete finds nothing; the method returns the new id, not a row count.
   */
  override def createSurvey(surveyWL: SurveyWithLinks, updateLogin: String): Long =
    database.withTransaction {  implicit c =>
      SQL"lock table AGRI_ENQUETES in exclusive mode".execute()
      val maxId: Long =
        SQL"SELECT coalesce(max(id)+1, 1) FROM AGRI_ENQUETES".as(scalar[Long].single)
      updateSurveyWC(maxId, updateLogin, Some(surveyWL))
      maxId
    }

  /**
   * Opens a transaction for updateSurveyWC. Passing None deletes the survey row and inserts
   * nothing.
   */
  override def updateSurvey(idSurvey : Long, updateLogin : String, surveyWL: Option[SurveyWithLinks]) : Int = {
    database.withTransaction { implicit c =>
      updateSurveyWC(idSurvey, updateLogin, surveyWL)
    }
  }

  /**
   * Replaces the row by deleting and then inserting, on the caller's connection. The result adds
   * the deleted count, the inserted count and the declaration update result from
   * link_declarations, which counts as 0 when absent. With surveyWL None the result is only the
   * delete count, for example 1 for an existing survey. datemaj is always set to now, and loginmaj
   * to updateLogin.
   */
  override def updateSurveyWC(idSurvey: Long, updateLogin: String, surveyWL: Option[SurveyWithLinks])(implicit c: Connection): Int = {
    SQL"delete from AGRI_ENQUETES where id = $idSurvey".executeUpdate() +
      surveyWL.map(survey =>
      SQL"""insert into AGRI_ENQUETES (id, annee, codestatut, datedebut, commentaires, datefin, datemaj,
					  loginmaj, cmsid, libelle, datefinadmin, organismeid, datelimiteddt, datelimiteagence, typeenquete)
           values(
             $idSurvey,
             ${survey.year},
             ${survey.statusCode},
             ${survey.startDate.map(_.toDate)},
             ${survey.comment},
             ${survey.endDate.map(_.toDate)},
             ${DateTime.now().toDate},
             $updateLogin,
             ${survey.cmsId},
             ${survey.name},
             ${survey.adminEndDate.map(_.toDate)},
             ${survey.contributorId},
             ${survey.ddtLimitDate.map(_.toDate)},
             ${survey.agencyLimitDate.map(_.toDate)},
             ${survey.surveyType}
           )"""
        .executeUpdate() +
      survey.link_declarations
        .map(
          links =>
            declarationDao.updateDeclaration(idSurvey, updateLogin, links)
        )
        .sum
    ).sum
  }

  /**
   * distinct collapses duplicate codification rows that arise when a holding has more than one
   * declaration in the survey; the query uses the caller's connection.
   */
  override def getSurveyCodifications(idSurvey: Long)(implicit c: Connection) : Seq[ExploitationCodification] = {
    SQL"""select distinct cod.*
        from agri_exploitations_codifications as cod
            inner join agri_declarations as dec
                on (cod.codeexploitation = dec.codeexploitation)
                    where dec.enqueteid = $idSurvey"""
      .as(ExploitationCodification.parser.*)
  }

  /**
   * Leaves the user with exactly one active codification, on this holding. The order matters: the
   * delete removes any earlier pair so the insert adds no duplicate, and the deactivation runs
   * before the insert so the new row stays active. If the user already had this holding and two
   * others, the result is 1 + 2 + 1 = 4.
   */
  override def changeAdminExploitation(user: String, idExploitation: Long): Int = {
    database.withTransaction { implicit c =>
      SQL"DELETE from agri_exploitations_codifications where codeexploitation = $idExploitation AND codification = $user"
      .executeUpdate()  +
      SQL"UPDATE agri_exploitations_codifications set dossieractif = false where codification = $user"
      .executeUpdate() +
      SQL"insert into agri_exploitations_codifications(codeexploitation, codification, dossieractif) values($idExploitation, $user, true)"
        .executeUpdate()
    }
  }

  /**
   * Returns 0 when the user has no codification for this holding.
   */
  override def deleteAdminExploitation(user: String, idExploitation: Long): Int = {
    database.withTransaction { implicit c =>
      SQL"DELETE from agri_exploitations_codifications where codeexploitation = $idExploitation AND codification = $user"
        .executeUpdate()
    }
  }

  /**
   * Clears earlier warnings for the listed holdings and calls f_verif_demande once per holding. It
   * stores one row per returned warning, keeping only its code, and returns the stored warnings,
   * all inside one transaction.
   */
  override def controlSurveyDeclarations(idSurvey: Long, idExploitations: Seq[Long], year: Int, forceCheck: Boolean): Seq[DeclarationWarning] = {
    database.withTransaction { implicit c =>
      // Anorm expands the Seq into one bind parameter per element inside the in ( ).
      SQL"delete from agri_declarations_warnings where codeexploitation in ($idExploitations) and enqueteid = $idSurvey"
        .executeUpdate()

      idExploitations.flatMap(idExploitation => {
        val warnings =
          // The function's text array is joined with '||' so that a single scalar string can be
          // read.
          SQL"select array_to_string(f_verif_demande($idExploitation, $idSurvey, $year, $forceCheck), '||')"
            .as(scalar[String].singleOpt)

        // The pipes are escaped because split takes a regex; for example, "W1:msg||W2:x" gives
        // "W1:msg" and "W2:x". No result at all gives no warnings.
        val splittedWarnings = if (warnings.isDefined) warnings.get.split("\\|\\|").toSeq else Seq[String]()

        splittedWarnings.map(warning => {
          // Only the text before the first ':' is stored, so "W1:msg" becomes the code "W1".
          val codeError = warning.split(":").head
          // The id is recomputed before each insert; earlier inserts are visible within this
          // transaction, so ids rise by one each time.
          val maxId =
            SQL"select coalesce(max(id)+1, 1) as maxId from agri_declarations_warnings"
            .as(long("maxId").single)
          SQL"""insert into agri_declarations_warnings(id, enqueteid, codeexploitation, warning)
                     values(
                        $maxId,
                        $idSurvey,
                        $idExploitation,
                        $codeError
                     )""".executeUpdate()
        })
      })

      // Reads back the rows just inserted for these holdings and this survey.
      SQL"select * from agri_declarations_warnings where enqueteid = $idSurvey and codeexploitation in ($idExploitations)"
        .as(DeclarationWarning.parser.*)
    }
  }

  /**
   * Runs one query per survey inside a single transaction and keeps only holdings whose
   * declaration has derniereetape above 2.
   */
  override def getSurveyWithDeclarationsIds(): Seq[SurveySummaryWithLinks] = database.withTransaction { implicit c =>
    val surveys = SQL"select id, annee, libelle from agri_enquetes"
      .as(SurveySummary.parser.*)

    surveys.map(survey => {
      val idExploitations =
        SQL"select codeexploitation from agri_declarations where enqueteid = ${survey.id} and derniereetape > 2"
          .as(scalar[Long].*)

      new SurveySummaryWithLinks(survey, idExploitations)
    })
  }
}
