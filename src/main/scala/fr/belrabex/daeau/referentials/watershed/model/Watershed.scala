/*
 * Describes a watershed record and turns SQL result rows into it through an Anorm row parser, then
 * exposes a Play JSON writer for the whole record and readers that take a bare id or an id with
 * its replaceId.
 */
package fr.belrabex.daeau.referentials.watershed.model

import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class Watershed (
  id: Double,
  code: Option[String],
  name: Option[String] = None,
  area: Option[Double] = None,
  comment: Option[String] = None,
  parent: Option[String] = None,
  startMonthLowWater: Option[Int] = None,
  endMonthLowWater: Option[Int] = None
)

object Watershed{
  def parser = {
    // Only codebv is read without Option, so a row where it is null fails to parse.
    get[Double]("codebv") ~
      get[Option[String]]("code") ~
      get[Option[String]]("nom") ~
      get[Option[Double]]("superficie") ~
      get[Option[String]]("commentaire") ~
      get[Option[String]]("parent") ~
      get[Option[Int]]("moisdebutetiage") ~
      get[Option[Int]]("moisfinetiage") map {
      // Fields bind by position in the ~ chain, so adding or reordering a column means changing
      // both lists together.
      case id  ~ code ~ name ~ area ~ comment ~ parent ~ startMonthLowWater ~ endMonthLowWater =>
        Watershed(id, code, name, area, comment, parent, startMonthLowWater, endMonthLowWater)
    }
  }

  implicit val writeWatershed: Writes[Watershed] = Jsonx.formatCaseClass[Watershed]
  val idRead: Reads[Double] = (JsPath \ "id").read[Double]
  /**
   * Both keys are required, and a body missing either one yields a JsError.
   */
  val replaceIdsRead: Reads[(Double, Double)] =
    ((JsPath \ "id").read[Double] and (JsPath \ "replaceId").read[Double]).tupled
}
