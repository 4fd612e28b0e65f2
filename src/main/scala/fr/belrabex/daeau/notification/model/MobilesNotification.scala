/*
 * Holds one mobile's notification record, read from a database row by an Anorm parser and
 * converted to and from JSON by a derived Play format.
 */
package fr.belrabex.daeau.notification.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

case class MobilesNotification(mobileId: String, plateforme: Option[String],
															 login: Option[String], date: Option[DateTime])

object MobilesNotification {
	/**
	 * Parsing fails if idmobile is missing or null; a null plateforme, login or date gives None.
	 */
	val parser = {
		get[String]("idmobile") ~
		get[Option[String]]("plateforme") ~
		get[Option[String]]("login") ~
		get[Option[DateTime]]("date") map {
			case mobileId ~ plateforme ~ login ~ date => MobilesNotification(mobileId, plateforme,
				login, date)
		}
	}

	/**
	 * Field names become the JSON keys.
	 */
	implicit val format: Format[MobilesNotification] = Jsonx.formatCaseClass[MobilesNotification]
}
