/*
 * Maps fraction referential records between database rows and JSON. An anorm parser reads rows
 * whose columns have French names into the case class. A Jsonx-derived format serialises the case
 * class, and two Reads pull a code, or a code with its replacement code, from JSON input.
 */
package fr.belrabex.daeau.referentials.fraction.model

import anorm.SqlParser._
import anorm.~
import play.api.libs.functional.syntax._
import org.joda.time.DateTime
import play.api.libs.json._
import ai.x.play.json.Jsonx

case class Fraction(code: String, name: Option[String], state: Option[String],
                    creationDate: Option[DateTime] = None, updateDate: Option[DateTime] = None,
                    author: Option[String] = None, comment: Option[String] = None,
                    internationalName: Option[String] = None, nature: Option[String] = None,
                    supportCode: Option[String] = None, actif: Option[String] = None,
                    jobExecutionId: Option[Long] = None)

object Fraction {
	val codeRead: Reads[String] =
		(JsPath \ "code").read[String]
	/**
	 * Both keys are required, so a body without "replaceCode" gives a JsError instead of a partial
	 * tuple.
	 */
	val replaceCodeRead: Reads[(String, String)] = (
		(JsPath \ "code").read[String] and
			(JsPath \ "replaceCode").read[String]
		).tupled
	def parser = {
		// The parsers combine by position: the pattern below must keep this column order, and
		// nullable columns become None.
		get[String]("code") ~
		get[Option[String]]("nom") ~
		get[Option[String]]("statut") ~
		get[Option[DateTime]]("datecreation") ~
		get[Option[DateTime]]("datemodification") ~
		get[Option[String]]("auteur") ~
		get[Option[String]]("commentaires") ~
		get[Option[String]]("nominternational") ~
		get[Option[String]]("nature") ~
		get[Option[String]]("codesupport") ~
		get[Option[String]]("actif") ~
		get[Option[Long]]("jobExecutionId") map {
			case code ~ name ~ state ~ creationDate ~ updateDate ~ author ~comment ~ internationalName ~
				nature ~ supportCode ~ actif ~ jobExecutionId =>
				Fraction(code, name, state, creationDate, updateDate, author, comment, internationalName,
					nature,supportCode, actif, jobExecutionId)
		}
	}

	/**
	 * JSON keys follow the case-class field names, not the database column names.
	 */
	implicit val format = Jsonx.formatCaseClass[Fraction]
}
