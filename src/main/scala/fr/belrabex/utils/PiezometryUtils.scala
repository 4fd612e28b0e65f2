/*
 * Loads, regroups and converts piezometer measure series, and resolves the landmark, altimetry
 * system, measure method and threshold that apply at a measure's date. getPiezoMeasures fetches
 * and sorts raw measures, then hands them to calculatePiezoMeasures. That method chooses a branch
 * from the group keyword (daily, envelope, weekly, period, historical average or custom hour
 * window) and may call itself, for example to take daily maxima before building an envelope.
 * Levels are read through getNGF, with getDepth as the fallback; both throw when the needed column
 * is absent, so aggregations wrap them in Try. For NGF data the result is finally converted to the
 * requested displayed cote by getMeasureValue.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.job.model.PiezometryData
import fr.belrabex.daeau.piezometry.domain.input.PiezometerChronicMeasureInput
import fr.belrabex.daeau.piezometry.domain.MeasureThresholdState
import fr.belrabex.daeau.piezometry.itf.PiezometerMeasureDao
import fr.belrabex.daeau.piezometry.model.measure.PiezometerChronicRawMeasure
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.despoliationMode.DespoliationMode
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.measureMethod.MeasureMethod
import fr.belrabex.daeau.station.threshold.StationThreshold
import org.joda.time.format.{DateTimeFormat, DateTimeFormatter}
import org.joda.time.DateTime

import scala.util.Try

object PiezometryUtils {

  /**
   * Same pattern as the day keys built with toString in the grouping methods, so
   * calculateDailyQesoutValues can parse those keys back into dates.
   */
  val dtf: DateTimeFormatter = DateTimeFormat.forPattern("dd/MM/YYYY")

  /**
   * Return the measures of a piezometer, calculated according to the group and the displayed cote
   * @param id piezometer id
   * @param dataType data type (-1 uses NGF values)
   * @param startDate start date to get piezo measures
   * @param endDate end date to get piezo measures
   * @return calculated measures sorted by date
   */
  def getPiezoMeasures(id: Int, dataType: Int = -1, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                       validOnly: Option[Boolean] = None, group: Option[String] = None, displayCote: Option[Int] = None,
                       landmark: Option[Double] = None, groundAlti : Option[Double] = None, calculationStartDate: Option[DateTime] = None,
                       calculationEndDate: Option[DateTime] = None)
                      (implicit PiezometerMeasureDao: PiezometerMeasureDao,
                       SieauParametersDao: SieauParametersDao): Seq[PiezometerChronicRawMeasure] = {
    // The start is cut to midnight and the end is passed through DateUtil.setMaxDay, so whole days
    // are fetched. Sorting by millis matters: later branches read measures.head and measures.last
    // as the first and last dates, and regroupPerso walks the reversed list.
    val measures = PiezometerMeasureDao.getPiezometerMeasuresFromType(id, dataType, startDate.map(_.withTimeAtStartOfDay),
      endDate.map(DateUtil.setMaxDay), validOnly)
      .sortBy(_.date.getMillis)
    calculatePiezoMeasures(dataType, group, measures, displayCote, landmark, groundAlti, calculationStartDate,
      calculationEndDate)
  }

  /**
   * Regroup and calculate measures according to the group and the displayed cote
   * @param dataType data type (-1 uses NGF values)
   * @return calculated measures sorted by date
   */
  def calculatePiezoMeasures(dataType: Int = -1, group: Option[String] = None, measures: Seq[PiezometerChronicRawMeasure],
                             displayCote: Option[Int] = None, landmark: Option[Double] = None, groundAlti : Option[Double] = None,
                             calculationStartDate: Option[DateTime] = None, calculationEndDate: Option[DateTime] = None)
                            (implicit SieauParametersDao: SieauParametersDao): Seq[PiezometerChronicRawMeasure] = {

    // With no dates given, the calculation window runs from 1 January 1950 (keeping the current
    // time of day) to midnight on 1 January of the current year. By default, envelopes, periods
    // and AVERAGE_HISTO therefore use only earlier years. The filters below exclude both bounds.
    val startDayCalculation = calculationStartDate.getOrElse(new DateTime().withDate(1950, 1, 1)).getMillis
    val endDayCalculation = calculationEndDate.getOrElse(new DateTime().withDayOfYear(1).withTimeAtStartOfDay).getMillis
    // Empty input returns an empty Seq before any head or last access. Whichever branch runs, its
    // result is sorted by date at the end, because the groupBy-based branches produce measures in
    // no fixed order.
    if(measures.nonEmpty) {
      // Daily grouping: measures are keyed by their day string, and each day collapses into one
      // measure that keeps the fields of the measure it was taken from.
      val results = if(group.exists(Seq("MAX", "MIN", "AVERAGE", "SUM").contains)) {
        val groupDay: Map[String, Seq[PiezometerChronicRawMeasure]] = measures.groupBy(m => m.date.toString("dd/MM/YYYY"))
        groupDay.keys.map(dateStr => {
          val dailyRaws = groupDay(dateStr)

          val groupedMeasure = group match {
            case Some("MAX") =>
              if (dataType == -1) {
                // Highest NGF of the day. If any measure has no readable NGF, getNGF throws, the
                // Try fails, and the measure with the smallest depth is taken instead.
                Try(dailyRaws.maxBy(getNGF)).toOption.getOrElse(
                  dailyRaws.minBy(getDepth))
              } else {
                dailyRaws.maxBy(_.value)
              }
            case Some("MIN") =>
              if (dataType == -1) {
                Try(dailyRaws.minBy(getNGF)).toOption.getOrElse(dailyRaws.maxBy(getDepth))
              } else {
                dailyRaws.minBy(m => m.value)
              }
            case Some("AVERAGE") =>
              if (dataType == -1) {
                // Mean NGF of the day, passed to MathUtil.roundAt2. The first measure is copied
                // with cote 1 and value equal to the NGF, so the later display conversion treats
                // it as an NGF level. For example, 10.0, 10.5 and 11.2 give 31.7 / 3 ≈ 10.567
                // before rounding.
                val ngf = Some(MathUtil.roundAt2(dailyRaws.map(getNGF).sum / dailyRaws.map(getNGF).length))
                dailyRaws.head.copy(cote = Some(1), value = ngf, NGF = ngf)
              } else {
                // getValues skips measures without a value when summing, while the divisor is the
                // full day count.
                dailyRaws.head.copy(value = Some(MathUtil.roundAt2(getValues(dailyRaws).sum / dailyRaws.length)))
              }
            // Only SUM can reach this case, because the guard above admits just the four keywords.
            case _ =>
              if (dataType == -1) {
                dailyRaws.head.copy(NGF = Some(dailyRaws.map(getNGF).sum))
              } else {
                dailyRaws.head.copy(value = Some(getValues(dailyRaws).sum))
              }
          }

          // minBy on getStatusWeight keeps the lowest weight. The order is any other status first,
          // then 4, 2 and 3, and a missing status counts as 1 (weight -1). For qualification, the
          // highest number wins and a missing one counts as 4.
          val worstStatus = dailyRaws.minBy(m => getStatusWeight(m.status.getOrElse(1)))
          val worstQualification = dailyRaws.maxBy(m => m.qualification.getOrElse(4))

          // The day is flagged as an initial point when any of its measures carries initialPoint
          // 1.
          groupedMeasure.copy(
            status = worstStatus.status,
            qualification = worstQualification.qualification,
            initialPoint = if (dailyRaws.exists(_.initialPoint.contains(1))) Some(1) else None
          )
        }).toSeq
      }
      else if (group.exists(_.contains("ENVELOPPE"))) {

        // Raw measures are used only for NGF data and when the CalculateEnveloppeOnRawData
        // parameter is true. Otherwise the series is first reduced to daily maxima by a recursive
        // call, which forces NGF mode (-1) whatever dataType is.
        val measuresToCalculate = if(dataType == -1 && SieauParametersDao.getBoolean("CalculateEnveloppeOnRawData").contains(true)) {
          measures
        } else {
          calculatePiezoMeasures(-1, Some("MAX"), measures)
        }

        val beforeYearMeasures = measuresToCalculate
          .filter(m => m.date.getMillis > startDayCalculation && m.date.getMillis < endDayCalculation)

        // ENVELOPPE_AVERAGE first averages each week of each year, then gathers those yearly
        // averages by week number. The other envelopes gather all raw points of a week number
        // across every year.
        val groupWeek =   if(group.contains("ENVELOPPE_AVERAGE")) {
          getGroupWeek(beforeYearMeasures, dataType)
        } else {
          beforeYearMeasures.groupBy(m => DateUtil.weekNb(m.date))
        }
        // Each week number is reduced to one measure. The median variant sorts the week's measures
        // by level and leaves the pick to MathUtil.median.
        val mapWeek = groupWeek.mapValues(weekMeasures => {
          group match {
            case Some("ENVELOPPE_MAX") =>
              if (dataType == -1) {
                Try(weekMeasures.maxBy(getNGF)).toOption.getOrElse(weekMeasures.minBy(getDepth))
              } else {
                weekMeasures.maxBy(_.value)
              }
            case Some("ENVELOPPE_MIN") =>
              if (dataType == -1) {
                Try(weekMeasures.minBy( getNGF)).toOption.getOrElse(weekMeasures.maxBy(getDepth))
              } else {
                weekMeasures.minBy(_.value)
              }
            case Some("ENVELOPPE_MEDIAN") =>
              val realMeasures = if (dataType == -1) {
                weekMeasures.sortBy(getNGF)
              } else {
                weekMeasures.sortBy(_.value)
              }

              MathUtil.median(realMeasures)

            case _ =>
              if (dataType == -1) {
                val ngf = Some(MathUtil.roundAt2(weekMeasures.map(m => getNGF(m)).sum / weekMeasures.map(getNGF).length))
                weekMeasures.head.copy(cote = Some(1), value = ngf, NGF = ngf)
              } else {
                weekMeasures.head.copy(value = Some(MathUtil.roundAt2(getValues(weekMeasures).sum / weekMeasures.length)))
              }
          }
        })

        // firstDay is the Thursday of the week containing 1 January of the first measure's year,
        // and lastDay is 1 January of the year after the last measure. For example, measures from
        // March 2021 to June 2022 give 2020-12-31 to 2023-01-01, so the envelope repeats over
        // every displayed year.
        val firstDay = measures.head.date.withDayOfYear(1).withDayOfWeek(4)
        val lastDay = measures.last.date.plusYears(1).withDayOfYear(1)
        calculateEnveloppeSquare(firstDay, lastDay, mapWeek, Seq())
      }
      else if (group.exists(_.startsWith("WEEK") )) {
        // The key holds both week number and year, so the same week in different years stays
        // separate. Each WEEK_MAX result is redated to the Thursday of its week.
        val groupWeek = measures.groupBy(m => s"${DateUtil.weekNb(m.date)}:${m.date.year().get()}")
        groupWeek.values.map(weekMeasures => {
          group match {
            case Some("WEEK_MAX") =>
              val m = if (dataType == -1) {
                Try(weekMeasures.maxBy(getNGF)).toOption.getOrElse(weekMeasures.minBy(getDepth))
              } else {
                weekMeasures.maxBy(_.value)
              }
              m.copy(date = m.date.withDayOfWeek(4))
          }
        }).toSeq
      }
      else if (group.exists(_.startsWith("PERIOD"))) {
        // Period statistics are computed only for NGF data; any other dataType returns nothing.
        if(dataType != -1){
          Seq()
        } else {
          val measuresToCalculate = if(dataType == -1 && SieauParametersDao.getBoolean("CalculateEnveloppeOnRawData").contains(true)) {
            measures
          } else {
            calculatePiezoMeasures(-1, Some("MAX"), measures)
          }

          val beforeYearMeasures = measuresToCalculate
            .filter(m => m.date.getMillis > startDayCalculation && m.date.getMillis < endDayCalculation)

          // MathUtil.getFrequencyStat receives the group keyword itself and the per-year weekly
          // NGF averages of one week number. Its rounded result goes into both value and NGF of
          // that week's last measure.
          val mapWeek = getGroupWeek(beforeYearMeasures, dataType).mapValues(weekMeasures => {
            val frequencyValue = MathUtil.roundAt2(MathUtil.getFrequencyStat(group.get, weekMeasures.map(getNGF)))

            weekMeasures.last.copy(value = Some(frequencyValue), NGF = Some(frequencyValue))
          })
          // Unlike the envelope branch, calculateEnveloppe places one point per week instead of a
          // start and end pair.
          val firstDay = measures.head.date.withDayOfYear(1).withDayOfWeek(4)
          val lastDay = measures.last.date.plusYears(1).withDayOfYear(1)
          calculateEnveloppe(firstDay, lastDay, mapWeek, Seq())
        }
      }
      else if (group.contains("AVERAGE_HISTO")) {

          // AVERAGE_HISTO yields a single measure: the mean of every measure inside the
          // calculation window, carrying the fields of the first one.
          val beforeYearMeasures = measures
            .filter(m => m.date.getMillis > startDayCalculation && m.date.getMillis < endDayCalculation)

          if (dataType == -1) {
            val ngf = Some(MathUtil.roundAt2(beforeYearMeasures.map(m => getNGF(m)).sum / beforeYearMeasures.length))
            Seq(beforeYearMeasures.head.copy(cote = Some(1), value = ngf, NGF = ngf))
          } else {
            Seq(beforeYearMeasures.head.copy(value = Some(MathUtil.roundAt2(getValues(beforeYearMeasures).sum / beforeYearMeasures.length))))
          }

      }
      else if (group.exists(_.startsWith("CUMUL_PERSO_"))) {
        // For example, "CUMUL_PERSO_MAX_24" splits into CUMUL, PERSO, MAX, 24, and dropping two
        // leaves group "MAX" and hours "24". The limit of 1000 keeps empty trailing tokens. Any
        // other token count throws a MatchError, and non-numeric hours throw at toInt.
        val Array(groupCumul: String, nbHours: String) = group.get.trim.split("_", 1000).drop(2)
        // Passed newest first, with the cursor starting at the newest date, so windows are cut
        // backwards from the end of the series.
        regroupPerso(measures.reverse, Seq(), measures.last.date, groupCumul, nbHours.toInt, dataType)
      } else {
        measures
      }

      // Cote conversion applies only to NGF data. Each measure gets the requested cote, and its
      // value is recomputed with the landmark and ground altitude given to this method.
      displayCote.filter(_ => dataType == -1).map(dp =>
        results.map { m => {
          m.copy(cote = Some(dp), value = getMeasureValue(m, Some(dp), landmark, groundAlti))
        }
        }).getOrElse(results)

    } else {
      Seq()
    }
  }.sortBy(_.date.getMillis)

  /**
   * Each step takes the measures newer than cursor minus nbHours, stamps them all with the date of
   * the newest one, and aggregates them with the group. For daily groups, that yields one measure
   * per window. With a cursor at 12:00 and nbHours 6, the window is (06:00, 12:00]. The cursor
   * moves by fixed steps, and an empty window adds nothing but still moves it back.
   */
  @scala.annotation.tailrec
  private def regroupPerso(rest: Seq[PiezometerChronicRawMeasure], built: Seq[PiezometerChronicRawMeasure],
                           cursor: DateTime, group: String, nbHours: Int, dataType: Int)
                          (implicit SieauParametersDao: SieauParametersDao): Seq[PiezometerChronicRawMeasure] = {
    if(rest.isEmpty){
      built
    } else {
      val newCursor = cursor.minusHours(nbHours)
      val groupMeasures = rest.takeWhile(m => m.date.getMillis > newCursor.getMillis)
      val newRest = rest.dropWhile(m => m.date.getMillis > newCursor.getMillis)
      val lastDate = rest.head.date
      val calculatedMeasures = calculatePiezoMeasures(dataType, Some(group), groupMeasures.map(_.copy(date = lastDate)), None,
        None,
        None,
        None,
        None)
      regroupPerso(newRest, built ++ calculatedMeasures, newCursor, group, nbHours, dataType)
    }
  }

  /**
   * Works in two passes: it averages each (week number, year) bucket, then regroups those averages
   * by week number alone. For example, week 10 maps to one averaged measure for 2019, one for
   * 2020, and so on, which the envelope and period statistics then combine.
   */
  def getGroupWeek(beforeYearMeasures: Seq[PiezometerChronicRawMeasure], dataType: Int): Map[Int, Seq[PiezometerChronicRawMeasure]] = {
    beforeYearMeasures.groupBy(m => s"${DateUtil.weekNb(m.date)}:${m.date.year().get()}").values.map(weekYearMeasures => {
      if (dataType == -1) {
        val ngf = Some(MathUtil.roundAt2(weekYearMeasures.map(m2 => getNGF(m2)).sum / weekYearMeasures.map(getNGF).length))
        weekYearMeasures.head.copy(cote = Some(1), value = ngf, NGF = ngf)
      }
      else
        weekYearMeasures.head.copy(value = Some(MathUtil.roundAt2(getValues(weekYearMeasures).sum / weekYearMeasures.length)))
    }).toSeq.groupBy(m => DateUtil.weekNb(m.date))
  }

    // Steps seven days at a time from startDay up to endDay (excluded). For each step whose week
    // number is in mapWeek, it emits that week's measure redated into the step's week, keeping the
    // measure's own weekday.
    @scala.annotation.tailrec
  private def calculateEnveloppe(startDay: DateTime, endDay: DateTime, mapWeek: Map[Int, PiezometerChronicRawMeasure],
                         processed: Seq[PiezometerChronicRawMeasure]) : Seq[PiezometerChronicRawMeasure] = {
    if(startDay.getMillis < endDay.getMillis){
      mapWeek.get(DateUtil.weekNb(startDay)) match {
        case None =>
          calculateEnveloppe(startDay.plusDays(7), endDay, mapWeek, processed)
        case Some(measure) =>
          calculateEnveloppe(startDay.plusDays(7), endDay, mapWeek,
            processed :+ measure.copy(date = startDay.withDayOfWeek(measure.date.dayOfWeek().get())))
      }
    } else {
      processed
    }
  }

  // Each week gives two points (start and end of the week) with the same value
  @scala.annotation.tailrec
  private def calculateEnveloppeSquare(startDay: DateTime, endDay: DateTime, mapWeek: Map[Int, PiezometerChronicRawMeasure],
                                 processed: Seq[PiezometerChronicRawMeasure]) : Seq[PiezometerChronicRawMeasure] = {
    // Week numbers missing from mapWeek are skipped without emitting points. Points are prepended
    // and the list is reversed at the end to restore chronological order.
    if(startDay.getMillis < endDay.getMillis){
      val week = DateUtil.weekNb(startDay)
      mapWeek.get(week) match {
        case None =>
          calculateEnveloppeSquare(startDay.plusDays(7), endDay, mapWeek, processed)
        case Some(measure) =>
          // The bounds come from the week number, not from startDay: days week*7+1 at 01:00 and
          // week*7+7 at 23:00, both capped at day 365. Week 10 gives days 71 and 77.
          val startWeek = measure.copy(date = startDay.withDayOfYear(if (week * 7 +1 > 365) 365 else week * 7 +1).withTime(1, 0, 0, 0))
          val endWeek = measure.copy(date = startDay.withDayOfYear(if (week * 7 +7 > 365) 365 else week * 7 +7).withTime(23, 0, 0, 0))
          calculateEnveloppeSquare(startDay.plusDays(7), endDay, mapWeek, startWeek +: endWeek +: processed)
      }
    } else {
      processed.reverse
    }
  }

  /**
   * Return daily raw measure (with max NGF)
   * @param rawMeasures list of measures
   * @return list of daily max measure (NGF)
   */
  def calculateDailyMax(rawMeasures: Seq[PiezometerChronicRawMeasure]) : Seq[PiezometerChronicRawMeasure] = {
    // For each day it keeps the highest NGF among measures passing isValidQESOUT. If none pass, it
    // takes the highest NGF of all of them, stamped with the worst status and qualification as in
    // calculatePiezoMeasures. The result is not sorted.
    val groupDay: Map[String, Seq[PiezometerChronicRawMeasure]] = rawMeasures.groupBy(m => m.date.toString("dd/MM/YYYY"))
      groupDay.keys.map(dateStr => {
        val dailyRaws = groupDay(dateStr)

        val dailyRawsValid = dailyRaws.filter(isValidQESOUT)

        if(dailyRawsValid.nonEmpty) {
          dailyRawsValid.maxBy(m => getNGF(m))
        } else {
          val max = dailyRaws.maxBy(m => getNGF(m))

          val worstStatus = dailyRaws.minBy(m => getStatusWeight(m.status.getOrElse(1)))
          val worstQualification = dailyRaws.maxBy(m => m.qualification.getOrElse(4))

          max.copy(status = worstStatus.status, qualification = worstQualification.qualification)
        }
      }).toSeq
  }

  /**
   * Return daily raw values from measure
   * @param rawMeasures list of measures
   * @param despoliations All despoliations
   * @return list of daily extremum measures
   */
  def calculateDailyQesoutValues(rawMeasures: Seq[PiezometerChronicRawMeasure], despoliations: Seq[DespoliationMode])
  : Seq[PiezometerChronicRawMeasure] = {
    val groupDay = rawMeasures.groupBy(m => m.date.toString("dd/MM/YYYY"))

    // Only modes whose code parses as an integer are kept, so the later get.toInt cannot fail.
    val usedDespoliations = despoliations.filter(d =>
      d.despoliationMode.isDefined && Try(d.despoliationMode.get.toInt).toOption.isDefined)

    groupDay.keys.flatMap(dateStr => {
      // Noon of the day is tested against each despoliation range (start inclusive, end inclusive
      // or open). Among matching ranges, the one with the latest start decides the mode.
      val datetime = dtf.parseDateTime(dateStr).withHourOfDay(12)
      val date = datetime.getMillis
      val dailyRaws = groupDay(dateStr)

      val foundDesp = usedDespoliations
        .filter(d => d.startDate.getMillis <= date
          && (d.endDate.isEmpty || d.endDate.get.getMillis >= date))
        .sortBy(d => d.startDate.getMillis)
        .lastOption.map(_.despoliationMode.get.toInt)

      val dailyRawsValid = dailyRaws.filter(isValidQESOUT)

      // Days with no valid measure are dropped instead of falling back to invalid ones.
      if(dailyRawsValid.nonEmpty) {
        Some(calculateExtremumValue(dailyRawsValid, foundDesp))
      } else {
        None
      }
    }).toSeq
  }

  /**
   * Extract measure to calc an Extremum value from a list of measure
   * @param measures Measures to calculate
   * @param despoliationMode Despoliation mode link with measures
   * @return Extremum measure
   */
  def calculateExtremumValue(measures: Seq[PiezometerChronicRawMeasure], despoliationMode: Option[Int]) : PiezometerChronicRawMeasure = {
    // Status is the worst over all measures. For qualification, 1 is preferred, then 3, otherwise
    // the first measure's value (2 when missing), and only measures with that qualification take
    // part in the extremum.
    val worstStatus = measures.minBy(m => getStatusWeight(m.status.getOrElse(1)))

    val bestQualification = if(measures.exists(_.qualification.contains(1))) {
      1
    } else if(measures.exists(_.qualification.contains(3))) {
      3
    } else {
      measures.head.qualification.getOrElse(2)
    }
    val usedMeasures = measures.filter(_.qualification.contains(bestQualification))

    // Always set: 1 when any measure is flagged as an initial point, otherwise 2.
    val initialPoint = if(measures.exists(_.initialPoint.contains(1))) 1 else 2

    val measure = despoliationMode match {
      // Mode 8 keeps the lowest NGF, mode 6 keeps the averages dated at noon, and any other mode
      // keeps the highest NGF. In the extremum cases, the latest measure wins among ties.
      case Some(8) =>
        val sorted = usedMeasures.sortBy(getNGF)
        sorted.filter(m => getNGF(m) == getNGF(sorted.head)).maxBy(_.date.getMillis)
      case Some(6) =>
        val NGFvalues = usedMeasures.map(getNGF)
        val values = usedMeasures.map(m => getNGF(m))
        usedMeasures.head.copy(
          value = Some(MathUtil.average(values)),
          NGF = Some(MathUtil.average(NGFvalues)),
          date = usedMeasures.head.date.withTime(12, 0, 0, 0))
      case _ =>
        val sorted = usedMeasures.sortBy(getNGF).reverse
        sorted.filter(m => getNGF(m) == getNGF(sorted.head)).maxBy(_.date.getMillis)
    }
      measure.copy(status = worstStatus.status, initialPoint = Some(initialPoint))
  }

  /**
   * Lookup order is NGF, then initialNGF, then value, but value is used only when cote is 1.
   * Otherwise it throws, and callers use that exception with Try to switch to depth-based
   * selection.
   */
  def getNGF(measure: PiezometerChronicRawMeasure): Double ={
    measure.NGF.getOrElse(measure.initialNGF.getOrElse({
      if(measure.cote.map(_.toInt).contains(1)) {
        measure.value.getOrElse(throw new Exception("No value found on value column."))
      } else {
        throw new Exception("NGF column undefined on database")
      }
    }))
  }

  /**
   * A depth exists only for cote 2 measures; every other case throws.
   */
  def getDepth(measure: PiezometerChronicRawMeasure): Double = {
    if (measure.cote.map(_.toInt).contains(2))
      measure.value.getOrElse(
        throw new Exception("No value found on value column."))
    else {
      throw new Exception("Can't get Depth value from measures")
    }
  }

  private def getValues(measures: Seq[PiezometerChronicRawMeasure]): Seq[Double] = {
    measures.flatMap(_.value)
  }

  /**
   * Without an NGF, the stored depth is returned. Otherwise it uses the latest-starting landmark
   * whose altimetry nature is not 3, whatever the measure date: depth = landmark height + altitude
   * of the latest matching altimetry system − NGF. For example, 0.5 + 120.0 − 112.3 = 8.2. A
   * missing height or altitude counts as 0.
   */
  def getDepthFromLastLandmark(measure: PiezometerChronicRawMeasure, landmarks: Seq[Landmark], altis: Seq[AltimetrySystem]): Double = {
    if(measure.NGF.isEmpty){
      getDepth(measure)
    } else {
      landmarks
        .filter(l => !l.altimetrySystemNature.contains(3))
        .sortBy(_.startDate.get.getMillis).reverse.headOption match {
        case None =>
          getDepth(measure)
        case Some(measureLandmark) =>

          val altrimetricSystems: Seq[AltimetrySystem] = altis
            .filter(alt => findLandmarkAltimetrySystem(measureLandmark, alt))

          if(altrimetricSystems.isEmpty)
            throw new Exception("Can't find associated altimetric System")
          val alti = altrimetricSystems.maxBy(_.startDate.get.getMillis)
          measureLandmark.height.getOrElse(0.0) +  alti.altitude.getOrElse(0.0) - measure.NGF.get

      }
    }
  }

  /**
   * A lower weight means a worse status, as used by minBy: anything other than 2, 3 or 4 (-1),
   * then 4 (0), then 2 (1), then 3 (2).
   */
  def getStatusWeight(status: Int): Int = {
    status match {
      case 2 => 1
      case 3 => 2
      case 4 => 0
      case _ => -1
    }
  }

  /**
   * Check is measure is useable
   * @param measure Measure to check
   * @return Is usable or not
   */
  def isValidQESOUT(measure: PiezometerChronicRawMeasure): Boolean = {
    // Qualification must be 1, 2 or 3 (a missing one counts as 0 and fails), and status must be 2
    // or 3.
    Seq(1,2,3).contains(measure.qualification.getOrElse(0)) &&
      (measure.status.contains(2) || measure.status.contains(3))
  }

  /**
   * Check is measure is useable
   * @param measure Measure to check
   * @return Is usable or not
   */
  def isValidQESOUT(measure: PiezometerChronicMeasureInput): Boolean = {
    // Same usability rule as the raw-measure overload, applied to chronic input measures.
    Seq(1,2,3).contains(measure.qualification.getOrElse(0)) &&
      (measure.status.contains(2) || measure.status.contains(3))
  }

  /**
   * Check is measure is useable
   * @param measure Measure to check
   * @return Is usable or not
   */
  def isValidQESOUT(measure: PiezometryData): Boolean = {
    // Same usability rule, applied to job piezometry data.
    Seq(1,2,3).contains(measure.qualification.getOrElse(0)) &&
      (measure.status.contains(2) || measure.status.contains(3))
  }

  /**
   * Wraps the date in a PiezometerChronicRawMeasure so the measure overload can be reused; only
   * its date is read there.
   */
  def getMeasureLandmarkAndRefAlti(date: DateTime, landmarks: Seq[Landmark], altis: Seq[AltimetrySystem]): Option[(Landmark, AltimetrySystem)] = {
    getMeasureLandmarkAndRefAlti(PiezometerChronicRawMeasure(0, -1, date), landmarks, altis)
  }

  /**
   * Picks the landmark in force at the measure date (start inclusive, end inclusive or open),
   * taking the latest start on overlap. It then picks the latest-starting altimetry system that
   * matches it. Returns None when either is missing. A landmark without startDate throws at get.
   */
  def getMeasureLandmarkAndRefAlti(measure: PiezometerChronicRawMeasure, landmarks: Seq[Landmark], altis: Seq[AltimetrySystem])
  : Option[(Landmark, AltimetrySystem)] = {
    landmarks
      .filter(l =>
        (l.startDate.get.getMillis <= measure.date.getMillis &&
          (l.endDate.isEmpty || l.endDate.get.getMillis >= measure.date.getMillis)))
      .sortBy(_.startDate.get.getMillis).reverse.headOption match {
      case None =>
        None
      case Some(measureLandmark) =>

        val altrimetricSystems: Seq[AltimetrySystem] = altis
          .filter(alt => findLandmarkAltimetrySystem(measureLandmark, alt))

        if(altrimetricSystems.isEmpty)
          None
        else
          Some((measureLandmark, altrimetricSystems.maxBy(_.startDate.get.getMillis)))
    }
  }

  /**
   * Same altimetry system choice as above, but for a given landmark with no date check.
   */
  def getLandmarkSysAlti(landmark: Landmark, altis: Seq[AltimetrySystem])
  : Option[AltimetrySystem] = {
        val altrimetricSystems: Seq[AltimetrySystem] = altis
          .filter(alt => findLandmarkAltimetrySystem(landmark, alt))

        if(altrimetricSystems.isEmpty)
          None
        else
          Some(altrimetricSystems.maxBy(_.startDate.get.getMillis))
  }

  /**
   * The system must start on or before the landmark. If the landmark has an end date, the system
   * must be open-ended or end on or after it. An open-ended landmark accepts any system by end
   * date.
   */
  def findLandmarkAltimetrySystem(landmark: Landmark, alt: AltimetrySystem): Boolean = {
    alt.startDate.get.getMillis <= landmark.startDate.get.getMillis &&
      landmark.endDate.map(lEndDate => alt.endDate.isEmpty ||
        alt.endDate.get.getMillis >= lEndDate.getMillis).getOrElse(true)
  }

  /**
   * Returns the method in force at the measure date, with the latest start winning on overlap, or
   * None.
   */
  def getMeasureMethod(measure: PiezometerChronicRawMeasure, measureMethods: Seq[MeasureMethod])
  : Option[MeasureMethod] = {
    measureMethods.filter(meth => meth.startDate.get.getMillis <= measure.date.getMillis &&
      (meth.endDate.isEmpty || meth.endDate.get.getMillis >= measure.date.getMillis))
      .sortBy(_.startDate.get.getMillis).reverse.headOption
  }

  /**
   * Uses the month-specific value for the date's month, then the general value, then 0.0.
   */
  def getThresholdValue(threshold: StationThreshold, date: DateTime) = {
    date.monthOfYear().get() match {
      case 1 =>
        threshold.month01.getOrElse(threshold.value.getOrElse(0.0))
      case 2 =>
        threshold.month02.getOrElse(threshold.value.getOrElse(0.0))
      case 3 =>
        threshold.month03.getOrElse(threshold.value.getOrElse(0.0))
      case 4 =>
        threshold.month04.getOrElse(threshold.value.getOrElse(0.0))
      case 5 =>
        threshold.month05.getOrElse(threshold.value.getOrElse(0.0))
      case 6 =>
        threshold.month06.getOrElse(threshold.value.getOrElse(0.0))
      case 7 =>
        threshold.month07.getOrElse(threshold.value.getOrElse(0.0))
      case 8 =>
        threshold.month08.getOrElse(threshold.value.getOrElse(0.0))
      case 9 =>
        threshold.month09.getOrElse(threshold.value.getOrElse(0.0))
      case 10 =>
        threshold.month10.getOrElse(threshold.value.getOrElse(0.0))
      case 11 =>
        threshold.month11.getOrElse(threshold.value.getOrElse(0.0))
      case 12 =>
        threshold.month12.getOrElse(threshold.value.getOrElse(0.0))
      case _ =>
        threshold.value.getOrElse(0.0)
    }
  }

  /**
   * The first list holds thresholds strictly above the measure's NGF; the second holds those at or
   * below it. It throws when getNGF cannot read a level.
   */
  def getMeasureThresholdState(measure: PiezometerChronicRawMeasure, thresholds: Seq[StationThreshold])
  : MeasureThresholdState = {

    val ngf = getNGF(measure)

    val parts = thresholds.partition(t => getThresholdValue(t, measure.date) > ngf)

    MeasureThresholdState(measure, parts._1, parts._2)
  }

  /**
   * Cote 1 is NGF, 2 is depth below the landmark, 3 is depth below the ground altitude, and 4 is
   * depth from the measure's own landmark and reference altitude. Guards are tried in order, so a
   * stored NGF wins over value for cote 1. The landmark argument wins over the measure's own
   * landmark for cote 2. For example, landmark 125.0 and NGF 118.4 give depth 6.6.
   */
  @scala.annotation.tailrec
  def getMeasureValue(measure: PiezometerChronicRawMeasure, displayCote: Option[Int],
                      landmark: Option[Double], groundAlti : Option[Double]): Option[Double] = {
    val measureCote = measure.cote.map(_.toInt)

    displayCote match {
      case None =>
        measure.value
      case Some(1)
        if measure.NGF.isDefined =>
        measure.NGF
      case Some(1)
        if measureCote.contains(1) =>
        measure.value

      case Some(1)
        if measureCote.contains(2) &&
          landmark.isDefined &&
          measure.value.isDefined =>
        // A stored depth is turned into a level by subtracting it from the landmark: 125.0 − 6.6 =
        // 118.4.
        Some(landmark.get - measure.value.get)

      case Some(1) =>
        None

      case Some(2)
        if landmark.isDefined &&
          measure.NGF.isDefined =>
        Some(landmark.get - measure.NGF.get)
      case Some(2)
        if measure.landmark.isDefined &&
          measure.refAlti.isDefined &&
          measure.NGF.isDefined =>
        Some(measure.landmark.get + measure.refAlti.get - measure.NGF.get)

      case Some(2)
        if measureCote.contains(2) =>
        measure.value

      case Some(2)
        if measureCote.contains(1) &&
          landmark.isDefined &&
          measure.NGF.isDefined =>

        Some(landmark.get - measure.NGF.get)

      case Some(2) =>
        None

      case Some(3)
        if groundAlti.isDefined &&
          measure.NGF.isDefined =>

        Some(groundAlti.get - measure.NGF.get)

      case Some(3) =>
        None

      case Some(4)
        if measure.NGF.isDefined &&
          measure.landmark.isDefined &&
          measure.refAlti.isDefined
      =>
        Some(measure.refAlti.get + measure.landmark.get - measure.NGF.get)

      case Some(4) =>
        // Without the measure's own landmark, reference altitude and NGF, cote 4 is resolved once
        // more with the cote 2 rules.
        getMeasureValue(measure, Some(2), landmark, groundAlti)

      // Any other requested cote returns the raw value unchanged.
      case _ =>
        measure.value

    }
  }

}
