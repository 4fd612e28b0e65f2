package fr.belrabex.daeau.supervision

import fr.belrabex.Start
import fr.belrabex.utils.WSUtil
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.__
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration._

class SendStatusTest {
  /** The report runs each second of every other minute: it reaches the licence status stand-in, which refuses it. */
  @Test def theStatusReportIsRefused(): Unit = {
    implicit val ws: WSClient = Start.instanceOf[WSClient]
    Start.instanceOf[SendStatus].initCron("status1907")
    val reports = sys.env("LICENCE_STATUS_URL") + sys.env("CUSTOMER") + "/status1907/OK"
    def refused = Await.result(WSUtil.simpleGet(reports)((__ \ "refused").read[Int], ws), 1.minute).get
    val deadline = System.currentTimeMillis + 150000
    while (refused == 0 && System.currentTimeMillis < deadline) Thread.sleep(1000)
    assertTrue(refused > 0)
  }
}
