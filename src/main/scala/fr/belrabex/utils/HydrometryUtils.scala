/*
 * Builds hydrometric series from stored chronic measures and reshapes them according to a grouping
 * code. getHydroMeasures loads and sorts the raw measures, then hands them to
 * calculateHydroMeasures, which picks a mode from the group string: daily aggregates, weekly
 * envelopes or frequency statistics over past years, low-flow indicators, or custom hour windows.
 * The private recursive helpers do the week-by-week projection, the hour slicing and the sliding
 * three-day minimum, and the custom-window helper calls back into calculateHydroMeasures for each
 * slice.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.hydrometry.chronic.{HydroChronicDao, HydroChronicMeasure}
import org.joda.time.DateTime

import scala.annotation.tailrec

object HydrometryUtils {

  def getHydroMeasures(id: Int, dataType: Int = 1,
                       startDate: Option[DateTime] = None,
                       endDate: Option[DateTime] = None, validOnly: Option[Boolean] = None, group: Option[String] = None)
                      (implicit HydroChronicDao: HydroChronicDao): Seq[HydroChronicMeasure] = {
    // The start bound is moved to midnight and the end bound goes through DateUtil.setMaxDay. The
    // date sort matters because later steps read head and last as the earliest and latest
    // measures.
    val measures = HydroChronicDao.getMeasures(
      id, dataType, startDate.map(_.withTimeAtStartOfDay), endDate.map(DateUtil.setMaxDay), validOnly).sortBy(_.date.getMillis)
    calculateHydroMeasures(group, measures)
  }

  /**
   * Empty input gives an empty result, and any group that is None or unrecognised returns the
   * measures unchanged. Every branch is re-sorted by date at the end.
   */
  def calculateHydroMeasures(group: Option[String] = None, measures: Seq[HydroChronicMeasure]):Seq[HydroChronicMeasure] = {
    (if (measures.nonEmpty) {
      // Envelope and period modes use only measures dated before midnight on 1 January of the
      // current year.
      val firstDayYear = new DateTime().withDayOfYear(1).withTimeAtStartOfDay().getMillis
      group match {
        case Some("MAX") | Some("MIN") | Some("AVERAGE") | Some("SUM")  =>
          // Each day collapses to one measure. MAX and MIN compare Option values, so None sorts
          // below any Some.
          val groupDay = measures.groupBy(_.date.toString("dd/MM/YYYY"))
          groupDay.keys.map(dateStr => {
            val dailyRaws = groupDay(dateStr)
            group match {
              case Some("MAX") => dailyRaws.maxBy(_.value)
              case Some("MIN") => dailyRaws.minBy(_.value)
              case Some("AVERAGE") =>
                val listSum = dailyRaws.flatMap(_.value).sum
                // The sum of defined values is divided by the number of measures. For example, 2,
                // 4 and 6 give 4, stored on a copy of the day's first measure.
                dailyRaws.head.copy(value = Some(listSum / dailyRaws.length))
              case _ => dailyRaws.head.copy(value = Some(dailyRaws.flatMap(_.value).sum))
            }
          }).toSeq
        case _ if group.exists(_.contains("ENVELOPPE"))=>
          val beforeYearMeasures: Seq[HydroChronicMeasure] = measures.filter(_.date.getMillis < firstDayYear)
          // Plain envelopes pool every past year's measures by week number. ENVELOPPE_AVERAGE
          // first averages each week of each year.
          val groupWeek = if (group.contains("ENVELOPPE_AVERAGE")) getGroupWeek(beforeYearMeasures) else beforeYearMeasures.groupBy(m => DateUtil.weekNb(m.date))
          val mapWeek = groupWeek.mapValues(weekMeasures => {
            group match {
              case Some("ENVELOPPE_MAX") => weekMeasures.maxBy(_.value)
              case Some("ENVELOPPE_MIN") => weekMeasures.minBy(_.value)
              case _ =>
                val listSum = weekMeasures.flatMap(_.value).sum
                weekMeasures.head.copy(value = Some(listSum / weekMeasures.length))
            }
          })
          // The projection starts on the Thursday of the week containing 1 January of the first
          // measure's year. It runs until 1 January of the year after the last measure.
          val firstDay = measures.head.date.withDayOfYear(1).withDayOfWeek(4)
          val lastDay = measures.last.date.plusYears(1).withDayOfYear(1)
          calculateEnveloppe(firstDay, lastDay, mapWeek, Seq())
        case _ if group.exists(_.startsWith("PERIOD")) =>
          val beforeYearMeasures = measures.filter(_.date.getMillis < firstDayYear)
          val mapWeek = getGroupWeek(beforeYearMeasures).mapValues(weekMeasures => {
            // getHydroMeasureValue throws if any measure has no value. The rounded statistic is
            // stored on the week's last measure.
            val frequencyValue = MathUtil.roundAt2(MathUtil.getFrequencyStat(group.get, weekMeasures.map(getHydroMeasureValue)))
            weekMeasures.last.copy(value = Some(frequencyValue))
          })
          val firstDay = measures.head.date.withDayOfYear(1).withDayOfWeek(4)
          val lastDay = measures.last.date.plusYears(1).withDayOfYear(1)
          calculateEnveloppe(firstDay, lastDay, mapWeek, Seq())

        case _ if group.exists(_.startsWith("VCN3")) =>
          // The daily minimums come back sorted by date, which the sliding window in VCN3_Rec
          // relies on.
          val dailyMins = calculateHydroMeasures(group = Some("MIN"), measures = measures)
          val usedMeasures = if (group.contains("VCN3_Histo")) {
            dailyMins
          } else {
            if (group.contains("VCN3_Year")) {
              val lastYear = new DateTime().minusYears(1).getMillis
              dailyMins.filter(_.date.getMillis > lastYear)
            } else {
              val lastMonth = new DateTime().minusMonths(1).getMillis
              dailyMins.filter(_.date.getMillis > lastMonth)
            }
          }
          calculateVCN3(usedMeasures)

        case Some("QMNA5") =>
          // For each month, the smallest value is kept; the 20th centile of these sorted monthly
          // minimums is dated at the last measure.
          val groupMonth = measures.groupBy(_.date.toString("MM/YYYY"))
          val sortedsMinsByMonth = groupMonth.values.map(monthMeasures => {
            monthMeasures.map(getHydroMeasureValue).min
          }).toSeq.sorted
          Seq(measures.last.copy(value = Some(MathUtil.centile(sortedsMinsByMonth, 20))))

        case _ if group.exists(_.startsWith("CUMUL_PERSO_")) =>
          // group format: CUMUL_PERSO_<group>_<nbHours>
          val Seq(groupCumul, nbHours) = group.get.trim.split("_", 1000).drop(2).toSeq
          // The reversed list is newest-first, and the first window ends at the newest measure.
          regroupPerso(measures.reverse, Seq(), measures.last.date, groupCumul, nbHours.toInt)

        case _ =>
          measures
      }
    } else {
      Seq()
    }).sortBy(_.date.getMillis)
  }

  def getGroupWeek(beforeYearMeasures: Seq[HydroChronicMeasure]): Map[Int, Seq[HydroChronicMeasure]] = {
    // Averages each week-year pair, then regroups by week number alone. For example, week 10 of
    // 2020 (2, 4) and of 2021 (5) give week 10 → [3, 5].
    beforeYearMeasures.groupBy(m => s"${DateUtil.weekNb(m.date)}:${m.date.year().get()}").values.map(weekYearMeasures => {
      val listSum = weekYearMeasures.flatMap(_.value).sum
      weekYearMeasures.head.copy(value = Some(MathUtil.roundAt2(listSum / weekYearMeasures.length)))
    }).toSeq.groupBy(m => DateUtil.weekNb(m.date))
  }

  // Walks backwards from the cursor in slices of nbHours, grouping each slice at the date of its most recent measure
  @tailrec
  private def regroupPerso(rest: Seq[HydroChronicMeasure], built: Seq[HydroChronicMeasure], cursor: DateTime,
                           group: String, nbHours: Int): Seq[HydroChronicMeasure] = {
    if (rest.isEmpty) {
      built
    } else {
      val newCursor = cursor.minusHours(nbHours)
      // Since rest is newest-first, takeWhile keeps the measures within nbHours of the cursor. An
      // empty slice across a gap yields nothing, and the loop moves on.
      val groupMeasures = rest.takeWhile(_.date.getMillis > newCursor.getMillis)
      val newRest = rest.dropWhile(_.date.getMillis > newCursor.getMillis)
      val lastDate = rest.head.date
      // Every measure in the slice gets the slice's newest date, so the inner call yields a single
      // measure.
      val calculatedMeasures = calculateHydroMeasures(Some(group), groupMeasures.map(_.copy(date = lastDate)))
      regroupPerso(newRest, built ++ calculatedMeasures, newCursor, group, nbHours)
    }
  }

  // Projects the weekly values onto every week between startDay and endDay
  @tailrec
  private def calculateEnveloppe(startDay: DateTime, endDay: DateTime, mapWeek: Map[Int, HydroChronicMeasure],
                                 processed: Seq[HydroChronicMeasure]): Seq[HydroChronicMeasure] = {
    if (startDay.getMillis < endDay.getMillis) {
      // Weeks absent from the map are skipped. Each present week's measure is re-dated to the same
      // weekday within the current week.
      mapWeek.get(DateUtil.weekNb(startDay)) match {
        case None =>
          calculateEnveloppe(startDay.plusDays(7), endDay, mapWeek, processed)
        case Some(measure) =>
          calculateEnveloppe(startDay.plusDays(7), endDay, mapWeek,
            processed :+ measure.copy(date = startDay.withDayOfWeek(measure.date.dayOfWeek.get)))
      }
    } else {
      processed
    }
  }

  private def calculateVCN3(dailyMins: Seq[HydroChronicMeasure]): Seq[HydroChronicMeasure] = {
    // Fewer than three daily minimums give an empty result.
    if (dailyMins.length < 3) {
      Seq()
    } else {
      Seq(dailyMins.last.copy(value = Some(VCN3_Rec(dailyMins, 99999999))))
    }
  }

  // Minimum of the averages over 3 consecutive measures
  @tailrec
  private def VCN3_Rec(measures: Seq[HydroChronicMeasure], minFound: Double): Double = {
    if (measures.length >= 3) {
      val avg = measures.take(3).map(getHydroMeasureValue).sum / 3
      // The window slides by one. For example, daily minimums 4, 2, 3, 1 give averages 3 and 2, so
      // the result is 2.
      VCN3_Rec(measures.drop(1), Seq(avg, minFound).min)
    } else {
      minFound
    }
  }

  /**
   * Throws a plain Exception naming the measure's date instead of returning a default.
   */
  def getHydroMeasureValue(m: HydroChronicMeasure): Double = m.value.getOrElse(throw new Exception("Measure without value : " + DateUtil.getDate(m.date)))

}
