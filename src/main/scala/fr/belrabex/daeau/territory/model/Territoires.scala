/*
 * Describes a territory with optional metadata, nested lists of related data and users, and the
 * Play JSON conversions for it. The companion's full case-class format is used by each reader that
 * extracts the territory, an id or a user name from the keys "territoire", "id" and "user".
 */
package fr.belrabex.daeau.territory.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * Only id is required; every other field defaults to None or an empty Seq.
 */
case class Territoires(
                            id: Int,
                            name: Option[String] = None,
                            statut: Option[Int] = None,
                            referencial: Option[Boolean] = None,
                            datecreation: Option[DateTime] = None,
                            usermaj: Option[String] = None,
                            datemaj: Option[DateTime] = None,
                            cultures: Seq[TerritoiresData] = Seq(),
                            indicateurs: Seq[TerritoiresData] = Seq(),
                            modesConduites: Seq[TerritoiresData] = Seq(),
                            utilisateurs: Seq[TerritoiresUsers] = Seq(),
                            zones: Seq[TerritoiresData] = Seq()
                          )

object Territoires {
  import TerritoiresData._
  import TerritoiresUsers._

  // Macro-generated format; null fields are left out when writing
  implicit val writeTerritoire: Format[Territoires] = Jsonx.formatCaseClass[Territoires]

  /**
   * Turns {"user": ..., "territoire": {...}} into a (String, Territoires) pair; a missing key
   * fails the read.
   */
  implicit val readUserAndTerritoire = ((JsPath \ "user").read[String] and
    (JsPath \ "territoire").read[Territoires])
    .tupled

  implicit val readTerritoire = (JsPath \ "territoire").read[Territoires]

  /**
   * Not implicit, so callers must pass it explicitly; the same holds for idAndUserRead.
   */
  val idRead = (JsPath \ "id").read[Int]
  val idAndUserRead = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled
}
