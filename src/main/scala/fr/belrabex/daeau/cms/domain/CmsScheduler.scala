/*
 * Models a scheduler record and converts it between database rows and JSON. Anorm builds it from a
 * row, and Play JSON reads and writes it.
 */
package fr.belrabex.daeau.cms.domain

import anorm.SqlParser._
import anorm.{RowParser, ~}
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class CmsScheduler( id: Int,
                         version: Int,
                         status: Option[Int],
                         login: Option[String],
                         updateDate: Option[DateTime])

object CmsScheduler {
	implicit val cmsSchedulerWrites: Writes[CmsScheduler] = Jsonx.formatCaseClass[CmsScheduler]

	/**
	 * Maps the columns "noversion", "statut", "loginmaj" and "datemaj" onto version, status, login
	 * and updateDate; a null in a nullable column yields None.
	 */
	val parser: RowParser[CmsScheduler] =
		get[Int]("id") ~
		get[Int]("noversion") ~
		get[Option[Int]]("statut") ~
		get[Option[String]]("loginmaj") ~
		get[Option[DateTime]]("datemaj") map {
			case id ~ version ~ status ~ login ~ updateDate => CmsScheduler(id, version, status, login, updateDate)
		}

	/**
	 * Extracts only the top-level "id" number and ignores every other key.
	 */
	val idRead: Reads[Int] =
		(JsPath \ "id").read[Int]

	/**
	 * A missing "id" or "version" fails the read, while an absent or null optional key becomes
	 * None.
	 */
	val cmsSchedulerRead: Reads[CmsScheduler] = (
		(JsPath \ "id").read[Int] and
			(JsPath \ "version").read[Int] and
			(JsPath \ "status").readNullable[Int] and
			(JsPath \ "login").readNullable[String] and
			(JsPath \ "updateDate").readNullable[DateTime]
		) (CmsScheduler.apply _)
	
}
