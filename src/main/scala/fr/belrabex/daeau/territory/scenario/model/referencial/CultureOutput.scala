/*
 * Turns culture rows from SQL into CultureOutput values and defines their JSON format, plus small
 * Reads for request bodies that carry ids. The row parser chains column getters with ~ and
 * rebuilds the case class by position.
 */
package fr.belrabex.daeau.territory.scenario.model.referencial

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
  *
  * <p>
  * a class to convert SQL data from the daeau database and the JSON exchanges
  * to the RestAPI
  * </p>
  *
  **/
case class CultureOutput(id: Int,
                         name: Option[String] = None,
                         teteRotation: Option[Boolean] = None,
                         legumineuse: Option[Boolean] = None,
                         periodeSemence: Option[Int] = None,
                         referentiel: Option[Boolean] = None,
                         usermaj: Option[String] = None,
                         datemaj: Option[DateTime] = None)

object CultureOutput {

  /**
   * Only cid is required; SQL nulls in other columns become None, and cid, libelle and loginmaj
   * land in id, name and usermaj.
   */
  def parser = get[Int]("cid") ~
    get[Option[String]]("libelle") ~
    get[Option[Boolean]]("teterotation") ~
    get[Option[Boolean]]("legumineuse") ~
    get[Option[Int]]("periodesemence") ~
    get[Option[Boolean]]("referentiel") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datemaj")map {
    // Pattern order must match the getter chain, since the constructor takes arguments
    // positionally.
    case cid ~ libelle ~ teterotation ~ legumineuse ~ periodesemence ~ referentiel ~ loginmaj ~ datemaj =>
      CultureOutput(cid, libelle, teterotation, legumineuse, periodesemence, referentiel, loginmaj, datemaj)
  }

  /**
   * Also reads JSON, using case-class field names such as "name", not column names.
   */
  implicit val writeCulture: Format[CultureOutput] = Jsonx.formatCaseClass[CultureOutput]

  val idRead : Reads[Int] = (__ \ "id").read[Int]
  val idAndUserRead : Reads[(Int, String)] = ((__ \ "id").read[Int] and
                                              (__ \ "user").read[String]).tupled
  /**
   * Expects a bare array, e.g. [1,2].
   */
  val seqIdRead : Reads[Seq[Int]] = __.read[Seq[Int]]
  /**
   * A missing or null "ids" yields None.
   */
  implicit val idsRead : Reads[Option[Seq[Int]]] = (__ \ "ids").readNullable[Seq[Int]]
  /**
   * {"id":4,"replaceId":7} reads as (4,7).
   */
  val replaceIdsRead : Reads[(Int, Int)] = ((__ \ "id").read[Int] and
                                            (__ \ "replaceId").read[Int]).tupled
}
