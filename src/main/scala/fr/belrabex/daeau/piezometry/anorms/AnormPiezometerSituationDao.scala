/*
 * Builds per-piezometer "situation" summaries from the database through Anorm SQL. For raw
 * chronicles in chroniques_brutes, it joins one aggregate row (first and last date, min, max,
 * count) and one last-measure row per piezometer in memory, then adds a threshold name and colour.
 * On request it also adds control errors, computed from link tables and reusing the caller's
 * connection. Sample measures are read from one table per piezometer, and each table's failure is
 * isolated with a savepoint. Per-day status counts come from the same chroniques_brutes table.
 */
package fr.belrabex.daeau.piezometry.anorms

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.piezometry.domain.PiezometerWithLinks
import fr.belrabex.daeau.piezometry.itf._
import fr.belrabex.daeau.piezometry.model._
import fr.belrabex.daeau.piezometry.model.situation._
import fr.belrabex.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.threshold.StationThreshold
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.ThresholdUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.{Failure, Success, Try}

class AnormPiezometerSituationDao @Inject()(implicit logUtil: LogUtil, database: Database, sandreCodeDao: SandreCodeDao,
                                            PiezometerControl: PiezometerControl, PiezometerMeasureDao: PiezometerMeasureDao)
  extends PiezometerSituationDao {

  /**
   * Accepts a threshold whose data type is absent or "-1", so raw piezometric situations match
   * untyped thresholds too: None and Some("-1") give true, Some("P") gives false.
   */
  def isPiezoDt(dt: Option[String]): Boolean = dt.isEmpty || dt.contains("-1")

  /**
   * Reads only typeid -1 rows dated at or before endDate, which is inclusive. Piezometers with no
   * such rows are absent from the result.
   */
  override def getPiezometerRawMeasuresSituation(piezometers: Seq[Piezometer], endDate: DateTime, nbDays: Int,
                                                 thresholds: Seq[StationThreshold],
                                                 withControlCheck: Option[Boolean] = None): Seq[PiezoChronicSituation] =
    database.withConnection { implicit c =>
      // An empty input returns at once, so no query is built with an IN list that has no values.
      if(piezometers.nonEmpty) {
        val ids = piezometers.map(_.id)
        val date = endDate.toDate
        // Gives one row per piezometer. Corrected values win over raw ones through coalesce.
        // Without ORDER BY, the row order is left to the database.
        val situationsHisto: Seq[PiezoSQLSituationHisto] =
          SQL"""
                     SELECT
                            a.codepiezometre piezometerId,
                            min(a.datemesure) startDate,
                            max(a.datemesure) lastMeasureDate,
                            min(coalesce(a.valeurmesurecorrigee, a.valeurmesure)),
                            max(coalesce(a.valeurmesurecorrigee, a.valeurmesure)),
                            count(*) measuresCount
                     FROM
                       chroniques_brutes a
                     WHERE typeid=-1 AND a.datemesure <= $date AND a.codepiezometre IN ($ids) GROUP BY a.codepiezometre
                    """.as(PiezoSQLSituationHisto.parser.*)

       // The inner query finds each piezometer's latest date. The outer query fetches every row at
       // that date, so equal timestamps can yield several rows, and the later find keeps the
       // first.
       val situationsLast: Seq[PiezoSQLSituationLast] =
          SQL"""
                     SELECT
                            codepiezometre piezometerId,
                            coalesce(valeurmesurecorrigee, valeurmesure) valeur,
                            cotechronique cote,
                            coalesce(valeurngfcorrigee, valeurngf) ngf,
                            statutmesure,
                            qualificationmesure
                     FROM chroniques_brutes
                     WHERE typeid=-1 AND (codepiezometre, datemesure) IN
                            ( SELECT codepiezometre, max(datemesure) FROM chroniques_brutes WHERE typeid=-1 AND datemesure <= $date AND codepiezometre IN ($ids) GROUP BY codepiezometre)
                    """.as(PiezoSQLSituationLast.parser.*)

        // flatMap drops any aggregate row lacking a matching input piezometer or a last-measure
        // row, so the output order follows situationsHisto.
        val situs = situationsHisto.flatMap(sHisto => {
          piezometers.find(s => s.id == sHisto.piezometerId) match {
            case Some(piezo) =>
              situationsLast.find(_.piezometerId == sHisto.piezometerId) match {
                case Some(sLast) =>
                  // Matching on threshold code ignores case. A threshold with no code compares as
                  // "" and so matches only a piezometer whose code is empty. The level tested is
                  // the NGF value of the last measure.
                  val (threshold, color) =
                    ThresholdUtil.getThresholdName(thresholds.filter(t => t.code.getOrElse("").toLowerCase == piezo.code.toLowerCase
                      && isPiezoDt(t.dataType)),
                      sLast.ngf)
                  Some(new PiezoChronicSituation(sHisto, sLast, threshold, color))
                case _ =>
                  None
              }
            case _ =>
              None
          }
        })
        // Only Some(true) runs the control check. None and Some(false) return the situations
        // unchanged.
        if(withControlCheck.contains(true))
          checkControlErrors(ids, situs)
        else
          situs
      } else {
        Seq()
      }
    }

  /**
   * Loads the links of all ids in three queries and filters them in memory for each situation,
   * which avoids a round trip per piezometer. It needs the caller's open connection.
   */
  private def checkControlErrors(ids: Seq[Int], situations: Seq[PiezoChronicSituation])
                                (implicit c: java.sql.Connection): Seq[PiezoChronicSituation] = {
    // With nothing to check, no link, Sandre or status query is run.
    if(situations.isEmpty) {
      Seq()
    } else {
      val landmarks = SQL"SELECT #${Landmark.columns} from reperes WHERE codepiezometre IN ($ids)".as(Landmark.parser.*)
      val altis = SQL"SELECT #${AltimetrySystem.columns} from systemes_altimetriques WHERE codepiezometre IN ($ids)".as(AltimetrySystem.parser.*)
      val measureMethods = SQL"SELECT #${MeasureMethod.columns} from modes_mesures WHERE codepiezometre IN ($ids)".as(MeasureMethod.parser.*)
      val periodicityList = sandreCodeDao.getSandreList("MODES_MESURES.PERIODICITE")
      // Holds pairs keyed by piezometer id. Each situation takes the second element of the first
      // pair with its id.
      val check6Errors = PiezometerMeasureDao.searchBadStatusAndQualification(ids)
      situations.map(situ => {
        val piezo = new PiezometerWithLinks(code = None, id = Some(situ.piezometerId),
          link_altimetrySystems = Some(altis.filter(_.idStation == situ.piezometerId)),
          link_landmarks = Some(landmarks.filter(_.idStation.toInt == situ.piezometerId)),
          link_measureMethod = Some(measureMethods.filter(_.idStation == situ.piezometerId)))
        // The status argument is always Some. It holds None when the piezometer has no entry, so
        // the control receives a defined argument in every case.
        val piezoWithErrors = PiezometerControl.checkControlErrors(piezo, situ, Some(periodicityList),
          Some(check6Errors.find(_._1 == situ.piezometerId).map(_._2)))
        // Only controlErrors is taken from the control result. Every other field of the situation
        // is kept.
        situ.copy(controlErrors = piezoWithErrors.controlErrors)
      })
    }
  }

  /**
   * Each piezometer's samples sit in a table whose name ends with its code, spliced in raw through
   * #$. A transaction is used so that savepoints are available.
   */
  override def getPiezometerSampleMeasuresSituation(piezometers: Seq[Piezometer], endDate: DateTime, nbDays: Int, thresholds: Seq[StationThreshold])
  : Seq[PiezometerSituation] = database.withTransaction { implicit c =>
    // The yearly count starts on January 1 of endDate's year: an endDate in July counts from that
    // January 1.
    val firstYearDate = endDate.withDayOfYear(1).toDate
    val date = endDate.toDate

    // Each result is prepended with +:, so the output lists piezometers in reverse input order.
    piezometers.foldLeft(Seq[PiezometerSituation]())((acc, piezometer) => {
      val bssCode = piezometer.code
      // savepoint so that a failing query on this piezometer's table does not abort the whole transaction
      val save = c.setSavepoint()

      // Try catches errors from this first query, for example a table that does not exist, and
      // routes them to the rollback branch.
      val sqlTest = Try(SQL"select max(dateprelevement) from piezometre_prelevement_#$bssCode where dateprelevement <= $date"
          .as(scalar[DateTime].singleOpt))

      sqlTest match {
        case Success(maxDateOpt) =>
          // Once the probe succeeds the savepoint is no longer needed. The queries that follow run
          // outside the Try.
          c.releaseSavepoint(save)
          // A table with no sample at or before endDate adds nothing to the result.
          if(maxDateOpt.isDefined) {
            val maxDate = maxDateOpt.get.toDate
            val maxHourDatetime = SQL"select max(heureprelevement) from piezometre_prelevement_#$bssCode where dateprelevement = $maxDate"
              .as(scalar[DateTime].single)
            val maxHour = maxHourDatetime.toDate
            // Min, max and allMeasuresCount cover the whole table, with no date bound.
            // measuresCount covers only rows since January 1. The value is the sample at the
            // latest date and hour.
            val situation = SQL"""select
                              #${piezometer.id} as piezometerId,
                              min(dateprelevement) as startDate,
                              min(valeur),
                              max(valeur),
                              (select valeur from piezometre_prelevement_#$bssCode where dateprelevement = $maxDate and heureprelevement = $maxHour ),
                              (select count(*) from piezometre_prelevement_#$bssCode where dateprelevement >= $firstYearDate) as measuresCount,
                              count(*) as allMeasuresCount
                            from piezometre_prelevement_#$bssCode""".as(PiezometerSituationMeasures.parser.single)
            // These dates start nbDays before endDate and have no upper bound.
            val lastMeasuresDates = SQL"SELECT dateprelevement from piezometre_prelevement_#$bssCode where dateprelevement >= ${endDate.minusDays(nbDays).toDate}"
              .as(SqlParser.date("dateprelevement").*).map(new DateTime(_))

            // Only thresholds typed "P" apply here, tested against the latest sample value.
            val (threshold, color) = ThresholdUtil.getThresholdName(
              thresholds.filter(t => t.code.getOrElse("").toLowerCase == piezometer.code.toLowerCase
                && t.dataType.contains("P")),
              situation.value)

            new PiezometerSituation(situation, maxDateOpt.get, maxHourDatetime, threshold, color, lastMeasuresDates) +: acc
          } else {
            acc
          }
        // Rolling back to the savepoint keeps the transaction usable, so the later piezometers can
        // still be queried. This one is skipped.
        case Failure(err) =>
          logUtil.debug(err.getMessage)
          logUtil.debug(err.getStackTrace.toString)
          logUtil.debug("station: " + piezometer.id + " - " + piezometer.code)
          c.rollback(save)
          acc
      }
    })
  }

  /**
   * Same flow as the raw version, with the chronicle type given as a parameter.
   */
  override def getPiezometerTypeMeasuresSituation(piezometers: Seq[Piezometer], endDate: DateTime, nbDays: Int,
                                                  thresholds: Seq[StationThreshold], dataType: Int,
                                                  withControlCheck: Option[Boolean] = None)
  : Seq[PiezoChronicSituation] = database.withConnection { implicit c =>

    if(piezometers.nonEmpty) {
      val ids = piezometers.map(_.id)
      val date = endDate.toDate

      val situationsHisto: Seq[PiezoSQLSituationHisto] =
        SQL"""
                     SELECT
                            a.codepiezometre piezometerId,
                            min(a.datemesure) startDate,
                            max(a.datemesure) lastMeasureDate,
                            min(coalesce(a.valeurmesurecorrigee, a.valeurmesure)),
                            max(coalesce(a.valeurmesurecorrigee, a.valeurmesure)),
                            count(*) measuresCount
                     FROM
                       chroniques_brutes a
                     WHERE typeid=$dataType AND a.datemesure <= $date AND a.codepiezometre IN ($ids) GROUP BY a.codepiezometre
                    """.as(PiezoSQLSituationHisto.parser.*)

      val situationsLast: Seq[PiezoSQLSituationLast] =
        SQL"""
                     SELECT
                            codepiezometre piezometerId,
                            coalesce(valeurmesurecorrigee, valeurmesure) valeur,
                            cotechronique cote,
                            coalesce(valeurngfcorrigee, valeurngf) ngf,
                            statutmesure,
                            qualificationmesure
                     FROM chroniques_brutes
                     WHERE typeid=$dataType AND (codepiezometre, datemesure) IN
                            ( SELECT codepiezometre, max(datemesure) FROM chroniques_brutes WHERE typeid=$dataType AND datemesure <= $date AND codepiezometre IN ($ids) GROUP BY codepiezometre)
                    """.as(PiezoSQLSituationLast.parser.*)

      val situs = situationsHisto.flatMap(sHisto => {
        piezometers.find(s => s.id == sHisto.piezometerId) match {
          case Some(piezo) =>
            situationsLast.find(_.piezometerId == sHisto.piezometerId) match {
              case Some(sLast) =>
                val (threshold, color) =
                  // For dataType -1 the filter accepts untyped or "-1" thresholds. Otherwise the
                  // threshold type must equal the number as text, so dataType 3 matches only "3".
                  // The tested level is NGF when present, otherwise the measured value.
                  ThresholdUtil.getThresholdName(thresholds.filter(t =>
                    t.code.getOrElse("").toLowerCase == piezo.code.toLowerCase &&
                      ((dataType == -1 && isPiezoDt(t.dataType)) || t.dataType.contains(dataType.toString))),
                    if(sLast.ngf.isDefined) sLast.ngf else sLast.value)
                Some(new PiezoChronicSituation(sHisto, sLast, threshold, color))
              case _ =>
                None
            }
          case _ =>
            None
        }
      })

      // Control errors are computed only for raw piezometric data, and only when explicitly
      // requested.
      if(dataType == -1 && withControlCheck.contains(true))
        checkControlErrors(ids, situs)
      else
        situs
    } else {
      Seq()
    }
  }

  /**
   * The window runs from midnight nbDays before date to 23:59:59.999 on date itself. For example,
   * nbDays 2 covers three calendar days whatever time date holds.
   */
  override def getPiezometersSituationDays(piezoIds: Seq[Int], dataType: Int, date: DateTime, nbDays: Int)
  : Seq[PiezoSituationDays] = database.withTransaction { implicit c =>
    val start = date.minusDays(nbDays).withTimeAtStartOfDay().toDate
    val end = date.withTime(23, 59, 59, 999).toDate
    // One query per id, grouped by truncated day and ordered by day, giving the worst status and a
    // count. An id with no measures gets an empty list rather than being dropped.
    piezoIds.map(id => {
      PiezoSituationDays(id,
        SQL"""SELECT date_trunc('day', datemesure) date, max(statutmesure), count(*) from chroniques_brutes where typeid=$dataType and codepiezometre = $id
                  and datemesure <= $end and datemesure >= $start group by 1 order by date""".as(PiezoSituationDayMeasure.parser.*)
      )
    })
  }
}
