/*
 * Maps a parameter group, with its nested parameters and optional parent group, to and from JSON.
 * A derived format handles one group, and a custom reader builds on it to accept either a single
 * group object or an array of groups, always returning a sequence.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import play.api.libs.json._

import scala.util.Try

/**
 * Only the code is required; a group can hold its parameters and its own parent group, so the JSON
 * shape is recursive.
 */
case class GroupeParametreSandre(CdGroupeParametres: String, //1
                                 NomGroupeParametres: Option[String] = None, //0-1
                                 StGroupeParametres: Option[String] = None, //0-1
                                 DateCreGroupeParametres: Option[String] = None, //0-1
                                 AuteurGroupeParametres: Option[String] = None, //0-1
                                 DateMajGroupeParametres: Option[String] = None, //0-1
                                 LbCourtGroupeParametres: Option[String] = None, //0-1
                                 LbLongGroupeParametres: Option[String] = None, //0-1
                                 DfGroupeParametres: Option[String] = None, //0-1
                                 ComGroupeParametres: Option[String] = None, //0-1
                                 Parametre: Option[Seq[ParametreSandre]] = None, //0-n
                                 GroupeParametresPere: Option[GroupeParametreSandre] = None) //0-1

object GroupeParametreSandre {
  // Accepts either a JSON array of groups or a single group object
  implicit val read: Reads[Seq[GroupeParametreSandre]] = new Reads[Seq[GroupeParametreSandre]] {
    def reads(json: JsValue): JsResult[Seq[GroupeParametreSandre]] = {
      Try {
        // `as` throws on anything but an array, and `Try` turns that into `None`, which sends the
        // value to the single-object branch.
        json.as[JsArray]
      }.toOption.map((array: JsArray) => {
        val jsonValues = array.value.map { e =>
          e.validate[GroupeParametreSandre](writes).asOpt
        }
        // All-or-nothing: for example, an array of two where the second lacks CdGroupeParametres
        // gives an empty JsError, not a one-element list.
        if(jsonValues.forall(_.isDefined))
          JsSuccess(jsonValues.flatten)
        else
          JsError()
      }).getOrElse(json.validate[GroupeParametreSandre](writes).map(e => Seq(e)))
    }
  }

  /**
   * `read` uses this format only when `reads` runs, so declaring it after `read` still leaves it
   * set by then.
   */
  implicit val writes: Format[GroupeParametreSandre] = Jsonx.formatCaseClass[GroupeParametreSandre]
}
