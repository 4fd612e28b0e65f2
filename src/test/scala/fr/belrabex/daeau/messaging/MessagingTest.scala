/*
 * Exercises calls made over the message broker. Each test gets a client or DAO from
 * Start.instanceOf, makes one call and checks the decoded reply. withUsers creates the user rows a
 * test needs and always removes them and their user-station rows afterwards. One test runs
 * BrokerProgram in a separate JVM to check that a process which used the broker exits once the
 * application stops. The last test binds its own queue to the SSE exchange and reads back the
 * events that a parameter purge publishes.
 */
package fr.belrabex.daeau.messaging

import java.io.File
import java.nio.file.Files

import fr.belrabex.Start
import fr.belrabex.daeau.export.ExportedData
import fr.belrabex.daeau.export.exportRPC.ExportRPC
import fr.belrabex.daeau.materiel.rpc.MonitoredStationDaoRpc
import fr.belrabex.daeau.piezometry.model.mapSituation.MapSituation
import fr.belrabex.daeau.quality.itf.{UserDao => QualityUserDao}
import fr.belrabex.daeau.referentials.parameter.itf.ParameterDao
import fr.belrabex.daeau.station.mapSituation.MapSituationRPC
import fr.belrabex.daeau.user.itf.{UserDao, UserHabilitationDao, UserStationDao}
import fr.belrabex.daeau.user.model.{User, UserHabilitation, UserStation}
import fr.belrabex.rabbitmq.api.constant.{SSERouting, UserRouting}
import fr.belrabex.rabbitmq.util.{RabbitMQ, SSEUtil}
import fr.belrabex.rpc.file.FileRPC
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsResultException, Json}

import scala.concurrent.Await
import scala.concurrent.duration._

/** The RPC jobs, answered by the stand-in that .ci/setup starts, and the SSE events on the broker. */
class MessagingTest {
  private val users = Start.instanceOf[UserDao]
  private val userStations = Start.instanceOf[UserStationDao]

  /**
   * Creates each login as a non-admin user whose contributor code is 300 plus its position in the
   * list, so ("rpc3_first", "rpc3_second") gives the second user 301.0. The finally deletes the
   * users and their user-station rows whether or not the body throws.
   */
  private def withUsers(logins: String*)(test: => Unit): Unit = {
    logins.zipWithIndex.foreach { case (login, i) => users.create(User(login, isAdmin = Some("0"), contributorCode = Some(300.0 + i))) }
    try test finally logins.foreach { login => users.delete(login); userStations.delete(login) }
  }

  /**
   * b.jpg is written before a.png, yet the expected sequence is a.png (2 bytes) then b.jpg (5
   * bytes), so the reply is expected in name order. A station with no directory gives an empty
   * sequence rather than an error. The finally deletes only the files, so the directory stays for
   * the next run.
   */
  @Test def stationPicturesAreTheFilesOfTheStation(): Unit = {
    val dir = new File("target/files/pictures/BSS-RPC-3")
    dir.mkdirs()
    Files.write(new File(dir, "b.jpg").toPath, "12345".getBytes)
    Files.write(new File(dir, "a.png").toPath, "12".getBytes)
    try {
      val pictures = Start.instanceOf[FileRPC].getStationPictures("BSS-RPC-3")
      assertEquals(Seq(("a.png", 2L), ("b.jpg", 5L)), pictures.map(p => (p.name, p.size)))
      assertEquals(Seq(), Start.instanceOf[FileRPC].getStationPictures("BSS-RPC-NONE"))
    } finally dir.listFiles().foreach(_.delete())
  }

