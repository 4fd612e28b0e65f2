/*
 * Runs the campaign DAOs against the database that Start provides: tests write fixture rows with
 * ids in the 916 range through a named-parameter insert, call the DAOs, check row counts and what
 * each login may see, then delete the fixtures. withUsers writes an administrator, a user tied to
 * contributor 916 and an event code 916, and removes them in a finally block so that failing
 * assertions do not leave them behind. Most tests filter DAO results down to the campaign ids they
 * created, because the tables may hold other campaigns.
 */
package fr.belrabex.daeau.campaign

import java.sql.Connection

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.campaign.domain.CampaignQueryParams
import fr.belrabex.daeau.campaign.domain.input.{CampaignInput, CampaignParameterInput, CampaignPlanInput, CampaignStationInput}
import fr.belrabex.daeau.campaign.itf._
import fr.belrabex.daeau.campaign.model.CampaignParameterPlan
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import utils.AbstractDao

object CampaignDaoTest {
  /**
   * Builds a campaign input from positional fields: request type "req", the name, start and end
   * dates as strings, then the optional campaign type, contact code, status (2 by default) and
   * selections.
   */
  def campaign(name: String, campaignType: Option[Int] = None, contactCode: Option[Int] = None, status: Option[Int] = Some(2),
               selections: Option[Seq[String]] = None) =
    CampaignInput(Some("req"), None, Some(name), Some("01/01/2020"), Some("12/12/2099"), None, None, None, None, None, None, None,
      None, campaignType, None, contactCode, None, None, status, None, None, selections)

  /**
   * A site of the given station id; the id is a Double, and reads return it as such.
   */
  def site(id: Double) = CampaignStationInput(id, Some(1), None, None, None, None)
}

class CampaignDaoTest {
  import CampaignDaoTest._

  private val database = Start.instanceOf[Database]

  /**
   * Takes the column names from the parameter names and binds the same parameters, so each call
   * writes one row and returns its count.
   */
  private def insert(table: String, values: NamedParameter*)(implicit c: Connection): Int =
    AbstractDao.insert(table, values.map(_.name)).on(values: _*).executeUpdate()

