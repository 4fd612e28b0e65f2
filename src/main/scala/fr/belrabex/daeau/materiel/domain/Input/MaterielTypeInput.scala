/*
 * Carries the input for a materiel type, with an optional code and optional start and end dates,
 * and its JSON format. Three readers unwrap request bodies that pair materiel types with an id, a
 * user, or a field and user.
 */
package fr.belrabex.daeau.materiel.domain.Input

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._

import ai.x.play.json.Jsonx

case class MaterielTypeInput(
                     code: Option[Int],
                     label: String,
                     endDate: Option[DateTime] = None,
                     startDate: Option[DateTime] = None
                   )

                   object MaterielTypeInput {
                     /**
                      * Derived from the case class fields; the readers below need it to be
                      * implicit.
                      */
                     implicit val materielTypeInputFormat = Jsonx.formatCaseClass[MaterielTypeInput]
                     /**
                      * Expects an "id" and a "type" object; fails if either is missing.
                      */
                     val materielTypeInputRead: Reads[(Int, MaterielTypeInput)] =
                       ((__ \ "id").read[Int] and
                         (__ \ "type").read[MaterielTypeInput]).tupled

                     /**
                      * A list of materiel types plus the acting user.
                      */
                     val typesRead: Reads[(Seq[MaterielTypeInput], String)] =
                       ((__ \ "materielTypes").read[Seq[MaterielTypeInput]] and
                         (__ \ "user").read[String]).tupled

                     /**
                      * One materiel type with the "field" and "user" strings.
                      */
                     val typeRead: Reads[(MaterielTypeInput, String, String)] =
                       ((__ \ "materielType").read[MaterielTypeInput] and
                         (__ \ "field").read[String] and
                         (__ \ "user").read[String]).tupled
}