  /**
   * The materiel and quality user DAOs are two separate clients over the same users table. The
   * first one reads the contributor code that withUsers derived, 300 + 1 for the second login.
   */
  @Test def usersAreReadFromTheUsersTable(): Unit = withUsers("rpc3_first", "rpc3_second") {
    val materielUsers = Start.instanceOf[fr.belrabex.daeau.materiel.rpc.UserDao]
    assertEquals(Some(301.0), materielUsers.getUser("rpc3_second").contributorCode)
    assertEquals(Some("rpc3_first"), Start.instanceOf[QualityUserDao].getUser("rpc3_first").login)
    // An unknown login comes back as a user with no login and error 404, not as a failed call.
    val unknown = materielUsers.getUser("rpc3_unknown")
    assertEquals((None, Some(404)), (unknown.login, unknown.error))
  }

  /**
   * rpc3_some is linked to stations 31 and 32 of PIEZO and 33 of HYDRO, and holds HYDRO_FORBIDEN.
   * rpc3_all has no links and holds PIEZO_ALL.
   */
  @Test def availableStationsFollowHabilitationsAndUserStations(): Unit = withUsers("rpc3_some", "rpc3_all") {
    val habilitations = Start.instanceOf[UserHabilitationDao]
    userStations.insert(Seq(UserStation("rpc3_some", "PIEZO", "31", Some("SINGLE")), UserStation("rpc3_some", "PIEZO", "32", None),
      UserStation("rpc3_some", "HYDRO", "33", None)))
    habilitations.insert(Seq(UserHabilitation("rpc3_all", "PIEZO_ALL"), UserHabilitation("rpc3_some", "HYDRO_FORBIDEN")))
    val dao = Start.instanceOf[QualityUserDao]
      // With no habilitation for the type, the linked station codes are returned, whether or not
      // their fourth field is set.
      assertEquals(Set("31", "32"), dao.getAvailableStation("rpc3_some", "PIEZO", "PIEZO").toSet)
    // A <type>_FORBIDEN habilitation outweighs the linked station 33 and comes back as the single
    // value FORBIDEN. Likewise PIEZO_ALL gives ALL, and a type with neither links nor habilitation
    // gives an empty sequence.
    assertEquals(Seq("FORBIDEN"), dao.getAvailableStation("rpc3_some", "HYDRO", "HYDRO"))
    assertEquals(Seq("ALL"), dao.getAvailableStation("rpc3_all", "PIEZO", "PIEZO"))
    assertEquals(Seq(), dao.getAvailableStation("rpc3_all", "QUALITO", "QUALITO"))
    // Monitored stations follow the user-station rows alone: 33 is still listed despite
    // HYDRO_FORBIDEN. Codes are read as numbers, and the PIEZO and HYDRO rows come back with
    // station types 1 and 4.
    val monitored = Start.instanceOf[MonitoredStationDaoRpc].getMonitoredStation("rpc3_some")
    assertEquals(Set((31.0, 1), (32.0, 1), (33.0, 4)), monitored.map(s => (s.id, s.stationType)).toSet)
  }

  /**
   * Rows become lines joined by newlines, with cells separated by ';' and no trailing newline. The
   * None cell of the second row is written as an empty field, giving "A1;". The reply is JSON
   * whose url field is the path of the written file.
   */
  @Test def exportWritesTheRowsAsCsv(): Unit = {
    val data = Seq(Seq(ExportedData(Some("code")), ExportedData(Some("value"))), Seq(ExportedData(Some("A1")), ExportedData(None)))
    val reply = Json.parse(Start.instanceOf[ExportRPC].generateExcelOrCsv(data, "csv"))
    val file = new File((reply \ "url").as[String])
    assertEquals("code;value\nA1;", new String(Files.readAllBytes(file.toPath), "UTF-8"))
    file.delete()
    // An unsupported format such as pdf gives a JSON reply carrying an error field instead of a
    // url.
    assertTrue((Json.parse(Start.instanceOf[ExportRPC].generateExcelOrCsv(data, "pdf")) \ "error").isDefined)
  }

