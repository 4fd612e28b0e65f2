/*
 * Checks that registering a mobile device replaces the earlier registration id of the same login
 * and platform, while other platforms and logins keep theirs. It also checks that a lookup over a
 * list of logins skips unknown ones, and that every stored row gets a date. The rows are removed
 * with plain SQL at the end.
 */
package fr.belrabex.daeau.notification

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.notification.itf.MobilesNotificationDao
import fr.belrabex.daeau.notification.model.MobilesNotification
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class MobilesNotificationTest {
  private val dao = Start.instanceOf[MobilesNotificationDao]

  @Test def aDeviceIsReplacedByLoginAndPlatform(): Unit = {
    assertEquals(1, dao.setNewDevice(MobilesNotification("id-a", Some("android"), Some("user1807a"), None)))
    assertEquals(1, dao.setNewDevice(MobilesNotification("id-b", Some("ios"), Some("user1807a"), None)))
    assertEquals(1, dao.setNewDevice(MobilesNotification("id-c", Some("android"), Some("user1807b"), None)))
    // id-a2 has the same login and platform as id-a, so it replaces id-a, which no longer appears,
    // and one row is still reported.
    assertEquals(1, dao.setNewDevice(MobilesNotification("id-a2", Some("android"), Some("user1807a"), None)))
    assertEquals(Seq("id-a2", "id-b", "id-c"), dao.getAllRegistrationIdByLogins(Seq("user1807a", "user1807b")).sorted)
    assertEquals(Seq("id-c"), dao.getAllRegistrationIdByLogins(Seq("user1807b", "user1807z")))
    assertTrue(dao.getAll().filter(_.login.exists(_.startsWith("user1807"))).forall(_.date.isDefined))
    Start.instanceOf[Database].withConnection { implicit c =>
      SQL"DELETE FROM mobiles_notification WHERE login IN ('user1807a', 'user1807b')".executeUpdate()
    }
  }
}
