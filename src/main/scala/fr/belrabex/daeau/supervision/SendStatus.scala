/*
 * Periodically reports an "OK" status for a service to a licence status endpoint. initCron
 * schedules a cronish task that derives a PBKDF2 token from the CUSTOMER environment variable and
 * the current timestamp, then posts it in headers and a JSON body, using convertBytesToHex to
 * render the key.
 */
package fr.belrabex.daeau.supervision

import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.{SecretKeySpec, PBEKeySpec}
import javax.inject.{Inject, Singleton}
import play.api.libs.ws._

import cronish._
import cronish.dsl._
import fr.belrabex.daeau.referentials.parameter.itf.ParameterDao
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.Logger
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class SendStatus @Inject()(implicit logUtil: LogUtil, parameterDao : ParameterDao,
                            ws : WSClient) {
  def convertBytesToHex(bytes: Seq[Byte]): String = {
    val sb = new StringBuilder
    for (b <- bytes) {
      // Each byte becomes two lowercase hex digits, negatives as their unsigned value, so -1 gives
      // "ff" and 10 gives "0a".
      sb.append(String.format("%02x", b: java.lang.Byte))
    }
    sb.toString
  }

  def initCron(service : String): Unit = {
    task {
      val DATE_FORMAT = "yyyy/MM/dd HH:mm:ss"
      val dateFormatter = DateTimeFormat.forPattern(DATE_FORMAT)

      // Called outside the try, so an exception here ends that run before any post; the count is
      // discarded.
      parameterDao.getCount()
      val status = "OK"
      val custom = System.getenv("CUSTOMER")
      // The password is the customer name followed by its reverse, e.g. "abc" gives "abccba".
      val customer = custom + custom.reverse

      val url = Option(System.getenv("LICENCE_STATUS_URL")).getOrElse("https://status-server.example/licences/status/") + s"$custom/$service/$status"

      val dte: String = new DateTime().toString(dateFormatter)

      try {
        // token derived from the customer and the current date
        val salt: Array[Byte] = dte.getBytes(Charset.forName("UTF-8"))
        // Salting with the seconds-resolution date makes the token change every second, so the
        // receiver needs the Date value sent with it.
        val spec: PBEKeySpec = new PBEKeySpec(customer.toCharArray, salt, 65536, 128)
        val factory: SecretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // A 128-bit key is 16 bytes, giving a 32-character hex token.
        val token: String = convertBytesToHex(new SecretKeySpec(factory.generateSecret(spec).getEncoded, "AES").getEncoded)

        val data = Json.obj(
          "Token" -> token,
          "Date" -> dte,
          "Customer" -> custom,
          "service" -> service
        )

        // Blocks the task for up to five minutes; the response is not inspected.
        val res = Await.result[WSResponse](ws.url(url).withHeaders(("Token", token), ("Date", dte), ("Customer", custom)).withRequestTimeout(5.minutes).post(data), 5.minutes)

      } catch {
        case e: NoSuchAlgorithmException => Logger.error(e.getStackTrace.toString)
        case e: InvalidKeySpecException => Logger.error(e.getStackTrace.toString)
        // Any other failure, including request errors or timeouts, is dropped silently.
        case e: Exception => None
      }
    } runs Cron("*", "*/2", "*", "*", "*", "*", "*")
  }
}
