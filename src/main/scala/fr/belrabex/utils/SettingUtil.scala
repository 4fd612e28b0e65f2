/*
 * Reads typed values from a list of SieauParameters by name: each getter takes the first entry
 * whose parameter matches, and a missing entry, empty value or failed parse gives None instead of
 * an exception.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.administration.model.SieauParameters
import org.joda.time.DateTime

import scala.util.Try

object SettingUtil {

  def getSIEauSetting(settings: Seq[SieauParameters], name: String): Option[String] = {
    settings.find(_.parameter == name).flatMap(s => s.value)
  }

  def getSIEauSettingInt(settings: Seq[SieauParameters], name: String): Option[Int] = {
    // Try also catches the exception from value.get on an empty value, and "12 " fails toInt, so
    // both give None.
    settings.find(_.parameter == name).flatMap(s => Try(s.value.get.toInt).toOption)
  }

  def getSIEauSettingDouble(settings: Seq[SieauParameters], name: String): Option[Double] = {
    settings.find(_.parameter == name).flatMap(s => Try(s.value.get.toDouble).toOption)
  }

  def getSIEauSettingDate(settings: Seq[SieauParameters], name: String): Option[DateTime] = {
    settings.find(_.parameter == name).flatMap(s => Try(new DateTime(s.value.get.toLong)).toOption)
  }

  def getSIEauSettingSeq(settings: Seq[SieauParameters], name: String): Option[Seq[String]] = {
    // Spaces are kept: "a, b" gives Seq("a", " b").
    settings.find(_.parameter == name).flatMap(s => Try(s.value.get.split(",").toSeq).toOption)
  }

  def getSIEauSettingSeqInt(settings: Seq[SieauParameters], name: String): Option[Seq[Int]] = {
    // One bad element, as in "1,x", makes the whole result None.
    settings.find(_.parameter == name).flatMap(s => Try(s.value.get.split(",").toSeq.map(_.toInt)).toOption)
  }

  def getSIEauSettingBool(settings: Seq[SieauParameters], name: String): Option[Boolean] = {
    // Only "true" or "false", in any case, parse; "yes" gives None.
    settings.find(_.parameter == name).flatMap(s => Try(s.value.get.toBoolean).toOption)
  }

}
