/*
 * Maps labels, numeric codes or references to integer codes within one field of a SandreCode list,
 * and maps codes back to names. When nothing matches, a new entry with current timestamps and a
 * fixed project is handed to the implicit DAO, whose returned Int becomes the result.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.referentials.sandreCode.dao.SandreCodeDao
import fr.belrabex.daeau.referentials.sandreCode.model.SandreCode
import org.joda.time.DateTime

import scala.util.{Failure, Success, Try}

object ReferentialUtil {
  def getSandreCode (codes: Seq[SandreCode], field: String, labelToSearch: String)(implicit SandreCodeDao: SandreCodeDao): Int =
    // A missing match makes .get throw inside Try, which routes to Failure; matching ignores case,
    // so "Lake" finds "lake".
    Try(codes.find(c => c.field == field && c.name.toLowerCase == labelToSearch.toLowerCase).get.code) match {
      case Success(value) => value
      case Failure(e) =>
        // Code 0 is only a placeholder; the DAO's return value is the code used.
        SandreCodeDao.createSandreCodeFromLabel(
          SandreCode(field, 0, labelToSearch, Some(labelToSearch),
            Some(new DateTime()), Some(new DateTime()), project = Some("MYLIAQ"))
        )
    }

  // A numeric code is looked up by code, anything else by reference; missing entries are created
  def getSandreCodeFromCodeOrReference(codes: Seq[SandreCode], field: String, code: String, label: Option[String])
                                      (implicit SandreCodeDao: SandreCodeDao): Int = {
    // "12" takes the code path with 12, while "ABC" or " 12" fails to parse and takes the
    // reference path.
    Try(code.toInt) match {
      case Success(value) =>
        codes.find(c => c.field == field && c.code == value) match {
          // Returns the parsed value, which equals the matched entry's code.
          case Some(sandreCode) => value
          case None => SandreCodeDao.createSandreCode(SandreCode(field, value, label.getOrElse(s"<$value>"), None,
            Some(new DateTime()), Some(new DateTime()), project = Some("MYLIAQ")))
        }
      case Failure(e) =>
        codes.find(c => c.field == field && c.reference.contains(code)) match {
          case Some(sandreCode) => sandreCode.code
          case None =>
            SandreCodeDao.createSandreCodeFromReference(SandreCode(field, 0, label.getOrElse(s"<$code>"), None,
              Some(new DateTime()), Some(new DateTime()), project = Some("MYLIAQ"), reference = Some(code)))
        }
    }
  }

  def getSandreLabel(field: String, code: Long)(implicit sandreCodes: Seq[SandreCode]): String =
    sandreCodes.find(s => s.field == field && s.code == code) match {
      case Some(sandreCode) => sandreCode.name
      // An unknown field or code yields an empty label rather than failing.
      case None => ""
    }
}
