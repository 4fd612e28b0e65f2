/*
 * Reads and writes measurement readings (table mat_chroniques, typemateriel 'divers') for the
 * equipment of a farm exploitation: pumps situated on the exploitation's sampling points (typesite
 * 7) and counters situated on those pumps (typesite 8). The lookup methods at the bottom resolve
 * that equipment from mat_divers_situations, and the chronicle methods then query or change
 * readings for the ids found. Each of the four chronicle operations has two forms: one opens a
 * transaction on the injected Database and delegates to its WC twin, which runs on a
 * caller-supplied Connection so several calls can share one transaction.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.chronicle

import java.util.Date

import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.daeau.materiel.domain.model.MaterielChronicle
import fr.belrabex.utils.DateUtil
import java.sql.Connection

import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormAgriMatChronicleDao @Inject()(implicit database: Database) extends AgriMatChronicleDao {
  override def getChronicles(idExploitation: Long): Seq[MaterielChronicleInput] = database.withTransaction { implicit  c =>
    getChroniclesWC(idExploitation)
  }

  /**
   * Collects every reading of the exploitation's pumps and counters whose date falls inside that
   * equipment's situation period, plus undated readings.
   */
  override def getChroniclesWC(idExploitation: Long)(implicit c: Connection): Seq[MaterielChronicleInput] = {
    val allMatsSitu: Seq[VariousSituation] = getAllMatsIdByExploitation(idExploitation)
    // The same equipment can appear in several situations and produce the same rows more than
    // once, hence the distinct at the end.
    val chronicles: Seq[MaterielChronicle] = allMatsSitu.flatMap(s => {
      // A missing start becomes year 1 and a missing end year 9999, so an open-ended situation
      // period matches any reading date.
      val startDateCriteria : Option[Date] = if (s.situationDate.isDefined) Some(s.situationDate.get.toDate) else Some(new DateTime("0001-01-01T00:00:00Z").toDate)
      val endDateCriteria : Option[Date] = if (s.situationEndDate.isDefined) Some(s.situationEndDate.get.toDate) else Some(new DateTime("9999-01-01T00:00:00Z").toDate)
      SQL"""SELECT distinct * FROM mat_chroniques WHERE idmateriel = ${s.idVarious.get} AND typemateriel = 'divers' AND
																			(datemesure is null OR (datemesure >= $startDateCriteria AND datemesure <= $endDateCriteria))
			   """.as(MaterielChronicle.parser.*)
    }).distinct
    chronicles.map(new MaterielChronicleInput(_))
  }

  override def getChroniclesForSurvey(idExploitation: Long, idSurvey: Long): Seq[MaterielChronicleInput] = database.withTransaction { implicit c =>
    getChroniclesForSurveyWC(idExploitation, idSurvey)
  }

  override def getChroniclesForSurveyWC(idExploitation: Long, idSurvey: Long)(implicit c: Connection): Seq[MaterielChronicleInput] = {

    // Anorm's single makes this fail unless exactly one survey row matches idSurvey.
    val year = SQL"SELECT annee from agri_enquetes where id = ${idSurvey}".as(SqlParser.scalar[Int].single)
    // Only equipment whose situation overlaps years N-1 and N, where N is the survey year, is
    // considered.
    val allMatsId : Seq[Int] = this.getMatsIdByExploitationInPeriod(idExploitation, year)

    val chronicles : Seq[MaterielChronicle] = allMatsId.flatMap(matId => {
      // The #$ form splices the year into the SQL text instead of binding it, and the window runs
      // from 1 January N-1 to the last second of 31 December N.
      val matChronicle: Seq[MaterielChronicle] = SQL"""SELECT * FROM mat_chroniques WHERE idmateriel = $matId AND typemateriel = 'divers' AND
                                 (datemesure is null OR (datemesure >= '01/01/#${year-1}' AND datemesure <= '31/12/#$year 23:59:59'));""".as(MaterielChronicle.parser.*)
      // Adds at most one reading from year N-2, the latest dated one (a null datemesure only when
      // there is none), as a value from before the window.
      val lastPastChronicle: Seq[MaterielChronicle] = SQL"""SELECT * FROM mat_chroniques WHERE idmateriel = $matId AND typemateriel = 'divers' AND
				 (datemesure is null OR (datemesure >= '01/01/#${year-2}' AND datemesure <= '31/12/#${year-2} 23:59:59')) order by datemesure desc nulls last limit 1;""".as(MaterielChronicle.parser.*)
      // Rows with a null datemesure can be returned by both queries, and distinct below keeps only
      // one copy.
      matChronicle ++ lastPastChronicle
    }).distinct
    chronicles.map(new MaterielChronicleInput(_))
  }

  override def updateChronicles(idExploitation: Long, updatedChronicles: Seq[MaterielChronicleInput]): Int = database.withTransaction { implicit c =>
    updateChroniclesWC(idExploitation, updatedChronicles)
  }

  /**
   * Returns the sum of rows affected by each delete, update or insert.
   */
  override def updateChroniclesWC(idExploitation: Long, updatedChronicles: Seq[MaterielChronicleInput])(implicit c: Connection): Int = {
    updatedChronicles.map (updatedChronicle => {
      // An absent mode counts as "u", so only an explicit "d" deletes; any other value updates or
      // inserts.
      if(updatedChronicle.mode.getOrElse("u") == "d") {
        // Without an idChronicle the delete is run with -1 as the chronicle id.
        val id = updatedChronicle.idChronicle.getOrElse(-1L)
        SQL"""DELETE FROM mat_chroniques WHERE idmateriel = ${updatedChronicle.idMat} AND typemateriel = 'divers' AND idchronique = $id""".executeUpdate()
      } else {
        // A new id is one above the largest idchronique in the whole table, not per equipment:
        // with a maximum of 41 the reading gets 42, and on an empty table coalesce yields 0 so the
        // first id is 1.
        val maxID =
          if(updatedChronicle.idChronicle.isDefined) updatedChronicle.idChronicle.get
          else SQL"""select coalesce(max(idchronique),0) from mat_chroniques""".as(SqlParser.long("coalesce").single) + 1L

        // The existence check is scoped to this equipment and 'divers', and decides between update
        // and insert.
        val chronique: Option[MaterielChronicle] =SQL"""SELECT * FROM mat_chroniques WHERE idmateriel = ${updatedChronicle.idMat} AND typemateriel = 'divers' and idchronique = ${maxID}""".as(MaterielChronicle.parser.singleOpt)

        if (chronique.isDefined) {
          SQL"""UPDATE mat_chroniques set
	              typemesure=${updatedChronicle.measureType},
	              datemesure=${updatedChronicle.measureDate.map(_.toDate)},
	              mesure=${updatedChronicle.value},
	              datefin=${updatedChronicle.endDate.map(_.toDate)}
                  WHERE idmateriel = ${updatedChronicle.idMat} AND typemateriel = 'divers' and idchronique = $maxID""".executeUpdate()
        } else {
          // The insert keeps maxID, so a given idChronicle that matched no row is inserted under
          // that id.
          SQL"""INSERT INTO mat_chroniques (typemateriel, idmateriel, typemesure, datemesure, mesure, datefin, idchronique)
                  VALUES (
                     'divers',
                     ${updatedChronicle.idMat},
                     ${updatedChronicle.measureType},
                     ${updatedChronicle.measureDate.map(_.toDate)},
                     ${updatedChronicle.value},
                     ${updatedChronicle.endDate.map(_.toDate)},
					 ${maxID}
                  )""".executeUpdate()
        }
      }
    }).sum
  }

  override def setChroniclesPumpDay(idExploitation: Long, updatedChronicles: Seq[MaterielChronicle]): Int = database.withTransaction { implicit c =>
    setChroniclesPumpDayWC(idExploitation, updatedChronicles)
  }

  /**
   * Replaces the readings of the exploitation's first pump, one calendar day per given reading.
   */
  override def setChroniclesPumpDayWC(idExploitation : Long, updatedChronicles: Seq[MaterielChronicle])(implicit c: Connection) : Int = {

    // Throws when the exploitation has no pump.
    val pumpId = getPumpMatsIdByExploitation(idExploitation).headOption
      .getOrElse(throw new Exception("No pump found for exploitation " + idExploitation))

    // Each element yields only the insert's row count, so the sum counts inserted rows and not
    // deleted ones.
    updatedChronicles.map (uc => {
      // measureDate must be set; the .get throws on a reading without one.
      val startDay: Date = uc.measureDate.get.withTimeAtStartOfDay().toDate
      val endDay : Date = DateUtil.setMaxDay(uc.measureDate.get).toDate

      // Removes the pump's readings from the start of that day up to the date DateUtil.setMaxDay
      // returns, before the new reading is written.
      SQL"""DELETE FROM mat_chroniques WHERE idmateriel = $pumpId AND typemateriel = 'divers' AND datemesure >= $startDay AND datemesure <= $endDay""".executeUpdate()

      // Computed anew for each reading, so successive inserts get increasing ids.
      val maxID = SQL"""select coalesce(max(idchronique),0) from mat_chroniques""".as(SqlParser.long("coalesce").single) + 1L

      SQL"""INSERT INTO mat_chroniques (typemateriel, idmateriel, typemesure, datemesure, mesure, datefin, idchronique)
                  VALUES (
                     'divers',
                     $pumpId,
                     ${uc.measureType},
                     ${uc.measureDate.map(_.toDate)},
                     ${uc.value},
                     ${uc.endDate.map(_.toDate)},
					 $maxID
                  )""".executeUpdate()
    }).sum
  }

  /**
   * Both date filters keep rows whose period overlaps 1 January N-1 to 31 December N, a null bound
   * being open.
   */
  override def getMatsIdByExploitationInPeriod(idExploitation: Long, year : Int)(implicit c: Connection): Seq[Int] = {
    // Pumps must also sit on an installation linked to the exploitation during that same window.
    val pumpsId = SQL"""SELECT distinct id
										FROM mat_divers_situations mds WHERE mds.typesite = 7
											AND ((mds.datesituation isnull OR mds.datesituation <= '31/12/#$year 23:59:59') AND (mds.datefinsituation isnull OR mds.datefinsituation >= '01/01/#${year - 1}'))
											AND mds.codesite in (
												SELECT codeinstallation FROM agri_exploitations_points_prelevements WHERE codeexploitation = ${idExploitation} AND
																										  ((datedebut is null OR datedebut <= '31/12/#$year 23:59:59') AND
																										 (datefin is null OR datefin >= '01/01/#${year - 1}'))
												);""".as(SqlParser.scalar[Int].*)
    // Counters are only looked up under the pumps found, so no pump means an empty result and the
    // counter query is not run.
    if(pumpsId.nonEmpty) {
      val countersId = SQL"""SELECT distinct id
												FROM mat_divers_situations mds WHERE mds.codesite in (${pumpsId}) AND mds.typesite = 8
													AND ((mds.datesituation isnull OR mds.datesituation <= '31/12/#$year 23:59:59') AND (mds.datefinsituation isnull OR mds.datefinsituation >= '01/01/#${year - 1}'))""".as(SqlParser.scalar[Int].*)
      (pumpsId ++ countersId).distinct
    }
    else Seq()
  }

  /**
   * Returns situations rather than ids, pumps first and then counters, without duplicates.
   */
  override def getAllMatsIdByExploitation(idExploitation: Long)(implicit c: Connection): Seq[VariousSituation] = {
    val pumpsSitu = SQL"""SELECT distinct * FROM mat_divers_situations WHERE typesite = 7 AND codesite in (SELECT codeinstallation FROM agri_exploitations_points_prelevements WHERE codeexploitation = $idExploitation)""".as(VariousSituation.parser.*)
    if (pumpsSitu.nonEmpty) {
      // A counter situation is kept only when both its start and its end fall inside the pump's
      // period, each null bound accepted, which is stricter than the overlap test in
      // getMatsIdByExploitationInPeriod.
      val countersSitu : Seq[VariousSituation] = pumpsSitu.flatMap(s => {
        // Open bounds are widened to year 1 and year 9999 as in getChroniclesWC.
        val startDateCriteria : Option[Date] = if (s.situationDate.isDefined) Some(s.situationDate.get.toDate) else Some(new DateTime("0001-01-01T00:00:00Z").toDate)
        val endDateCriteria : Option[Date] = if (s.situationEndDate.isDefined) Some(s.situationEndDate.get.toDate) else Some(new DateTime("9999-01-01T00:00:00Z").toDate)
        // Counters are sited by the pump's equipment id, which is why idVarious is compared with
        // codesite.
        SQL"""SELECT distinct * FROM mat_divers_situations mds WHERE codesite = ${s.idVarious.get} AND typesite = 8 AND
		  															((mds.datesituation isnull OR (mds.datesituation >= $startDateCriteria AND mds.datesituation <= $endDateCriteria))
		  																AND (mds.datefinsituation isnull OR (mds.datefinsituation >= $startDateCriteria AND mds.datefinsituation <= $endDateCriteria)))"""
        .as(VariousSituation.parser.*)
      })
      (pumpsSitu ++ countersSitu).distinct
    }
    else Seq()
  }

  /**
   * Counter ids for all of the exploitation's pumps, with no date filtering.
   */
  override def getCountersMatsIdByExploitation(idExploitation: Long)(implicit c: Connection): Seq[Int] = {
    val pumpsId = SQL"""SELECT distinct id FROM mat_divers_situations WHERE typesite = 7 AND codesite in (SELECT codeinstallation FROM agri_exploitations_points_prelevements WHERE codeexploitation = $idExploitation)""".as(SqlParser.scalar[Int].*)
    if(pumpsId.nonEmpty)
      SQL"""SELECT distinct id FROM mat_divers_situations WHERE codesite in ($pumpsId) AND typesite = 8""".as(SqlParser.scalar[Int].*)
    else Seq()
  }

  /**
   * Same lookup as above, starting from one sampling point instead of an exploitation.
   */
  override def getCountersMatsIdBySamplingPoint(idSamplingPoint: Int)(implicit c: Connection): Seq[Int] = {
    val pumpsId = SQL"""SELECT distinct id FROM mat_divers_situations WHERE typesite = 7 AND codesite = $idSamplingPoint""".as(SqlParser.scalar[Int].*)
    if(pumpsId.nonEmpty)
      SQL"""SELECT distinct id FROM mat_divers_situations WHERE codesite in ($pumpsId) AND typesite = 8""".as(SqlParser.scalar[Int].*)
    else Seq()
  }

  /**
   * Pump ids followed by their counter ids; the two lists are concatenated without a distinct.
   */
  override def getAllMatsIdBySamplingPoint(idSamplingPoint: Int)(implicit c: Connection): Seq[Int] = {
    val pumpsId = SQL"""SELECT distinct id FROM mat_divers_situations WHERE typesite = 7 AND codesite = $idSamplingPoint""".as(SqlParser.scalar[Int].*)
    if(pumpsId.nonEmpty){
      val countersId = SQL"""SELECT distinct id FROM mat_divers_situations WHERE codesite in ($pumpsId) AND typesite = 8""".as(SqlParser.scalar[Int].*)
      pumpsId ++ countersId
    }
    else Seq()
  }

  /**
   * Ids of every pump on the exploitation's installations, in database order;
   * setChroniclesPumpDayWC uses the first one.
   */
  override def getPumpMatsIdByExploitation(idExploitation: Long)(implicit c: Connection): Seq[Int] = {
    SQL"""SELECT distinct id FROM mat_divers_situations WHERE typesite = 7 AND codesite in (SELECT codeinstallation FROM agri_exploitations_points_prelevements WHERE codeexploitation = $idExploitation)""".as(SqlParser.scalar[Int].*)
  }
}
