/*
 * Holds the editable fields of an event solution, all optional, and builds them from two sources:
 * a SQL result row through an Anorm row parser, or JSON through a generated Play format. A
 * separate reader extracts only an integer "codesolution" from JSON, which the case class does not
 * carry.
 */
package fr.belrabex.daeau.evenements.evtSolutions.input

import ai.x.play.json.Jsonx
import ai.x.play.json.implicits.optionWithNull
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.{JsPath, Reads}


case class EvtSolutionsInput (
                                description : Option[String],
                                actif : Option[String],
                                datemaj : Option[DateTime],
                                loginmaj: Option[String],
                                changementmateriel : Option[String],
                                degradation: Option[String],
                                datefin: Option[DateTime],
                                regledegestion: Option[String],
                                commentaire: Option[String]
                             )
object EvtSolutionsInput{
  /**
   * Columns are matched by name, so a NULL value yields None; the chain order must match the
   * constructor order in the pattern below.
   */
  val parser : RowParser[EvtSolutionsInput] = {
    get[Option[String]]("description") ~
      get[Option[String]]("actif") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("changementmateriel") ~
      get[Option[String]]("degradation") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[String]]("regledegestion") ~
      get[Option[String]]("commentaire") map {
      case description ~ actif ~ datemaj ~ loginmaj ~ changementmateriel ~ degradation~ datefin~ regledegestion ~ commentaire
      => EvtSolutionsInput(description, actif, datemaj, loginmaj, changementmateriel, degradation, datefin, regledegestion, commentaire)
    }
  }

  /**
   * The imported optionWithNull lets Option fields accept an explicit JSON null as None.
   */
  implicit val centralFormat = Jsonx.formatCaseClass[EvtSolutionsInput]
  /**
   * Fails the read if "codesolution" is absent or not an integer.
   */
  val evtSolutionsInputRead: Reads[Int] = (JsPath \ "codesolution").read[Int]
}