  @Test def mapSituationResultsComeForEachStation(): Unit = {
    val date = new DateTime(2020, 5, 4, 0, 0)
    // Each requested station id gets one result carrying the requested date, in the order of the
    // ids. Dates are compared as milliseconds because Joda DateTime equality also compares zone
    // and chronology.
    val results = Start.instanceOf[MapSituationRPC].getMapSItuationResults(MapSituation(3, Some("dry")), "piezometry", Some(date), Some(Seq(7, 8)))
    assertEquals(Seq((7, Some(date.getMillis)), (8, Some(date.getMillis))), results.map(r => (r.idStation, r.date.map(_.getMillis))))
  }

  @Test def aReplyOfAnotherShapeFailsTheCall(): Unit = {
    // USER_READ answers with a user object, so decoding that reply as Seq[String] fails the future
    // with Play JSON's JsResultException. The fail() call is reached only if the call succeeds,
    // and its AssertionError is not caught.
    val reply = Start.instanceOf[QualityUserDao].sendRPC[Seq[String]](UserRouting.USER_READ, Json.obj("login" -> "rpc3_none").toString)
    try { Await.result(reply, 1.minute); fail() } catch { case _: JsResultException => }
  }

  @Test def aProgramThatUsedTheBrokerEndsOnceTheApplicationStops(): Unit = {
    // Starts BrokerProgram in a fresh JVM with this test's class path, and inheritIO sends the
    // child's output to this console.
    val program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
      "-cp", System.getProperty("java.class.path"), "fr.belrabex.daeau.messaging.BrokerProgram").inheritIO().start()
    // The test passes only if the child exits within one minute with status 0, so anything that
    // keeps that JVM alive after the stop shows up as a timeout. destroyForcibly in the finally
    // kills a child that hangs.
    try assertTrue(program.waitFor(1, MINUTES) && program.exitValue == 0) finally program.destroyForcibly()
  }

  @Test def parameterPurgeEventsReachTheBrokerForTheirUser(): Unit = {
    // queueDeclare() with no arguments makes a server-named, exclusive, auto-delete queue. It is
    // bound to the topic exchange for the purge routing key before purge is called, so no event is
    // missed. Declaring the exchange with the same type and durability does nothing if it already
    // exists.
    val channel = RabbitMQ.connection.createChannel()
    val queue = channel.queueDeclare().getQueue
    channel.exchangeDeclare(SSEUtil.EXCHANGE, "topic", true)
    channel.queueBind(queue, SSEUtil.EXCHANGE, SSERouting.REFERENCIAL_PARAMETER_PURGE_LOADING)
    Start.instanceOf[ParameterDao].purge("rpc3_purger")
    val deadline = System.currentTimeMillis + 10000
    // Polls with auto-ack for up to ten seconds, sleeping 50 ms whenever the queue is empty, and
    // keeps only messages whose user header is rpc3_purger. span stops reading at the first event
    // with percent 100 and keeps that event. If nothing arrives, events is empty and head throws.
    val events = Iterator.continually(Option(channel.basicGet(queue, true)).orElse { Thread.sleep(50); None }).takeWhile(_ => System.currentTimeMillis < deadline)
      .flatten.filter(_.getProps.getHeaders.get("user").toString == "rpc3_purger").map(m => Json.parse(m.getBody))
      .span(event => !(event \ "percent").asOpt[Int].contains(100)) match { case (before, after) => before.toList ++ after.take(1) }
    channel.close()
    assertEquals(Some(0), (events.head \ "purge").asOpt[Int])
    assertEquals(Some(100), (events.last \ "percent").asOpt[Int])
  }
}

/** A program that makes one RPC call, then stops the application (run by the test above in its own JVM). */
object BrokerProgram {
  /**
   * The single call opens the broker connection. Stopping the application afterwards has to
   * release it for main to return and the JVM to exit with status 0.
   */
  def main(args: Array[String]): Unit = {
    Start.instanceOf[FileRPC].getStationPictures("BSS-RPC-NONE")
    Start.application.stop()
  }
}
