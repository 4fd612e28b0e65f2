/*
 * Models a stored matrix with its indicators and their values, and supplies Play JSON readers for
 * request bodies that wrap a matrix under "matrice" beside a "user" name and sometimes an "id".
 */
package fr.belrabex.daeau.territory.matrix.model

import org.joda.time.DateTime
import play.api.libs.json.{Format, Reads, __}

case class Matrices(  tid         : Int,
                      mid         : Int,
                      name        : Option[String]= None,
                      descriptif  : Option[String]= None,
                      favoris     : Option[Boolean]= None,
                      datecreation: Option[DateTime]= None,
                      usermaj     : Option[String]= None,
                      datemaj     : Option[DateTime]= None,
                      indicateurs : Seq[MatricesIndicateurs] = Seq(),
                      indicateursValues : Seq[MatricesIndicateursValues] = Seq())

object Matrices {
  import play.api.libs.functional.syntax._
  import play.api.libs.json.Reads._

  import ai.x.play.json.Jsonx

  // Fields holding JsNull are left out when writing
  implicit val writeMatrice: Format[Matrices] = Jsonx.formatCaseClass[Matrices]

  /**
   * Reads {"user":"u","matrice":{...}} as ("u", matrix) through the format above, which must stay
   * declared first or it is still null when this line runs.
   */
  implicit val readUserAndMatrice: Reads[(String, Matrices)] = (
    (__ \ "user").read[String] and
      (__ \ "matrice").read[Matrices]
    ).tupled

  implicit val readIdAndUserAndMatrice: Reads[(Int, String, Matrices)] = (
    (__ \ "id").read[Int] and
      (__ \ "user").read[String] and
      (__ \ "matrice").read[Matrices]
    ).tupled

  /**
   * Not implicit, so callers must pass it explicitly; other keys in the body are ignored.
   */
  val idRead: Reads[Int] = (__ \ "id").read[Int]
  val idAndUserRead: Reads[(Int, String)] = (
    (__ \ "id").read[Int] and
      (__ \ "user").read[String]
    ).tupled
}
