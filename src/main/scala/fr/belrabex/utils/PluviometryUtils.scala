/*
 * Builds chart series from rainfall chronic measures. getPluvioMeasures reads the raw measures
 * through the implicit DAO, sorts them by date and passes them to calculatePluvioMeasures. That
 * method reads the group and enveloppe strings and chooses one of these: daily statistics, weekly
 * statistics, fixed or automatic sums, deviations from a normal, custom rolling cumulations, or an
 * envelope spread over several years. Several branches call calculatePluvioMeasures again with a
 * different group. The helpers rely on input sorted by date, because head and last serve as the
 * first and last measures.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.pluviometry.itf.PluvioChronicDao
import fr.belrabex.daeau.pluviometry.model.chronic.PluvioChronicMeasure
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import scala.annotation.tailrec

object PluviometryUtils {

  val dtf = DateTimeFormat.forPattern("dd/MM/YYYY")

  /**
   * Maps data types 1 to 6 to a column name. Any other value throws a plain Exception.
   */
  def getColumnName(dataType : Int) : String = dataType match {
    case 1 => "pluie"
    case 2 => "pluieefficace"
    case 3 => "etp"
    case 4 => "valeur1"
    case 5 => "valeur2"
    case 6 => "valeur3"
    case _ => throw new Exception("DataType unsupported : " + dataType)
  }

  def getPluvioMeasures(id: Int, dataType: Int = 1, startDate: Option[DateTime] = None,
                        endDate: Option[DateTime] = None, validOnly: Option[Boolean] = None,
                        group: Option[String] = None, enveloppe: Option[String] = None)
                       (implicit PluvioChronicDao: PluvioChronicDao)
  : Seq[PluvioChronicMeasure] = {
    // The start bound is moved to midnight. Sorting matters: later branches read head and last as
    // the earliest and latest measures, and the custom cumulation walks the reversed sequence.
    val measures = PluvioChronicDao.getMeasures(id, dataType, startDate.map(_.withTimeAtStartOfDay()),
      endDate.map(DateUtil.setMaxDay), validOnly)
      .sortBy(_.date.getMillis)

    calculatePluvioMeasures(group, measures, enveloppe)
  }

  def calculatePluvioMeasures( group: Option[String] = None,
                               measures: Seq[PluvioChronicMeasure],
                               enveloppe: Option[String] = None,
                               calculationStartDate : Option[DateTime] = None,
                               calculationEndDate : Option[DateTime] = None)
  : Seq[PluvioChronicMeasure] = {
    // By default the calculation window runs from 1 January 1950 to midnight on 1 January of the
    // current year, so normals and envelopes leave out the current year. Both bounds are exclusive
    // in the filters below.
    val startDayCalculation = calculationStartDate.getOrElse(new DateTime().withDate(1950,1,1)).getMillis
    val endDayCalculation = calculationEndDate.getOrElse(new DateTime().withDayOfYear(1).withTimeAtStartOfDay()).getMillis

    val calculated = if(measures.nonEmpty) {
      // Groups by calendar day and keeps the first measure's date. A None value counts as 0 but
      // still counts in the divisor, so AVERAGE of Some(2), None, Some(4) is 6/3 = 2. MAX and MIN
      // compare Options, where None ranks below any Some.
      if (group.exists(List("MAX", "MIN", "AVERAGE", "SUM").contains(_))) {
        val groupDay = measures.groupBy(measure => measure.date.toString("dd/MM/YYYY"))
        groupDay.keys.map(dateStr => {
          val dailyRaws = groupDay(dateStr)
          group match {
            case Some("MAX") => dailyRaws.maxBy(_.value)
            case Some("MIN") => dailyRaws.minBy(_.value)
            case Some("AVERAGE") => val listSum = dailyRaws.map(_.value.getOrElse(0.0)).sum
              dailyRaws.head.copy(value = Some(listSum / dailyRaws.length))
            case _ => dailyRaws.head.copy(value = MathUtil.roundAt2(Some(dailyRaws.map(_.value.getOrElse(0.0)).sum)))
          }
        }).toSeq
      } else if (enveloppe.nonEmpty) {
        // First applies the group alone, with no envelope, then keeps the grouped results strictly
        // inside the calculation window.
        val groupedMeasures = calculatePluvioMeasures(group, measures, None, calculationStartDate, calculationEndDate)
        val beforeYearMeasures = groupedMeasures.filter(m => m.date.getMillis > startDayCalculation && m.date.getMillis < endDayCalculation)

        // Keys by month (1 to 12) for SUM_MONTH, otherwise by week number. Every year therefore
        // collapses into one value per month or week. Any enveloppe other than MAX or MIN gives
        // the rounded mean.
        val mapWeek: Map[Int, PluvioChronicMeasure] = (if(group.contains("SUM_MONTH")) {
          beforeYearMeasures.groupBy(_.date.monthOfYear.get)
        } else {
          beforeYearMeasures.groupBy(m => DateUtil.weekNb(m.date))
        }) .mapValues(weekMeasures => enveloppe match {
          case Some("ENVELOPPE_MAX") => weekMeasures.maxBy(_.value)
          case Some("ENVELOPPE_MIN") => weekMeasures.minBy(_.value)
          case _ =>
            val listSum = weekMeasures.map(_.value.getOrElse(0.0)).sum
            weekMeasures.head.copy(value = MathUtil.roundAt2(Some(listSum / weekMeasures.length)))
        })

        // The envelope is repeated from the Thursday of the week holding 1 January of the first
        // measure's year up to 1 January after the last measure's year.
        val firstDay = measures.head.date.withDayOfYear(1).withDayOfWeek(4)
        val lastDay = measures.last.date.plusYears(1).withDayOfYear(1)
        if(group.contains("SUM_MONTH"))
          calculateEnveloppeMonth(firstDay, lastDay, mapWeek, Seq())
        else
          calculateEnveloppeWeek(firstDay, lastDay, mapWeek, Seq())
      } else if (group.exists(_.startsWith("WEEK"))) {
        // The key joins week number and calendar year. Each result is moved to the Thursday of its
        // week.
        val groupWeek = measures.groupBy(measure => DateUtil.weekNb(measure.date) + ":" + measure.date.year().get)

        groupWeek.values.map(weekMeasures => {
          val measure = group match {
            case Some("WEEK_MAX") => weekMeasures.maxBy(_.value)
            case Some("WEEK_AVERAGE") =>
              val listSum = weekMeasures.map(_.value.getOrElse(0.0)).sum
              weekMeasures.head.copy(value = Some(MathUtil.roundAt2(listSum / weekMeasures.length)))
            case Some("WEEK_MEDIAN") =>
              val sorted = weekMeasures.sortBy(_.value)
              MathUtil.median(sorted)
          }
          measure.copy(date = measure.date.withDayOfWeek(4))
        }).toSeq
      } else {
        if (group.exists(_.startsWith("NORMALE"))) {
          val beforeYearMeasures = measures.filter(m => m.date.getMillis > startDayCalculation && m.date.getMillis < endDayCalculation)
          // Sums the windowed measures per month or per year, then subtracts the mean of those
          // sums. For example, yearly sums of 600, 800 and 700 give a mean of 700 and deviations
          // of -100, 100 and 0.
          val sumed = calculatePluvioMeasures(Some(
            if(group.contains("NORMALE_MONTH"))
              "SUM_MONTH"
            else "SUM_YEAR"
          ), beforeYearMeasures)
          val listSum = sumed.map(_.value.getOrElse(0.0)).sum
          val average = MathUtil.roundAt2(Some(listSum / sumed.length)).get
          sumed.map(measure => measure.copy(value = Some(measure.value.get - average)))
        } else if (group.exists(_.startsWith("SUM_"))) {

          // SUM_AUTO picks a granularity from the span between the first and last measure. Other
          // SUM_ groups are used as given.
          val usedGroupMode = getUsedSum(group.get, measures.head.date, measures.last.date)

          val mapOfMeasures = groupMeasures(measures, usedGroupMode)

          mapOfMeasures.values.map
          { groupedMeasures =>
            // Each bucket's values are summed, with None counted as 0, and rounded. The date is
            // set to the bucket's representative day.
            groupedMeasures.head.copy(value = Some(MathUtil.roundAt2(groupedMeasures.map(_.value.getOrElse(0.0)).sum)), date = centerDateInGroup(groupedMeasures.head.date, usedGroupMode))
          }.toSeq

        } else if (group.exists(_.startsWith("CUMUL_PERSO_"))) {

          // The expected form is CUMUL_PERSO_<group>_<hours>. "CUMUL_PERSO_SUM_24" gives group SUM
          // and 24 hours. Anything other than exactly two trailing parts fails the pattern, so the
          // inner group cannot itself contain an underscore.
          val Seq(groupCumul, nbHours) = group.get.trim.split("_", 1000).drop(2).toSeq

          // Reversed so the walk starts from the latest measure, with the first window ending at
          // that measure's date.
          regroupPerso(measures.reverse, Seq(), measures.last.date, groupCumul, nbHours.toInt)
        } else {
          measures
        }
      }
    } else {
      Seq()
    }

    calculated.sortBy(_.date.getMillis)
  }

  // Walks backwards through the measures, aggregating each window of nbHours hours
  @tailrec
  private final def regroupPerso(rest : Seq[PluvioChronicMeasure], built : Seq[PluvioChronicMeasure], cursor : DateTime, group : String, nbHours : Int) : Seq[PluvioChronicMeasure] = {
    if(rest.isEmpty)
      built
    else {
      // Each window covers the interval (cursor − nbHours, cursor]. With 24 hours and a cursor at
      // 10:00 on day 5, it takes measures after 10:00 on day 4. An empty window adds nothing, but
      // the cursor still steps back.
      val newCursor = cursor.minusHours(nbHours)
      val groupMeasures = rest.takeWhile(m => m.date.getMillis > newCursor.getMillis)
      val newRest = rest.dropWhile(m => m.date.getMillis > newCursor.getMillis)
      val lastDate = rest.head.date
      // Every measure in the window gets the window's latest date, so the recursive daily grouping
      // yields exactly one value per window.
      val calculatedMeasures = calculatePluvioMeasures(Some(group), groupMeasures.map(_.copy(date = lastDate)))
      regroupPerso(newRest, built ++ calculatedMeasures, newCursor, group, nbHours)
    }
  }

  /**
   * Gives the representative date of a sum bucket. For SUM_WEEK, week number 10 gives day of year
   * 73, capped at 365. Decades start on day 1, 11 or 21, and years on 15 January. Unknown groups
   * keep the date unchanged.
   */
  private def centerDateInGroup(d : DateTime, group : String) : DateTime = group match {
    case "SUM_HOUR" => d.withTime(d.hourOfDay().get, 0, 0, 0)
    case "SUM_DAY" => d.withTime(0, 0, 0, 0)
    case "SUM_WEEK" => d.withDayOfYear(Math.min(DateUtil.weekNb(d) * 7 + 3, 365)).withTime(0, 0, 0, 0)
    case "SUM_DECADE" =>
      if(d.dayOfMonth().get() <= 10)
        d.withDayOfMonth(1).withTime(0, 0, 0, 0)
      else if(d.dayOfMonth().get() <= 20)
        d.withDayOfMonth(11).withTime(0, 0, 0, 0)
      else
        d.withDayOfMonth(21).withTime(0, 0, 0, 0)
    case "SUM_MONTH" => d.withDayOfMonth(1).withTime(0, 0, 0, 0)
    case "SUM_YEAR" => d.withDayOfYear(15).withTime(0, 0, 0, 0)
    case _ => d //  TODO : case quinquennale sèche/humide, biennale, mensuelle et annuelle
  }

  /**
   * Keys must match the buckets in centerDateInGroup. An unknown group keys on the full timestamp,
   * so only measures with identical timestamps merge.
   */
  private def groupMeasures(measures : Seq[PluvioChronicMeasure], group : String) : Map[String, Seq[PluvioChronicMeasure]] = group match {
    case "SUM_HOUR" => measures.groupBy(measure => measure.date.toString("dd/MM/YYYY HH"))
    case "SUM_DAY" => measures.groupBy(measure => measure.date.toString("dd/MM/YYYY"))
    case "SUM_WEEK" => measures.groupBy(measure => DateUtil.weekNb(measure.date) + ":" + measure.date.year().get)
    case "SUM_DECADE" => measures.groupBy(measure => getDecadeYear(measure.date))
    case "SUM_MONTH" => measures.groupBy(measure => measure.date.toString("MM/YYYY"))
    case "SUM_YEAR" => measures.groupBy(measure => measure.date.toString("YYYY"))
    case _ => measures.groupBy(measure => measure.date.toString("dd/MM/YYYY HH:mm:ss"))
    //  TODO : case quinquennale sèche/humide, biennale, mensuelle et annuelle
  }

  private def getWeek(d : DateTime) = {
    val tmp = d.weekOfWeekyear().get()
    if(tmp > 52)
      52
    else
      tmp
  }

  /**
   * Builds a key from the month and the day-of-month decade, with the year's digits appended as
   * text. Day 31 is lowered by one so that it stays in the third decade.
   */
  private def getDecadeYear(d : DateTime) = (d.monthOfYear().get() * 3 + MathUtil.truncateAt((d.dayOfMonth().get() - MathUtil.truncateAt(d.dayOfMonth().get() / 31d, 0) - 1) / 10, 0) + 1 + 47) + "" + d.year().get()

  /**
   * Guards are checked in order and the first match wins. A span of 10 days fails the two-day
   * guard and passes the three-month guard, giving SUM_DAY.
   */
  private def getUsedSum(group : String, startDate : DateTime, endDate : DateTime) = group match {
    case "SUM_AUTO" if startDate.getMillis > endDate.minusDays(2).getMillis => "SUM_HOUR"
    case "SUM_AUTO" if startDate.getMillis > endDate.minusMonths(3).getMillis => "SUM_DAY"
    case "SUM_AUTO" if startDate.getMillis > endDate.minusMonths(18).getMillis => "SUM_WEEK"
    case "SUM_AUTO" if startDate.getMillis > endDate.minusYears(5).getMillis => "SUM_MONTH"
    case "SUM_AUTO" => "SUM_YEAR"
    case _ => group
  }

  /**
   * Steps seven days at a time until endDay, exclusive, and looks up each step's week number.
   * Weeks with no envelope value are skipped. Each value is dated on its own weekday within the
   * current week.
   */
  @tailrec
  private final def calculateEnveloppeWeek(startDay : DateTime, endDay : DateTime, mapWeek : Map[Int, PluvioChronicMeasure], processed : Seq[PluvioChronicMeasure]): Seq[PluvioChronicMeasure] = {
    if(startDay.getMillis >= endDay.getMillis)
      processed
    else
      mapWeek.get(DateUtil.weekNb(startDay)) match {
        case None => calculateEnveloppeWeek(startDay.plusDays(7), endDay, mapWeek, processed)
        case Some(measure) => calculateEnveloppeWeek(startDay.plusDays(7), endDay, mapWeek,
          processed :+ measure.copy(date = startDay.withDayOfWeek(measure.date.dayOfWeek().get)))
      }
  }

  /**
   * Same walk, stepping one month at a time and keyed by month number. The day of month comes from
   * the Thursday start date, and the result is moved to the stored measure's weekday within that
   * week.
   */
  @tailrec
  private final def calculateEnveloppeMonth(startDay : DateTime, endDay : DateTime, mapWeek : Map[Int, PluvioChronicMeasure], processed : Seq[PluvioChronicMeasure]): Seq[PluvioChronicMeasure] = {
    if(startDay.getMillis >= endDay.getMillis)
      processed
    else
      mapWeek.get(startDay.monthOfYear.get) match {
        case None => calculateEnveloppeMonth(startDay.plusMonths(1), endDay, mapWeek, processed)
        case Some(measure) => calculateEnveloppeMonth(startDay.plusMonths(1), endDay, mapWeek,
          processed :+ measure.copy(date = startDay.withDayOfWeek(measure.date.dayOfWeek().get)))
      }
  }
}
