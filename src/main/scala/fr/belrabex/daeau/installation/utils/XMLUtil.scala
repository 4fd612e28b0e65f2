/*
 * Converts XML text values to Options, with an empty string giving None.
 */
package fr.belrabex.daeau.installation.utils

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

object XMLUtil {
  def getStringOption(elem: String): Option[String] = elem match {
    case "" => None
    case _ => Some(elem)
  }

  def getIntOption(elem: String): Option[Int] = elem match {
    case "" => None
    // Non-empty text that is not an integer throws NumberFormatException rather than giving None.
    case _ => Some(elem.toInt)
  }

  def getDoubleOption(elem: String): Option[Double] = elem match {
    case "" => None
    case _ => Some(elem.toDouble)
  }

  def getDateOption(elem: String): Option[DateTime] = elem match {
    case "" => None
    // Non-empty text that does not match this pattern throws instead of giving None.
    case _ => Some(DateTimeFormat.forPattern("yyyy-MM-dddd").parseDateTime(elem))
  }
}
