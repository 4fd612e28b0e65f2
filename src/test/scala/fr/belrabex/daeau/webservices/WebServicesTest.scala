/*
 * Checks the helpers that call outside HTTP services. These are the address search with its
 * filters and coordinates, the generic WSUtil getters and how each reports a refused request, the
 * InfoTerre borehole listing of a department, and push notifications to the mobiles registered for
 * some logins. Results are compared with the fixed answers those services give to these queries.
 */
package fr.belrabex.daeau.webservices

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.installation.utils.InfoTerreUtil
import fr.belrabex.daeau.notification.itf.MobilesNotificationDao
import fr.belrabex.daeau.notification.model.MobilesNotification
import fr.belrabex.daeau.referentials.sandreCode.model.SandreCode
import fr.belrabex.utils.notif.{NotificationContent, NotificationsUtil}
import fr.belrabex.utils.{AddressApiDataGouvUtils, WSUtil}
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import play.api.libs.json.{JsObject, Reads}
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration._

/** The outside web services' jobs, on their stand-ins (stubs/standins/WebServices.scala). */
class WebServicesTest {
  /**
   * Implicit client that the AddressApiDataGouvUtils and WSUtil calls pick up.
   */
  private implicit val ws: WSClient = Start.instanceOf[WSClient]

  @Test def addressSearch(): Unit = {
    def labels(cityCode: Option[String], kind: Option[String]) = AddressApiDataGouvUtils.get("boulevard du port", cityCode, kind)
      .get.map(_.properties.get("label").as[String])
    assertEquals(Seq("8 Boulevard du Port 80000 Amiens", "Boulevard du Port 80000 Amiens", "Boulevard du Port 95000 Cergy"), labels(None, None))
    // City code 80021 keeps only the Amiens results, and kind street drops the house-number
    // result. Both filters together leave one label.
    assertEquals(Seq("8 Boulevard du Port 80000 Amiens", "Boulevard du Port 80000 Amiens"), labels(Some("80021"), None))
    assertEquals(Seq("Boulevard du Port 80000 Amiens", "Boulevard du Port 95000 Cergy"), labels(None, Some("street")))
    assertEquals(Seq("Boulevard du Port 80000 Amiens"), labels(Some("80021"), Some("street")))
    // coordinates gives the longitude and then the latitude of the feature's point.
    assertEquals(Seq(Some((1.908949, 47.902964))), AddressApiDataGouvUtils.get("Orléans", Some("45234"), Some("municipality"))
      .get.map(AddressApiDataGouvUtils.coordinates))
    // A query under three characters is refused, and the failure's message starts with the HTTP
    // status.
    assertTrue(AddressApiDataGouvUtils.get("ab").failed.get.getMessage.startsWith("400"))
  }

  @Test def wsUtilGets(): Unit = {
    val found = AddressApiDataGouvUtils.URL + "rue+de+la+paix"
    val refused = AddressApiDataGouvUtils.URL + "ab"
    def await[T](future: scala.concurrent.Future[T]) = Await.result(future, 1.minute)
    // Counts the features of a response, so that results can be compared as numbers.
    val features = Reads(json => (json \ "features").validate[Seq[JsObject]].map(_.size))
    assertEquals(Some(2), await(WSUtil.simpleGet(found)(features, ws)))
    // simpleGet gives None for a refused request, and, on the next line, also for a body its Reads
    // can't read.
    assertEquals(None, await(WSUtil.simpleGet(refused)(features, ws)))
    assertEquals(None, await(WSUtil.simpleGet[Seq[String]](found)))
    assertEquals(Some(2), await(WSUtil.getWithAuth(found)(features, ws)))
    // getWithAuthWithReads puts a read value in Left and a failure in Right, with the message
    // "<status>: <reason>". A body that doesn't fit the Reads is a Right too.
    assertEquals(Left(2), await(WSUtil.getWithAuthWithReads(found, features)))
    assertEquals("400: Bad Request", await(WSUtil.getWithAuthWithReads(refused, features)).right.get.getMessage)
    assertTrue(await(WSUtil.getWithAuthWithReads[Seq[String]](found, implicitly)).isRight)
    // getAsString returns the body even of a refused request.
    assertTrue(WSUtil.getAsString(refused).contains("at least 3 characters"))
  }

  @Test def infoTerreBoreholesOfADepartment(): Unit = {
    val natures = Seq(SandreCode("NATURES", 2, "Puits"), SandreCode("NATURES", 7, "Piezometre"))
    val boreholes = InfoTerreUtil.getInfoTerreBoreholes(45, Nil, 0, natures)
    assertEquals(Seq("03985X0001/F", "03985X0002/P", "03986X0003/F"), boreholes.map(_.code))
    assertEquals(Seq(Some(6), Some(2), Some(7)), boreholes.map(_.nature))
    val first = boreholes.head
    assertEquals((Some("BSS000ABCD"), Some(1.9365), Some(47.8453), Some("45234"), Some(85.5), Some(1998)),
      (first.newBSS, first.x, first.y, first.townCode, first.depth, first.creationDate.map(_.getYear)))
    assertEquals((Some("Mesures Piézo: 120"), Some("InfoTerre (BRGM, Martin)")), (first.comments, first.dataOrigin))
    // With 1 in place of 0 as the third argument, the first borehole is left out.
    assertEquals(Seq("03985X0002/P", "03986X0003/F"), InfoTerreUtil.getInfoTerreBoreholes(45, Nil, 1, natures).map(_.code))
    // A department with no boreholes gives an empty list rather than a failure.
    assertEquals(Seq(), InfoTerreUtil.getInfoTerreBoreholes(99, Nil, 0, natures))
  }

  @Test def notificationsGoToTheRegisteredMobiles(): Unit = {
    val mobiles = Start.instanceOf[MobilesNotificationDao]
    val notifications = Start.instanceOf[NotificationsUtil]
    mobiles.setNewDevice(MobilesNotification("mobile-1907a", Some("android"), Some("user1907a"), None))
    mobiles.setNewDevice(MobilesNotification("mobile-1907b", Some("ios"), Some("user1907b"), None))
    val content = NotificationContent(Some("Alert"), Some("Station 1907"))
    // sendNotif gives false when none of the named logins has a registered device, yet true for an
    // empty list of logins.
    assertTrue(notifications.sendNotif(content, Some(Seq("user1907a", "user1907b"))))
    assertFalse(notifications.sendNotif(content, Some(Seq("user1907z"))))
    assertTrue(notifications.sendNotif(content, Some(Seq())))
    // Removes the devices registered above, by login.
    Start.instanceOf[Database].withConnection { implicit c =>
      SQL"DELETE FROM mobiles_notification WHERE login IN ('user1907a', 'user1907b')".executeUpdate()
    }
  }
}
