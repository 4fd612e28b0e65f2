package fr.belrabex.utils.notif

import ai.x.play.json.Jsonx
import play.api.libs.json.Format

/**
  * Notification result
  * @param success number of successful sends
  * @param failure number of failed sends
  */
case class NotificationResult(success: Int, failure: Int)

object NotificationResult {
  /**
   * JSON field names are success and failure, as in the case class.
   */
  implicit val format: Format[NotificationResult] = Jsonx.formatCaseClass[NotificationResult]
}
