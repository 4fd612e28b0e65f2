/*
 * Helpers that build SQL fragments and quoted, JSON-like literals as plain text, plus display
 * formatting for phone and SIRET numbers. The stringify variants drop line breaks and backslashes,
 * turn tabs into spaces, and escape or delete double quotes. None becomes null or an empty string,
 * depending on the variant.
 */
package fr.belrabex.utils

import java.text.Normalizer
import java.text.Normalizer.Form

import org.joda.time.DateTime

object StringUtil {

  def getPath(path: String) : String = if (path.endsWith("/")) path else path + "/"

  /**
   * Returns SQL expression text, not a normalized value: the argument is lowercased, accented
   * letters are mapped, '-', '_' and '°' become spaces, then all spaces are removed.
   */
  def normalize(stringToNormalize: String): String =
    "replace(translate(LOWER(" + stringToNormalize + "), 'éèëêîïàâäûùüôö-_°', 'eeeeiiaaauuuoo   '), ' ', '')"

  def normalizeString(str: String): String =
    // NFD splits an accented letter into its base plus a combining mark, and \p{M} strips the
    // marks, so "é" becomes "E".
    Normalizer.normalize(str, Form.NFD).replaceAll("\\p{M}", "").toUpperCase

  def stringifyOpt(any : Option[Any]) : Any = {
    any match {
      case None => "null"
      // Backslashes are removed before quotes are escaped, so the added backslashes survive.
      case Some(x : String) => "\"" + x.replace("\r\n", "").replace("\r", "").replace("\n", "").replace("\t", " ").replace("\\", "").replace("\"","\\\"") + "\""
      case Some(x : DateTime) => x.getMillis
      case Some(x) => x
    }
  }

  /**
   * Only trailing Nones are dropped: Seq(None, Some(1), None) gives "[null,1]".
   */
  def stringify(list : Seq[Option[Any]]) : String = {
    "[" + list.reverse.dropWhile(_.isEmpty).reverse.map(stringifyOpt).mkString(",") + "]"
  }

  def stringify(str : String) : String = {
    "\"" + str.replace("\\", "").replace("\"", "\\\"").replace("\r\n", "").replace("\n", "").replace("\t", " ").replace("\r", "") + "\""
  }

  def stringify(str : Option[String]) : String = {
    str.map(str => "\"" + str.replace("\r\n", "").replace("\r", "").replace("\n", "").replace("\t", " ").replace("\\", "").replace("\"","\\\"") + "\"").getOrElse("null")
  }

  def stringifyEmpty(str : String) : String =
    "\"" + str.replace("\r\n", "").replace("\r", "").replace("\n", "").replace("\t", " ").replace("\\", "").replace("\"","\\\"") + "\""

  /**
   * None gives an empty string here rather than null.
   */
  def stringifyEmpty(str : Option[String]) : String =
    str.map(str =>
      stringifyEmpty(str)
    ).getOrElse("")

  /**
   * Inner double quotes are deleted instead of escaped.
   */
  def stringifyEmptyWithoutQuotes(str : String) : String =
    "\"" + str.replace("\r\n", "").replace("\r", "").replace("\n", "").replace("\t", " ").replace("\\", "").replace("\"","") + "\""

  def stringifyEmptyWithoutQuotes(str : Option[String]) : String =
    str.map(str =>
      stringifyEmptyWithoutQuotes(str)
    ).getOrElse("")

  def stringifyDate(date : Option[DateTime]) : String = date.map(_.getMillis.toString).getOrElse("null")

  def stringifyBool(b: Option[Boolean]) : String = b.map(_.toString).getOrElse("null")

  def toStringOpt(text : String) = text match {
    case "" => None
    case str => Some(str)
  }

  def formatPhoneNumber(phoneNumber : String) =
    if(phoneNumber.length == 10)
      // "0123456789" becomes "01 23 45 67 89".
      phoneNumber.grouped(2).mkString(" ")
    else phoneNumber

  def formatSiret(siret : String) =
    if(siret.length == 14)
      // Groups are 3-3-3-5, so "12345678901234" becomes "123 456 789 01234".
      siret.substring(0,3) + " "  + siret.substring(3,6) + " " + siret.substring(6,9) + " " + siret.substring(9, siret.length)
    else siret

  def inListStr(list : Seq[String]) : String = {
    // Doubling single quotes makes valid SQL literals: l'eau becomes 'l''eau'. An empty list
    // yields "".
    list.map(s => "'" + s.replace("'", "''") + "'").mkString(",")
  }

  def inList(list : Seq[Int]) : String = {
    list.mkString(",")
  }
}
