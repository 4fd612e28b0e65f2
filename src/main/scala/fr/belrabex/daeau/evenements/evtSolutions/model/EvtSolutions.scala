/*
 * Maps one database row, by column name, into an EvtSolutions value and converts that value to and
 * from JSON; a separate reader takes only the solution code from a JSON body.
 */
package fr.belrabex.daeau.evenements.evtSolutions.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.{Reads, _}

case class EvtSolutions (codesolution: Int, description: Option[String], actif: Option[String], datemaj: Option[DateTime],
						 loginmaj: Option[String], changementmateriel: Option[String],degradation: Option[String],
						 datefin: Option[DateTime], regledegestion: Option[String], commentaire: Option[String])

object EvtSolutions {
	/**
	 * A null codesolution makes the row fail to parse, while a null in any other column becomes
	 * None.
	 */
	val parser =
			get[Int]("codesolution") ~
			get[Option[String]]("description") ~
			get[Option[String]]("actif") ~
			get[Option[DateTime]]("datemaj") ~
			get[Option[String]]("loginmaj") ~
			get[Option[String]]("changementmateriel") ~
			get[Option[String]]("degradation") ~
			get[Option[DateTime]]("datefin") ~
			get[Option[String]]("regledegestion") ~
			get[Option[String]]("commentaire") map {
			case codesolution ~ description ~ actif ~ datemaj ~ loginmaj ~ changementmateriel ~ degradation ~ datefin ~ regledegestion ~ commentaire =>
				EvtSolutions (codesolution, description, actif, datemaj, loginmaj, changementmateriel, degradation, datefin, regledegestion,
					commentaire)
		}

	/**
	 * JSON keys are the field names, so an end date travels as "datefin".
	 */
	implicit val evtSolutionsFormat= Jsonx.formatCaseClass[EvtSolutions]

	/**
	 * Reads {"codesolution": 4} as 4 and ignores every other key.
	 */
	val evtSolutionsRead: Reads[Int] = (JsPath \ "codesolution").read[Int]
}
