/*
 * Sends a push message with a title and body to registered mobile devices through an HTTP endpoint
 * taken from FCM_URL or a default, and reports whether any send succeeded. getRegistrationId
 * resolves device ids through the injected DAO, sendNotif posts them, and response decodes the
 * reply into a NotificationResult.
 */
package fr.belrabex.utils.notif

import javax.inject.Inject

import fr.belrabex.daeau.notification.itf.MobilesNotificationDao
import play.api.http.Status
import play.api.libs.concurrent.Execution
import play.api.libs.json.{JsError, JsSuccess, Json, Reads}
import play.api.libs.ws.{WSClient, WSResponse}

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext, Future}

class NotificationsUtil @Inject()(implicit mobilesNotificationDao: MobilesNotificationDao) {

  implicit val context: ExecutionContext = Execution.Implicits.defaultContext

  val authorization = ("Authorization",
    "key=<FCM_SERVER_KEY>")

  /**
   * Yields Some only when the status is 200 or 206 and the body validates as T; any other status
   * or a validation error gives None.
   */
  def response[T](future: Future[WSResponse])(implicit reads: Reads[T]): Future[Option[T]] = future.map {
    response =>
      response.status match {
        case Status.OK | Status.PARTIAL_CONTENT =>
          response.json.validate[T] match {
            case JsSuccess(value: T, _) => Some(value)
            case JsError(err) => None
          }
        case _ => None
      }
  }

  def getRegistrationId(logins: Seq[String]): Seq[String] = {
    if (logins.isEmpty) {
      // An empty login list targets every stored mobile rather than none.
      mobilesNotificationDao.getAll().map({ m => m.mobileId })
    } else {
      mobilesNotificationDao.getAllRegistrationIdByLogins(logins)
    }
  }

  def sendNotif(notifContent:NotificationContent, logins: Option[Seq[String]])(implicit ws: WSClient): Boolean = {
    val registrationId = this.getRegistrationId(logins.get);
    val promise = this.response[NotificationResult](
      ws.url(Option(System.getenv("FCM_URL")).getOrElse("https://fcm.googleapis.com/fcm/send"))
        .withHeaders(authorization)
        .withRequestTimeout(20.minutes)
        .post(Json.obj(
          "registration_ids" -> registrationId,
          "data" -> Json.obj(
            "body" -> notifContent.body,
            "title" -> notifContent.title,
            "color" -> "#3250a8"
          )
        )))
    // Blocks the caller for up to twenty minutes; a reply with success 0 and failure 3 gives
    // false.
    Await.result(promise, 20.minutes).get.success > 0
  }
}
