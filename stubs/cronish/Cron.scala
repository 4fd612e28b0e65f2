package cronish

import org.joda.time.DateTime

import scala.util.Try

/*
 * Stand-in for cronish, which no registry serves: only `task { ... } runs Cron(...)`, as SendStatus
 * uses it. The task really runs, on a daemon thread, at each second that the schedule's fields match.
 */

/**
 * A schedule: second, minute, hour, day of month, month, day of week (1 Monday to 7 Sunday) and year.
 * Each field is "*" or a comma list of "a", "a-b", "* /n", "a/n" or "a-b/n" (without the space).
 */
case class Cron(second: String, minute: String, hour: String, dayOfMonth: String, month: String,
                dayOfWeek: String, year: String) {
  private def matches(field: String, value: Int, first: Int): Boolean = field.split(",").exists { part =>
    val (range, step) = part.split("/") match { case Array(r, s) => (r, s.toInt) case Array(r) => (r, 1) }
    val (from, to) = range.split("-") match {
      case Array("*") => (first, Int.MaxValue)
      case Array(a, b) => (a.toInt, b.toInt)
      case Array(a) => (a.toInt, if (part.contains("/")) Int.MaxValue else a.toInt)
    }
    value >= from && value <= to && (value - from) % step == 0
  }

  def matches(time: DateTime): Boolean = matches(second, time.getSecondOfMinute, 0) &&
    matches(minute, time.getMinuteOfHour, 0) && matches(hour, time.getHourOfDay, 0) &&
    matches(dayOfMonth, time.getDayOfMonth, 1) && matches(month, time.getMonthOfYear, 1) &&
    matches(dayOfWeek, time.getDayOfWeek, 1) && matches(year, time.getYear, 0)

  /** The first second after `time` that the schedule matches. */
  def next(time: DateTime): DateTime =
    Iterator.iterate(time.withMillisOfSecond(0).plusSeconds(1))(_.plusSeconds(1)).find(matches).get
}

class CronTask(body: () => Any) {
  /** Runs the task at each time that `cron` matches from now on, one run after the other; a run that fails is printed. */
  def runs(cron: Cron): Unit = {
    val thread = new Thread(() => while (true) {
      Thread.sleep(math.max(0L, cron.next(DateTime.now).getMillis - System.currentTimeMillis))
      Try(body()).failed.foreach(_.printStackTrace())
    }, "cronish-task")
    thread.setDaemon(true)
    thread.start()
  }
}
