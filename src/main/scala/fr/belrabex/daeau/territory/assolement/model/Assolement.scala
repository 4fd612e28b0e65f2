package fr.belrabex.daeau.territory.assolement.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
  * Case class Assolement. Use to make the link between ScalaApi and SQLApi
  *
  * @param tid Type of the culture
  * @param zid Zone id linked to the assolement
  * @param cid Culture id linked to the assolement
  * @param mcid Main culture id linked to the assolement
  * @param surface Area linked to the assolement
  */
case class Assolement(
                       tid: Int,
                       zid: Option[Int] = None,
                       cid: Option[Int] = None,
                       mcid: Option[Int] = None,
                       surface: Option[Double] = None
                     )

/**
  * Companion object for the case class Assolement
  */
object Assolement {
  def parser: RowParser[Assolement] = {
    // tid is not optional, so a NULL tid column fails the row parse.
    get[Int]("tid") ~
      get[Option[Int]]("zid") ~
      get[Option[Int]]("cid") ~
      get[Option[Int]]("mcid") ~
      get[Option[Double]]("surface") map {
      case tid ~ zid ~ cid ~ mcid ~ surface => Assolement(tid, zid, cid, mcid, surface)
    }
  }

  /**
    * Conversion between Assolement case class and Json and vice versa
    */
  implicit val writeAssolements = Jsonx.formatCaseClass[Assolement]

  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * Reads a bare JSON array at the root. It uses the implicit format above, so it must stay
   * declared after it, or object initialization order leaves that format null here.
   */
  val seqRead: Reads[Seq[Assolement]] = JsPath.read[Seq[Assolement]]

  /**
   * Both "id" and "assolements" are required, so a missing key fails the read.
   */
  val readUpdate : Reads[(Int, Seq[Assolement])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "assolements").read[Seq[Assolement]]
    ).tupled
}
