/*
 * Sends a JSON request to a remote chain-execution endpoint, or fetches a chain's bindings, and
 * blocks until the reply arrives, turning it into an Option of parsed records. Each call builds
 * its URL from an environment variable with a built-in fallback and counts only status 200 or 206
 * as success. It then validates the JSON into a sequence. Any other status, a parse failure or an
 * empty list yields None after logging, and so does an error on the first record for chain calls.
 * The getBelrabexData helpers then pick one record from such a result by id or by name fragment.
 */
package fr.belrabex.daeau.iaeau

import javax.inject.Singleton

import fr.belrabex.daeau.iaeau.model.{BelrabexData, IAEauBinding}
import fr.belrabex.daeau.job.model.JobState
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import javax.inject.Inject
import play.api.http.Status
import play.api.libs.concurrent.Execution
import play.api.libs.json._
import play.api.libs.ws.WSClient

import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext}
import scala.util.Try

@Singleton
class IAEauCallUtil @Inject()(implicit ws: WSClient,
                              logUtil: LogUtil, JobLogUtil: JobLogUtil) {

  /**
   * The WS client returns Futures, and the map calls below need an implicit ExecutionContext to
   * run on, so Play's default context is supplied.
   */
  implicit val context: ExecutionContext = Execution.Implicits.defaultContext

  /**
   * Returns Some only when the reply is 200 or 206, parses, is non-empty and its first record has
   * no error. Each failure after the wait also writes an ERROR job-log entry under jobExecutionId
   * and logCode.
   */
  def callIAEau(chainCode: String,
                body: JsObject, stationCode: String, logCode: String,
                user: String = "sieau_job")
               (jobExecutionId: Long): Option[Seq[BelrabexData]] = {
    // chainCode is appended straight to the base URL, so the base must end with a slash. The four
    // added keys are merged after body, so they replace any same-named keys the caller put in
    // body.
    val call = ws.url(Option(System.getenv("IAEAU_SIEAU_CHAIN_URL")).getOrElse("https://recette.scheduler-host.example/api/scheduler/sieau/chain/") + chainCode)
      .withRequestTimeout(20.minutes)
      .withMethod("POST")
      .withBody(body ++ Json.obj(
        "chainCode" -> chainCode,
        "batchCode" -> stationCode,
        "sieauUser" -> user,
        "sieauInstance" -> sys.env.getOrElse("APPLICATION_NAME", "sieau_unknown").toString
      ))
      .withHeaders("Authorization" -> "Something")
      .execute()
      .map{response =>
        // A non-success status is not thrown; it is logged with its status text and becomes None,
        // the same outcome as a JSON validation failure.
        if (response.status == Status.OK || response.status == Status.PARTIAL_CONTENT) {
          response.json.validate[Seq[BelrabexData]] match {
            case s: JsSuccess[Seq[BelrabexData]] =>
              Some(s.get)
            case e: JsError =>
              logUtil.error(e.errors.toString())
              println(e.errors.toString())
              println(response.json.toString())
              None
          }
        } else {
          println(response.status + " : " + response.statusText)
          logUtil.error(response.status + " : " + response.statusText)
          None
        }
      }

    // Blocks the calling thread for up to 20 minutes. If the Future is not done by then,
    // Await.result throws a TimeoutException instead of returning None, and a failed request also
    // surfaces as an exception here.
    val result = Await.result[Option[Seq[BelrabexData]]](call, 20.minutes)

    if (result == None) {
      JobLogUtil.log(jobExecutionId, JobState.ERROR,
        "Error during IAEau call (No 200 received)", logCode)
      println("Error during IAEau call (No 200 received)")
      return None
    }

    val belrabexDatas = result.get

    if (belrabexDatas.isEmpty) {
      JobLogUtil.log(jobExecutionId, JobState.ERROR,
        "No data received. Error in params ?", logCode)
      println("No data received. Error in params ?")
      return None
    }

    // Only the head record's error is checked. The job log gets that error's first message, while
    // logUtil gets the whole error value.
    if (belrabexDatas.head.error.isDefined) {
        JobLogUtil.log(jobExecutionId, JobState.ERROR,
          "Error on chain execution : " + belrabexDatas.head.error.get.head, logCode)
      println("Error on chain execution : " + belrabexDatas.head.error.get.head)
      logUtil.error(belrabexDatas.head.error.mkString("\n"))
      return None
    }

    Some(belrabexDatas)
  }

  /**
   * Sends the same request and applies the same checks as callIAEau, but takes no job execution
   * id. Failures go only to stdout and logUtil, never to the job log.
   */
  def callIAEauSync(chainCode: String,
                body: JsObject, stationCode: String, logCode: String,
                user: String = "sieau_job"): Option[Seq[BelrabexData]] = {
    val call = ws.url(Option(System.getenv("IAEAU_SIEAU_CHAIN_URL")).getOrElse("https://recette.scheduler-host.example/api/scheduler/sieau/chain/") + chainCode)
      .withRequestTimeout(20.minutes)
      .withMethod("POST")
      .withBody(body ++ Json.obj(
        "chainCode" -> chainCode,
        "batchCode" -> stationCode,
        "sieauUser" -> user,
        "sieauInstance" -> sys.env.getOrElse("APPLICATION_NAME", "sieau_unknown").toString
      ))
      .withHeaders("Authorization" -> "Something")
      .execute()
      .map{response =>
        if (response.status == Status.OK || response.status == Status.PARTIAL_CONTENT) {
          response.json.validate[Seq[BelrabexData]] match {
            case s: JsSuccess[Seq[BelrabexData]] =>
              Some(s.get)
            case e: JsError =>
              logUtil.error(e.errors.toString())
              println(e.errors.toString())
              println(response.json.toString())
              None
          }
        } else {
          println(response.status + " : " + response.statusText)
          logUtil.error(response.status + " : " + response.statusText)
          None
        }
      }

    val result = Await.result[Option[Seq[BelrabexData]]](call, 20.minutes)

    if (result == None) {
      println("Error during IAEau call (No 200 received)")
      return None
    }

    val belrabexDatas = result.get

    if (belrabexDatas.isEmpty) {
      println("No data received. Error in params ?")
      return None
    }

    if (belrabexDatas.head.error.isDefined) {
      println("Error on chain execution : " + belrabexDatas.head.error.get.head)
      logUtil.error(belrabexDatas.head.error.mkString("\n"))
      return None
    }

    Some(belrabexDatas)
  }

  /**
   * Uses a different environment variable and a GET to the chain's bindings path. An empty list
   * counts as failure, but there is no per-record error check.
   */
  def callIAEauBindings(chainCode: String): Option[Seq[IAEauBinding]] = {
    val url = Option(System.getenv("IAEAU_SCHEDULER_CHAIN_URL")).getOrElse("https://recette.scheduler-host.example/api/scheduler/chain/") + chainCode + "/bindings"
    val call = ws.url(url)
      .withRequestTimeout(20.minutes)
      .withMethod("GET")
      .withHeaders("Authorization" -> "Bearer Something")
      .execute()
      .map { response =>
        if (response.status == Status.OK || response.status == Status.PARTIAL_CONTENT) {
          response.json.validate[Seq[IAEauBinding]] match {
            case s: JsSuccess[Seq[IAEauBinding]] =>
              Some(s.get)
            case e: JsError =>
              logUtil.error(e.errors.toString())
              println(e.errors.toString())
              println(response.json.toString())
              None
          }
        } else {
          println(response.status + " : " + response.statusText)
          logUtil.error(response.status + " : " + response.statusText)
          None
        }
      }

    val result = Await.result[Option[Seq[IAEauBinding]]](call, 20.minutes)

    if (result == None) {
      println("Error during IAEau call (No 200 received)")
      println(s"url : $url")
      return None
    }

    val bindings = result.get

    if (bindings.isEmpty) {
      println("No data received. Error in params ?")
      return None
    }

    Some(bindings)
  }

  /**
   * The Try around find(...).get turns a miss into None, which is then rethrown as an Exception
   * naming the id.
   */
  def getBelrabexData(data: Seq[BelrabexData], id: Int): BelrabexData = {
    val result: Option[BelrabexData] = Try(data.find(_.id.equals(id)).get).toOption
    if (result.isEmpty) {
      throw new Exception("Belrabex data not found with id : " + id)
    }
    result.get
  }
  /**
   * Matches the first record whose optional name contains file as a substring; records with no
   * name never match. For example, file "flow" matches the name "daily_flow.csv".
   */
  def getBelrabexData(data: Seq[BelrabexData], file: String): BelrabexData = {
    val result: Option[BelrabexData] = Try(data.find(_.name.exists(_.contains(file)))).toOption.flatten
    if (result.isEmpty) {
      throw new Exception("Belrabex data not found with name : " + file)
    }
    result.get
  }

  /**
   * Non-throwing variants that return None when no record matches, using the same id or substring
   * rules as above.
   */
  def getBelrabexDataOption(data: Seq[BelrabexData], id: Int): Option[BelrabexData] = {
    Try(data.find(_.id.equals(id)).get).toOption
  }
  def getBelrabexDataOption(data: Seq[BelrabexData], file: String): Option[BelrabexData] = {
    Try(data.find(_.name.exists(_.contains(file))).get).toOption
  }
}