  /** an administrator, a user who is contributor 916, and the type of event of campaign type 916 */
  private def withUsers(block: => Unit): Unit = {
    database.withConnection { implicit c =>
      insert("utilisateurs", 'login -> "admin916", 'isadmin -> "1")
      insert("utilisateurs", 'login -> "user916", 'isadmin -> "0", 'codeintervenant -> 916)
      insert("codes_sandre", 'champ -> "EVENEMENTS", 'code -> 916, 'mnemonique -> "V916")
    }
    try block finally database.withConnection { implicit c =>
      SQL"delete from utilisateurs where login in (${Seq("admin916", "user916")})".executeUpdate()
      SQL"delete from codes_sandre where code = ${916}".executeUpdate()
    }
  }

  @Test def campaignsSeenByTheirUsers(): Unit = withUsers {
    val dao = Start.instanceOf[CampaignDao]
    // Returns the new id and the rows written: 2 here, the campaign and its one selection.
    val (first, written) = dao.insert(7, campaign("first", selections = Some(Seq("S1"))), "admin916")
    // The literal 1 in the pattern throws a MatchError unless exactly one row, the campaign alone,
    // was written.
    val (second, 1) = dao.insert(7, campaign("second", contactCode = Some(916)), "admin916")
    assertEquals(1 + 1, written)
    // With a delta of 0 the ids must match exactly, so the second id directly follows the first.
    assertEquals(first + 1, second, 0)
    // an administrator sees every campaign, a user those that he updated, or of which he is a contact
    assertEquals(Some(Seq("S1")), dao.get(first, "admin916").map(_.selections))
    // user916 neither updated the first campaign nor is its contact, and nobody916 has no rights
    // at all, so both reads are empty.
    assertEquals((None, None), (dao.get(first, "user916"), dao.get(second, "nobody916")))
    // The second campaign has contact code 916, the user's contributor code, so he sees it.
    assertEquals(Some(Some("second")), dao.get(second, "user916").map(_.name))
    assertEquals(Seq(second), dao.getAll(7, "user916").map(_.id).filter(Set(first, second)))
    assertEquals(Set(first, second), dao.getAll(7, "admin916").map(_.id).filter(Set(first, second)).toSet)
    // Campaign type 3 excludes both type 7 campaigns.
    assertTrue(dao.getAll(3, "admin916").forall(c => !Set(first, second)(c.id)))
    assertEquals(Some(Some("req")), dao.getCampaignEDILABO(first).map(_.requestType))
    // The count is 1 + 2, and the next read shows S1 is gone, replaced by S2 and S3.
    assertEquals(1 + 2, dao.update(first, campaign("renamed", selections = Some(Seq("S2", "S3"))), "user916"))
    assertEquals(Some(Seq("S2", "S3")), dao.get(first, "user916").map(_.selections.sorted))
    // An unknown campaign id updates nothing.
    assertEquals(0, dao.update(916999, campaign("none"), "user916"))
    Start.instanceOf[CampaignStationDao].insert(first, 7, Seq(site(916501)))
    Start.instanceOf[CampaignParameterDao].insert(first, Seq(CampaignParameterInput(Some("1340"), None, None, None, None, None)))
    // the user updated it: he now sees it
    assertEquals(Seq(first), dao.getByStation(916501, 7, "user916").map(_.id))
    assertTrue(dao.getByStation(916501, 7, "nobody916").isEmpty)
    // the campaign goes with its sites, parameters and selections
    assertEquals(1 + 1 + 1 + 2, dao.delete(first))
    assertEquals(1, dao.delete(second))
    // A second delete finds nothing.
    assertEquals(0, dao.delete(second))
  }

  @Test def installationCampaignsProgressAsTheirInstallationsHaveAnEvent(): Unit = withUsers {
    val (dao, stations) = (Start.instanceOf[CampaignDao], Start.instanceOf[CampaignStationDao])
    database.withConnection { implicit c =>
      insert("aep_installations", 'codeinstallation -> 916501, 'identifiant -> "I916A", 'nom -> "well", 'codecommune -> "31555")
      insert("aep_installations", 'codeinstallation -> 916502, 'identifiant -> "I916B", 'nom -> "tank", 'codecommune -> "31555")
    }
    // Type 916 matches the EVENEMENTS code written by withUsers; the second campaign has no type.
    val (id, _) = dao.insert(7, campaign("visits", campaignType = Some(916)), "admin916")
    val (untyped, _) = dao.insert(7, campaign("untyped"), "admin916")
    assertEquals(2, stations.insert(id, 7, Seq(site(916501), site(916502))))
    stations.insert(untyped, 7, Seq(site(916501)))
    // Writes an event on the given day of March 2021 for the installation, tied to the typed
    // campaign.
    def event(installation: Int, day: Int) = database.withConnection { implicit c =>
      insert("evenements_installations", 'codeinstallation -> installation, 'numero -> day, 'codecampagne -> id.toInt,
        'dateevenement -> new DateTime(2021, 3, day, 0, 0).toDate)
    }
    event(916501, 2)
    // One event out of two sites: 1 validated, the start is the first event date and there is no
    // end yet.
    assertEquals((2, 1, Some(new DateTime(2021, 3, 2, 0, 0)), None), progress(dao.installationCampaignProgression(id)))
    event(916502, 5)
    // Once both sites have an event, the end date is set to the later event.
    assertEquals((2, 2, Some(new DateTime(2021, 3, 2, 0, 0)), Some(new DateTime(2021, 3, 5, 0, 0))),
      progress(dao.installationCampaignProgression(id)))
    // without a type of event, nothing is validated
    assertEquals((1, 0, None, None), progress(dao.installationCampaignProgression(untyped)))
    assertEquals(Set(id, untyped), dao.installationCampaignsProgression(7, "admin916").map(_.id).filter(Set(id, untyped)).toSet)
    // Both sites of the typed campaign now count as validated.
    assertEquals(Seq(true, true), stations.getCampaignInstallation(id, "admin916").map(_.stationValidated))
    dao.delete(id)
    dao.delete(untyped)
    database.withConnection { implicit c =>
      // Events were tied to the typed campaign only, so deleting by its id removes all of them.
      SQL"delete from evenements_installations where codecampagne = ${id.toInt}".executeUpdate()
      SQL"delete from aep_installations where codeinstallation in (${Seq(916501, 916502)})".executeUpdate()
    }
  }

  /**
   * Reduces a progression to station count, validated count, start and end so that expected values
   * fit in one tuple.
   */
  private def progress(p: fr.belrabex.daeau.campaign.domain.output.CampaignProgressionOutput) =
    (p.nbStation, p.nbStationValidated, p.startDate, p.endDate)

  @Test def qualityCampaignsCountTheirAnalyses(): Unit = withUsers {
    val dao = Start.instanceOf[CampaignDao]
    database.withConnection { implicit c =>
      // nbtournees 2 gives the station two rounds, which the progress total uses.
      insert("qualitometres", 'codequalitometre -> 916601, 'codebss -> "BSS916Q", 'nbtournees -> 2)
      // The operation is first tied to a placeholder campaign code because the real id is only
      // known after insertion.
      insert("qualitometres_points_operations", 'codequalitometre -> 916601, 'codeoperation -> 1,
        'datedebut -> new DateTime(2021, 5, 1, 0, 0).toDate, 'codecampagne -> 916602)
    }
    val (id, _) = dao.insert(3, campaign("quality"), "admin916")
    // Status 1 makes this campaign closed.
    val (closed, _) = dao.insert(3, campaign("closed", status = Some(1)), "admin916")
    database.withConnection { implicit c =>
      // Moves the operation onto the new campaign, so that its date becomes the start of the
      // campaign.
      SQL"update qualitometres_points_operations set codecampagne = $id where codecampagne = ${916602}".executeUpdate()
    }
    Start.instanceOf[CampaignStationDao].insert(id, 3, Seq(site(916601)))
    def param(code: String) = CampaignParameterInput(Some(code), None, None, None, None, None)
    Start.instanceOf[CampaignParameterDao].insert(id, Seq(param("1340"), param("1301")))
    // without a planning, each parameter is analysed at every round of the station: 2 x 2, none done yet
    val progression = dao.qualityCampaignProgression(id)
    assertEquals((1, 0, Some(new DateTime(2021, 5, 1, 0, 0)), None), progress(progression))
    assertEquals((4, 0), (progression.progressTotal, progression.progress))
    // with a planning, each planned parameter is analysed once at each planned station
    Start.instanceOf[CampaignPlanningDao].createPlan(id.toLong, Seq(CampaignPlanInput(DateTime.now, DateTime.now, None,
      Seq(916601L), Seq("1340", "1301", "1302").map(CampaignParameterPlan(_, None, None, None, None)))))
    // 3 planned parameters at the single planned station 916601 give 3.
    assertEquals(3, dao.qualityCampaignProgression(id).progressTotal)
    // closed campaigns (status 1, 3 or 4) are left out
    assertEquals(Seq(id), dao.qualityCampaignsProgression(3, "admin916").map(_.id).filter(Set(id, closed)))
    dao.delete(id)
    dao.delete(closed)
    database.withConnection { implicit c =>
      // The plan has no foreign tie to the campaign delete, so it is removed on its own.
      Start.instanceOf[CampaignPlanningDao].deleteCampaignPlanWC(id.toLong)
      SQL"delete from qualitometres where codequalitometre = ${916601}".executeUpdate()
      SQL"delete from qualitometres_points_operations where codequalitometre = ${916601}".executeUpdate()
    }
  }

  @Test def parametersAreReplaced(): Unit = {
    val dao = Start.instanceOf[CampaignParameterDao]
    def param(code: String) = CampaignParameterInput(Some(code), Some("1"), None, Some("3"), Some("4"), Some("weekly"))
    // Campaign 916001 has no campaign row; parameters are stored by id alone.
    assertEquals(2, dao.insert(916001, Seq(param("1340"), param("1301"))))
    assertEquals(Set("1340", "1301"), dao.get(916001).flatMap(_.parameterCode).toSet)
    // Counts only the inserted row, and the next read shows 1340 and 1301 were replaced.
    assertEquals(1, dao.insert(916001, Seq(param("1302"))))
    assertEquals(Seq(Some("1302")), dao.get(916001).map(_.parameterCode))
    assertEquals(1, database.withConnection(implicit c => dao.deleteWithConnection(916001)))
    assertTrue(dao.get(916001).isEmpty)
  }

  /**
   * All calls share one connection, as the WC methods take it implicitly.
   */
  @Test def selectionsAreReplaced(): Unit = database.withConnection { implicit c =>
    val dao = Start.instanceOf[CampaignSelectionDao]
    assertEquals(2, dao.createWC(916002, Seq("S1", "S2")))
    // The new list replaces S1 and S2; the count is only the inserted row.
    assertEquals(1, dao.createWC(916002, Seq("S3")))
    assertEquals(Seq("S3"), dao.getWC(916002))
    assertEquals(1, dao.deleteWC(916002))
    // Nothing is left for the second delete.
    assertEquals(0, dao.deleteWC(916002))
  }

  @Test def planning(): Unit = {
    val dao = Start.instanceOf[CampaignPlanningDao]
    database.withConnection { implicit c =>
      insert("qualitometres", 'codequalitometre -> 916003, 'codebss -> "BSS916", 'nom -> "quality", 'codecommune -> "31555")
      insert("communes", 'codecommune -> "31555", 'nom -> "Toulouse")
      insert("analyses_parametres", 'code -> "P916", 'nom -> "parameter")
      insert("analyses_unites", 'code -> "U916", 'nom -> "unit", 'symbole -> "u")
      insert("analyses_fractions", 'code -> "F916", 'nom -> "fraction")
      insert("analyses_supports", 'code -> "S916", 'nom -> "support")
      insert("analyses_parametres_selections_titre", 'code -> "SEL916", 'nom -> "selection", 'typeliste -> 1)
    }
    val start = new DateTime(2021, 3, 1, 0, 0)
    // The first plan has a selection, two stations and two parameters, the second one station and
    // no parameters.
    val plans = Seq(
      CampaignPlanInput(start, start.plusMonths(1), Some("SEL916"), Seq(916003L, 916004L),
        Seq(CampaignParameterPlan("P916", Some("F916"), Some("U916"), Some("S916"), Some("1")),
          CampaignParameterPlan("P917", None, None, None, None))),
      CampaignPlanInput(start.plusMonths(2), start.plusMonths(3), None, Seq(916003L), Nil))
    // The count matches two plan rows, the first plan's two stations and two parameters, and the
    // second plan's one station.
    assertEquals(2 + 2 + 2 + 1, dao.createPlan(916005, plans))
    val read = dao.getPlan(916005).sortBy(_.id)
    assertEquals(Seq(Seq(916003L, 916004L), Seq(916003L)), read.map(_.stationsPlan.sorted))
    assertEquals(Set("P916", "P917"), read.head.parametersPlan.map(_.parameterCode).toSet)
    // Plans get consecutive ids in the order given.
    assertEquals(read.head.id + 1, read(1).id)
    // the EDILABO plan keeps the stations and the parameters known to the referentials
    val edilabo = dao.getPlanEDILABO(916005).sortBy(_.id).head
    assertEquals(Some("selection"), edilabo.selection.map(_.name))
    // Station 916004 has no qualitometer row, and P917 has no parameter row, so both are dropped
    // here.
    assertEquals(Seq("BSS916"), edilabo.stationsPlan.map(_.code))
    assertEquals(Seq("parameter"), edilabo.parametersPlan.map(_.parameterName))
    assertEquals(Seq("S916"), edilabo.supports.map(_.code))
    // a new plan replaces the old ones: 7 rows deleted, 2 written
    assertEquals(7 + 2, dao.createPlan(916005, Seq(CampaignPlanInput(start, start, None, Seq(916004L), Nil))))
    assertEquals(Seq(Seq(916004L)), dao.getPlan(916005).map(_.stationsPlan))
    // The remaining plan and its one station, then nothing.
    assertEquals(2, database.withConnection(implicit c => dao.deleteCampaignPlanWC(916005)))
    assertEquals(0, database.withConnection(implicit c => dao.deleteCampaignPlanWC(916005)))
    database.withConnection { implicit c =>
      SQL"delete from qualitometres where codequalitometre = ${916003}".executeUpdate()
      // Each table is given with the column and value of the row to delete.
      AbstractDao.deleteAll(Seq("communes" -> Seq("codecommune" -> "31555"), "analyses_parametres" -> Seq("code" -> "P916"),
        "analyses_unites" -> Seq("code" -> "U916"), "analyses_fractions" -> Seq("code" -> "F916"),
        "analyses_supports" -> Seq("code" -> "S916"), "analyses_parametres_selections_titre" -> Seq("code" -> "SEL916")))
    }
  }

  @Test def sitesAreReplacedAndValidatedByTheirRounds(): Unit = withUsers {
    val (campaigns, dao) = (Start.instanceOf[CampaignDao], Start.instanceOf[CampaignStationDao])
    val (id, _) = campaigns.insert(4, campaign("hydrometry"), "admin916")
    database.withConnection { implicit c =>
      // 916901 plans two rounds; 916902 has no count, so the default of one round applies.
      insert("stations_hydro", 'codestation -> 916901, 'nbtournees -> 2)
      insert("stations_hydro", 'codestation -> 916902)
      // Each station gets one event for this campaign.
      insert("evenements_hydro", 'codestation -> 916901, 'numero -> 1, 'codecampagne -> id)
      insert("evenements_hydro", 'codestation -> 916902, 'numero -> 1, 'codecampagne -> id)
    }
    // This site has type 3; the next insert uses type 4.
    assertEquals(1, dao.insert(id, 3, Seq(site(916901))))
    // a new list replaces the sites of every type
    assertEquals(2, dao.insert(id, 4, Seq(site(916901), site(916902))))
    assertTrue(dao.getAll(3, "admin916").forall(_.campaignId != id))
    assertEquals(Seq(916901.0, 916902.0), dao.getAll(4, "admin916").filter(_.campaignId == id).flatMap(_.stationId).sorted)
    // The campaign was made by admin916 with no contact code, so user916 sees none of its sites.
    assertTrue(dao.getAll(4, "user916").forall(_.campaignId != id))
    // a station is validated once it has as many events as planned rounds (1 by default)
    val expected = Seq((916901.0, false, Some(2)), (916902.0, true, None))
    assertEquals(expected, dao.getCampaignHydrometer(id, "admin916").map(s => (s.stationId.get, s.stationValidated, s.previsionalVisitNumber)).sortBy(_._1))
    assertEquals(expected, dao.getAllCampaignHydrometer("admin916").filter(_.campaignId == id)
      .map(s => (s.stationId.get, s.stationValidated, s.previsionalVisitNumber)).sortBy(_._1))
    assertEquals((2, 1), database.withConnection(implicit c =>
      (dao.countHydrometerWithConnection(id), dao.countHydrometerValidatedWithConnection(id, ""))))
    // Deletes the campaign's sites, 2 then 0; the campaign itself goes on the next line.
    assertEquals(2, dao.delete(id))
    assertEquals(0, dao.delete(id))
    campaigns.delete(id)
    database.withConnection { implicit c =>
      SQL"delete from stations_hydro where codestation in (${Seq(916901, 916902)})".executeUpdate()
      SQL"delete from evenements_hydro where codestation in (${Seq(916901, 916902)})".executeUpdate()
    }
  }

  @Test def filesOfACampaignAreTheirLastExecution(): Unit = {
    // No withUsers here: the login is only stored, and no user row is needed.
    val (id, _) = Start.instanceOf[CampaignDao].insert(3, campaign("files"), "admin916")
    database.withConnection { implicit c =>
      insert("qualitometres", 'codequalitometre -> 916801, 'codebss -> "BSS916F")
      // Two job executions, each with an operation in its month and a file file.csv starting that
      // month.
      Seq((916801, 1), (916802, 2)).foreach { case (execution, month) =>
        insert("jobs_execution", 'id -> execution, 'codestatut -> 1)
        insert("qualitometres_points_operations", 'codequalitometre -> 916801, 'codeoperation -> month, 'codecampagne -> id,
          'jobexecutionid -> execution)
        insert("jobs_execution_files", 'jobid -> 9168, 'jobexecutionid -> execution, 'nomfichier -> "file.csv",
          'datedebut -> new DateTime(2021, month, 1, 0, 0).toDate)
      }
      // A second file name under the January execution only.
      insert("jobs_execution_files", 'jobid -> 9168, 'jobexecutionid -> 916801, 'nomfichier -> "other.csv",
        'datedebut -> new DateTime(2021, 1, 1, 0, 0).toDate)
    }
    val files = Start.instanceOf[CampaignFileDao].getAll(id)
    // file.csv is listed once, with the February execution whose file started later; other.csv
    // keeps the January one; each counts 1 station, 1 operation and no analyses.
    assertEquals(Seq(("file.csv", 916802L, Seq("BSS916F"), 1, 1, 0), ("other.csv", 916801L, Seq("BSS916F"), 1, 1, 0)),
      files.map(f => (f.nameFile, f.jobExecutionId, f.qualitometers, f.nbStation, f.nbOperation, f.nbAnalyse)).sortBy(_._1))
    Start.instanceOf[CampaignDao].delete(id)
    database.withConnection { implicit c =>
      SQL"delete from qualitometres where codequalitometre = ${916801}".executeUpdate()
      SQL"delete from qualitometres_points_operations where codequalitometre = ${916801}".executeUpdate()
      SQL"delete from jobs_execution where id in (${Seq(916801, 916802)})".executeUpdate()
      SQL"delete from jobs_execution_files where jobid = ${9168}".executeUpdate()
    }
  }
}
