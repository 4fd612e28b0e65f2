package standins

import java.io.File
import java.nio.file.Files
import java.util.UUID

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import fr.belrabex.Start
import fr.belrabex.daeau.user.itf.{UserDao, UserStationDao}
import fr.belrabex.rabbitmq.api.constant._
import fr.belrabex.rabbitmq.util.RabbitMQ
import fr.belrabex.utils.StationTypeUtil
import play.api.libs.json._

import scala.util.Try

/*
 * Stand-in for the maker's other services (users, stations, files, exports, jobs, map situations),
 * which answer this project's RPC requests over the broker. It consumes each routing key that the
 * code sends (fr.belrabex.rabbitmq.api.constant) and replies to reply-to, with the correlation id,
 * JSON built from the request and from the project's own tables (users and the stations a user may
 * see, in the database that .env names, through fr.belrabex.Start). Files are read and written under
 * the FILES_DIR setting (default target/files): a station's pictures in pictures/<code>/, exports
 * in exports/. A request it can't answer gets {"error": message}. .ci/setup starts it.
 */
object MessagingServices {
  private lazy val userDao = Start.instanceOf[UserDao]
  private lazy val userStationDao = Start.instanceOf[UserStationDao]
  private val filesDir = new File(Option(System.getenv("FILES_DIR")).getOrElse("target/files"))

  val services: Map[String, JsValue => JsValue] = Map(
    UserRouting.USER_READ -> (request => userDao.get((request \ "login").as[String])
      .map(user => Json.obj("login" -> user.login, "isAdmin" -> user.isAdmin, "contributorCode" -> user.contributorCode))
      .getOrElse(Json.obj("error" -> 404))),
    UserRouting.USER_SITE_AVAILABLE -> (request =>
      userStationDao.getAvailableStation((request \ "login").as[String], (request \ "stationType").as[String],
        (request \ "module").as[String]) match {
        case ("SOME", ids) => Json.toJson(ids.map(_.toString))
        case (right, _) => Json.arr(right)
      }),
    StationRouting.STATION_MONITORED_READ -> (request => JsArray(userStationDao.get((request \ "user").as[String]).map(s =>
      Json.obj("id" -> s.stationCode.toDouble, "code" -> s.stationCode,
        "stationType" -> StationTypeUtil.StationTypeCode(s.stationType), "eventId" -> 0)))),
    StationRouting.MAP_SITUATION_RESULTS -> (request => JsArray((request \ "ids").asOpt[Seq[Int]].getOrElse(Nil).map(id =>
      Json.obj("idStation" -> id, "date" -> (request \ "date").toOption, "info" -> (request \ "mapSituation" \ "name").toOption)))),
    FileRouting.FILE_PICTURES_STATION_READ -> (request =>
      JsArray(Option(new File(filesDir, "pictures/" + (request \ "code").as[String]).listFiles()).getOrElse(Array()).sortBy(_.getName)
        .map(file => Json.obj("url" -> file.getPath, "name" -> file.getName, "size" -> file.length(),
          "updateDate" -> file.lastModified(), "isDirectory" -> file.isDirectory)))),
    ExportRouting.EXPORT_DATA -> (request => (request \ "type").as[String] match {
      case "csv" =>
        val file = new File(filesDir, s"exports/${UUID.randomUUID()}.csv")
        file.getParentFile.mkdirs()
        val lines = (request \ "data").as[Seq[Seq[JsObject]]].map(_.map(cell => (cell \ "value").asOpt[String].getOrElse("")).mkString(";"))
        Files.write(file.toPath, lines.mkString("\n").getBytes("UTF-8"))
        Json.obj("url" -> file.getPath, "name" -> file.getName, "size" -> file.length())
      case other => Json.obj("error" -> s"Unsupported export type: $other")
    }),
    JobRouting.JOB_EXECUTE_RPC -> (request => Json.obj("id" -> (request \ "id").as[Long], "user" -> (request \ "user").asOpt[String]))
  )

  def main(args: Array[String]): Unit = {
    val channel = RabbitMQ.connection.createChannel()
    services.foreach { case (routingKey, service) =>
      channel.queueDeclare(routingKey, false, false, false, null)
      channel.basicConsume(routingKey, true, new DefaultConsumer(channel) {
        override def handleDelivery(consumerTag: String, envelope: Envelope, properties: AMQP.BasicProperties,
                                    body: Array[Byte]): Unit = {
          val reply = Try(service(Json.parse(new String(body, "UTF-8"))))
            .recover { case e => Json.obj("error" -> String.valueOf(e.getMessage)) }.get
          channel.basicPublish("", properties.getReplyTo, new AMQP.BasicProperties.Builder()
            .correlationId(properties.getCorrelationId).contentType("application/json").build(), reply.toString.getBytes("UTF-8"))
        }
      })
    }
    println("ready")
  }
}
