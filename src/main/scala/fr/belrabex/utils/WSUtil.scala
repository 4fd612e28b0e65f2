/*
 * Wraps Play WS GET requests with a 20-minute timeout, optionally adding an Authorization header
 * built from the APPLICATION_TOKEN environment variable, and turns the responses into typed
 * values. The get helpers build the request and pass the resulting Future either to response,
 * which gives an Option, or to responseWithReads, which gives an Either. getAsString instead
 * blocks and returns the raw body.
 */
package fr.belrabex.utils

import play.api.http.Status
import play.api.libs.concurrent.Execution.Implicits
import play.api.libs.json.{JsError, JsSuccess, Reads}
import play.api.libs.ws.{WSClient, WSResponse}

import scala.concurrent.{Await, Future}
import scala.util.{Failure, Success, Try}

object WSUtil {
  implicit val context = Implicits.defaultContext
  import scala.concurrent.duration._
  /**
   * Read once when the object is initialised, so a later change to the environment variable is not
   * picked up while the process runs.
   */
  private val authorization: (String, String) = ("Authorization", System.getenv("APPLICATION_TOKEN"))

  /**
   * Return the corresponding object or None if error
   *
   * @param future The WS request
   * @param reads Implicit reads converter
   */
  def response[T](future: Future[WSResponse])(implicit reads: Reads[T]): Future[Option[T]] = {
    future.map { response =>
      // Both 200 and 206 count as success; any other status, or JSON that fails the reads,
      // collapses to None and the cause is dropped.
      if (response.status == Status.OK || response.status == Status.PARTIAL_CONTENT) {
        response.json.validate(reads) match {
          case JsSuccess(value, _) => Some(value)
          case JsError(_) => None
        }
      } else
        None
    }
  }

  /**
   * Return the corresponding object or an exception describing the error
   *
   * @param future The WS request
   * @param reads Reads converter
   */
  def responseWithReads[T](future: Future[WSResponse], reads: Reads[T]): Future[Either[T, Exception]] = {
    future.map { response =>
      // Unlike response, only 200 is accepted, so a 206 ends up as Right; Left carries the value
      // and Right the error.
      if (response.status == Status.OK) {
        // Try catches a body that is not valid JSON and turns it into a Right rather than a failed
        // Future.
        val json = Try(response.json)
        json match {
          case Success(json) =>
            json.validate(reads) match {
              case JsSuccess(value, _) => Left(value)
              case JsError(error) => Right(new Exception(error.toString()))
            }
          case Failure(e) =>
            Right(new Exception(e))
        }
      } else {
        // For example, status 404 with status text Not Found gives the message "404: Not Found".
        Right(new Exception(response.status + ": " + response.statusText))
      }
    }
  }

  def simpleGet[T](url: String)(implicit reads: Reads[T], ws: WSClient): Future[Option[T]] = {
    response[T](ws.url(url).withRequestTimeout(20 minutes).get())
  }

  def getWithAuth[T](url: String)(implicit reads: Reads[T], ws: WSClient): Future[Option[T]] = {
    response[T](ws.url(url).withHeaders(authorization).withRequestTimeout(20 minutes).get())
  }

  def getWithAuthWithReads[T](url: String, reads: Reads[T])(implicit ws: WSClient): Future[Either[T, Exception]] = {
    responseWithReads[T](ws.url(url).withHeaders(authorization).withRequestTimeout(20 minutes).get(), reads)
  }

  def getAsString(url: String)(implicit ws: WSClient): String = {
    // Blocks the calling thread for up to 20 minutes; Await.result throws on timeout or request
    // failure, and the status code is never checked.
    Await.result(ws.url(url).withRequestTimeout(20 minutes).get(), 20 minutes).body
  }
}
