package standins

import java.net.{InetSocketAddress, URLDecoder}
import java.util.regex.Pattern

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json._

import scala.collection.concurrent.TrieMap
import scala.io.Source
import scala.util.Try
import scala.xml.XML

/*
 * Stand-ins for the outside web services that the code calls, in one HTTP program on localhost (its
 * port: the WEB_SERVICES_PORT setting, default any free port; it prints "port <n>", then "ready").
 * Its data files are read from stubs/standins/data, under the directory it is started from.
 * - /search/: the national address search (AddressApiDataGouvUtils.get): the features of
 *   addresses.geojson whose label holds every word of q, narrowed by citycode and type, at most limit
 *   of them, as a GeoJSON FeatureCollection; a q of fewer than 3 characters is refused (400).
 * - /geologie: the geological survey's WFS (InfoTerreUtil.getInfoTerreBoreholes): the boreholes of
 *   boreholes.xml that FILTER's PropertyIsLike selects, paged by STARTINDEX and maxFeatures.
 * - /api/scheduler/.../chain/<code>: the scheduler's chain service (IAEauCallUtil): a POST runs the
 *   chain into one result named after it, for the request's batchCode station, holding the request's
 *   dataColumns, data (empty without them) and error; a GET of .../chain/<code>/bindings gives the chain's one binding.
 * - /fcm/send: the push service (NotificationsUtil.sendNotif): counts the registration ids it is
 *   sent, each one a success.
 * - /licences/status/: the licence status server (SendStatus): refuses every report (403); a GET of
 *   the same path tells how many it refused.
 */
object WebServices {
  private val data = "stubs/standins/data/"

  private def query(exchange: HttpExchange): Map[String, String] =
    Option(exchange.getRequestURI.getRawQuery).toSeq.flatMap(_.split("&")).map(_.split("=", 2)).map(p =>
      URLDecoder.decode(p(0), "UTF-8").toLowerCase -> URLDecoder.decode(p.lift(1).getOrElse(""), "UTF-8")).toMap

  private def body(exchange: HttpExchange): JsValue = Json.parse(Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString)

  private def reply(exchange: HttpExchange, status: Int, body: String, contentType: String = "application/json"): Unit = {
    val bytes = body.getBytes("UTF-8")
    exchange.getResponseHeaders.set("Content-Type", contentType + "; charset=UTF-8")
    exchange.sendResponseHeaders(status, bytes.length)
    exchange.getResponseBody.write(bytes)
  }

  private val addresses = (Json.parse(Source.fromFile(data + "addresses.geojson", "UTF-8").mkString) \ "features").as[Seq[JsObject]]

  def addressSearch(exchange: HttpExchange): Unit = {
    val params = query(exchange)
    val q = params.getOrElse("q", "").trim
    def property(feature: JsObject, name: String) = (feature \ "properties" \ name).asOpt[String]
    if (q.length < 3) reply(exchange, 400, Json.obj("code" -> 400, "message" -> "q must contain at least 3 characters").toString)
    else reply(exchange, 200, Json.obj("type" -> "FeatureCollection", "query" -> q, "features" -> addresses.filter(feature =>
      q.toLowerCase.split("\\s+").forall(word => property(feature, "label").exists(_.toLowerCase.contains(word))) &&
        Seq("citycode", "type").forall(name => params.get(name).forall(property(feature, name).contains)))
      .take(params.get("limit").fold(5)(_.toInt))).toString)
  }

  private val boreholes = XML.loadFile(data + "boreholes.xml") \ "BSS_TOTAL_AVEC_LABEL"

  def wfs(exchange: HttpExchange): Unit = {
    val params = query(exchange)
    val selected = params.get("filter").map(XML.loadString(_) \\ "PropertyIsLike").fold(boreholes) { like =>
      val regex = (like \ "Literal").text.map(c => c.toString match {
        case w if w == (like \ "@wildCard").text => ".*"
        case s if s == (like \ "@singleChar").text => "."
        case other => Pattern.quote(other)
      }).mkString
      boreholes.filter(b => (b \ (like \ "PropertyName").text).text.matches(regex))
    }
    val start = params.get("startindex").fold(0)(_.toInt)
    val page = selected.slice(start, start + params.get("maxfeatures").fold(selected.size)(_.toInt))
    reply(exchange, 200, <wfs:FeatureCollection xmlns:wfs="http://www.opengis.net/wfs" xmlns:gml="http://www.opengis.net/gml">{
      page.map(borehole => <gml:featureMember>{borehole}</gml:featureMember>)}</wfs:FeatureCollection>.toString, "text/xml")
  }

  def chain(exchange: HttpExchange): Unit = {
    val path = exchange.getRequestURI.getPath
    val code = path.split("/chain/").last.stripSuffix("/bindings")
    if (path.endsWith("/bindings")) reply(exchange, 200, Json.arr(Json.obj("id" -> 1, "aquanodeId" -> 1,
      "binding" -> Json.obj("chainCode" -> code), "outputs" -> Json.arr(), "nextNodes" -> Json.arr())).toString)
    else {
      val request = body(exchange)
      val station = (request \ "batchCode").asOpt[String].flatMap(s => Try(s.toInt).toOption).map(s => "station" -> JsNumber(s))
      reply(exchange, 200, Json.arr(JsObject(Seq("id" -> JsNumber(1), "name" -> JsString(code)) ++ station ++
        Seq("dataColumns", "data").map(name => name -> (request \ name).getOrElse(Json.arr())) ++
        (request \ "error").toOption.map("error" -> _))).toString)
    }
  }

  def push(exchange: HttpExchange): Unit =
    reply(exchange, 200, Json.obj("success" -> (body(exchange) \ "registration_ids").as[Seq[String]].size, "failure" -> 0).toString)

  private val refused = TrieMap[String, Int]()

  def licenceStatus(exchange: HttpExchange): Unit = {
    val path = exchange.getRequestURI.getPath
    if (exchange.getRequestMethod == "POST") {
      refused.synchronized(refused(path) = refused.getOrElse(path, 0) + 1)
      reply(exchange, 403, Json.obj("status" -> "refused").toString)
    } else reply(exchange, 200, Json.obj("refused" -> refused.getOrElse[Int](path, 0)).toString)
  }

  def main(args: Array[String]): Unit = {
    val server = HttpServer.create(new InetSocketAddress("localhost", Option(System.getenv("WEB_SERVICES_PORT")).fold(0)(_.toInt)), 0)
    Seq[(String, HttpExchange => Unit)]("/search/" -> addressSearch, "/geologie" -> wfs, "/api/scheduler/" -> chain,
      "/fcm/send" -> push, "/licences/status/" -> licenceStatus).foreach { case (path, service) =>
      server.createContext(path, exchange => try Try(service(exchange)).recover { case e =>
        reply(exchange, 500, Json.obj("error" -> String.valueOf(e.getMessage)).toString) } finally exchange.close())
    }
    server.start()
    println("port " + server.getAddress.getPort)
    println("ready")
  }
}
