/*
 * Optional title and body of a notification, with a JSON Format derived by Jsonx.
 */
package fr.belrabex.utils.notif

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class NotificationContent(body: Option[String], title: Option[String])

object NotificationContent {
  implicit val format: Format[NotificationContent] = Jsonx.formatCaseClass[NotificationContent]
}
