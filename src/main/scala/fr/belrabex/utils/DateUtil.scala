/*
 * Joda-Time helpers that parse and print dates with fixed patterns, build PostgreSQL date
 * fragments as strings, merge a date with a time of day, and order DateTime values. The UTC
 * parsers at the top feed the Option-taking format methods, and the implicit ordering lets
 * DateTime collections be sorted once imported.
 */
package fr.belrabex.utils

import org.joda.time.{DateTime, DateTimeComparator}
import org.joda.time.format.{DateTimeFormat, DateTimeFormatter}

import scala.util.{Failure, Success, Try}

object DateUtil {

  val referencialDateParser = DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC
  val referencialFullDateParser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC
  val campaignDateParser = DateTimeFormat.forPattern("dd/MM/YYYY").withZoneUTC()

  /**
   * Week 1 is days 1 to 7: day 8 gives ceil(8/7.0)=2, and day 365 gives 53.
   */
  def weekNb(d: DateTime): Int = Math.ceil(d.dayOfYear().get() / 7.0).toInt

  def getDate(dateTime: DateTime) : String = {
    dateTime.toString("dd/MM/YYYY")
  }

  /**
   * None yields an empty string rather than throwing.
   */
  def getDate(dateTime: Option[DateTime]) : String = {
    if (dateTime.isDefined) {
      dateTime.get.toString("dd/MM/YYYY")
    } else ""
  }

  def getDateWithHour(dateTime: DateTime) : String = {
    dateTime.toString("dd/MM/YYYY HH:mm:ss")
  }

  def getDateWithHour(dateTime: Option[DateTime]) : String = {
    if (dateTime.isDefined) {
      dateTime.get.toString("dd/MM/YYYY HH:mm:ss")
    } else ""
  }

  /**
   * Builds a SQL condition that matches the calendar day of dateKey against date and the clock
   * time of hourKey against hour, with each field joined by and.
   */
  def getDateRequest(date : DateTime, hour : DateTime, dateKey : String = "datecreation", hourKey : String = "heure") : String = {
    " extract(YEAR from "+dateKey+") = " + date.year().get().toString + " and " +
    " extract(MONTH from "+dateKey+") = " + date.monthOfYear().get().toString + " and " +
    " extract(DAY from "+dateKey+") = " + date.dayOfMonth().get().toString + " and " +
    " extract(HOUR from "+hourKey+") = " + hour.hourOfDay().get().toString + " and " +
    " extract(MINUTE from "+hourKey+") = " + hour.minuteOfHour().get().toString + " and " +
    " extract(SECOND from "+hourKey+") = " + hour.secondOfMinute().get().toString
  }

  /**
   * Wraps the printed timestamp in single quotes so it can be used as a SQL literal.
   */
  def getPostgreDate(date : DateTime) : String = {
    "'" + date.toString("YYYY-MM-dd HH:mm:ss") + "'"
  }

  /**
   * Keeps date's day and zone and replaces its time with hour's hour, minute, second and millis; a
   * missing hour returns date unchanged, and a missing date returns None.
   */
  def getFullDate(dateOpt : Option[DateTime], hourOpt : Option[DateTime]) : Option[DateTime] = {
    dateOpt match {
      case Some(date) => hourOpt match {
        case Some(hour) => {
          Try(new DateTime(date).withHourOfDay(hour.hourOfDay().get())
            .withMinuteOfHour(hour.minuteOfHour().get())
            .withSecondOfMinute(hour.secondOfMinute().get)
            .withMillisOfSecond(hour.millisOfSecond().get())
          ) match {
            case Success(newDate) => Some(newDate)
            case Failure(exception) =>
              // the hour falls in a daylight saving gap: keep the date alone
              if (exception.getMessage.contains("Illegal instant due to time zone offset transition"))
                Some(new DateTime(date))
              else {
                // Any other failure propagates to the caller.
                throw exception
              }
          }
        }
        case None => Some(date)
      }
      case None => None
    }
  }

  def formatter(format : String) : DateTimeFormatter = {
    DateTimeFormat.forPattern(format)
  }

  def fromString(format : String, date : String) : Option[DateTime] =  {
    // The pattern is built inside the Try, so an invalid pattern or unparseable input both give
    // None.
    Try(formatter(format).parseDateTime(date)).toOption
  }

  def format(format : String, date : DateTime) : String =  {
    formatter(format).print(date)
  }

  def formatDate(entry : Option[String]) : Option[DateTime] = {
    entry match {
      case Some(value) => Try(referencialDateParser.parseDateTime(value)).toOption
      case _ => None
    }
  }

  /**
   * Unlike formatDate, a malformed string here throws from parseDateTime instead of giving None;
   * formatCampaignDate behaves the same way.
   */
  def formatFullDate(entry : Option[String]) : Option[DateTime] = {
    entry match {
      case Some(value) => Some(referencialFullDateParser.parseDateTime(value))
      case _ => None
    }
  }

  def formatCampaignDate(entry : Option[String]) : Option[DateTime] = {
    entry match {
      case Some(value) => Some(campaignDateParser.parseDateTime(value))
      case _ => None
    }
  }

  /**
   * Compares the full instant in milliseconds, so values in different zones order by absolute
   * time.
   */
  implicit val ordering: Ordering[DateTime] = new Ordering[DateTime] {

    private val dtComparer = DateTimeComparator.getInstance

    def compare(x: DateTime, y: DateTime): Int = {
      dtComparer.compare(x, y)
    }

  }

  /**
   * Sets the time to 00:00:00 but leaves milliseconds as they were; setMaxDay likewise keeps them.
   */
  def setMinDay(date : DateTime) : DateTime =
    date.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0)

  def setMaxDay(date : DateTime) : DateTime =
    date.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59)

  /**
   * Rewrites day, hour and year letters into Joda pattern letters: JJ/MM/AAAA becomes dd/MM/YYYY,
   * with each AA pair turning into YY.
   */
  def correctDateFormat(dateFormat : String) : String =
    dateFormat.replace("DD","dd").replace("JJ","dd").replace("jj","dd").replace("hh","HH").replace("aa","YY").replace("AA","YY")

}
