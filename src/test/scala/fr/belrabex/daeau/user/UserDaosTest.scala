/*
 * Runs the user-side DAOs against the database that Start provides: accounts, habilitations,
 * station rights, bookmarks, shared filters, messages with their recipients, and usage statistics.
 * Tests that need an account wrap their body in withUsers, which creates the accounts first and
 * deletes them afterwards. Rows written straight with SQL are removed in finally blocks. Logins,
 * codes and ids carry a u17 or 17 prefix so they stay apart from other data and from each other.
 */
package fr.belrabex.daeau.user

import _root_.anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.user.itf._
import fr.belrabex.daeau.user.model._
import fr.belrabex.daeau.user.model.chat.UserMessageDest
import fr.belrabex.daeau.user.model.chat.input.UserMessageInput
import fr.belrabex.daeau.user.model.input.{PasswordInput, StatisticInput, UserFilterInput}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import pdi.jwt.{Jwt, JwtOptions}
import play.api.db.Database
import play.api.libs.json.Json

class UserDaosTest {
  private val db = Start.instanceOf[Database]
  private val users = Start.instanceOf[UserDao]

  /**
   * The accounts exist before the test body runs, and they are deleted by login in finally,
   * whether the body passes or throws.
   */
  private def withUsers(created: User*)(test: => Unit): Unit = {
    created.foreach(users.create)
    try test finally created.foreach(u => users.delete(u.login))
  }

  @Test def usersAreCreatedUpdatedAndDeleted(): Unit =
    withUsers(User("u17_one", Some("pw"), Some("1"), Some(17), endDate = Some(new DateTime(2030, 1, 1, 0, 0))),
      User("u17_app", isApplicative = Some(true))) {
      // contributorCode is read back as a Double, so Some(17) comes back as Some(17.0).
      assertEquals((Some("pw"), Some("1"), Some(17.0)), users.get("u17_one").map(u => (u.password, u.isAdmin, u.contributorCode)).get)
      assertEquals(None, users.get("u17_none"))
      assertTrue(users.getAll().map(_.login).contains("u17_one"))
      // A user created without isApplicative must not appear among the applicative users.
      assertEquals(Seq(), users.getAllApplicative().map(_.login).filter(_ == "u17_one"))
      // Shows how update merges: a None password keeps the stored one, while a None endDate clears
      // the date set at creation.
      users.update(User("u17_one", None, Some("0"), Some(18), connexionAttempts = Some(2)))
      val updated = users.get("u17_one").get
      assertEquals((Some("pw"), Some("0"), Some(18.0), Some(2), None), (updated.password, updated.isAdmin, updated.contributorCode,
        updated.connexionAttempts, updated.endDate))
      users.updatePassword(PasswordInput("u17_one", "new", None))
      assertEquals(Some("new"), users.get("u17_one").get.password)
    }

  @Test def anApplicativeUserGetsOneSignedTokenListingTheLicensedModules(): Unit =
    withUsers(User("u17_app", isApplicative = Some(true), connexionAttempts = Some(1))) {
      // Two install modules are added, U17_MOD with 2 and U17_NONE with 0. The token's license
      // claim must hold the first and not the second.
      db.withConnection { implicit c => SQL"INSERT INTO parametres_install VALUES ('U17_MOD', 2), ('U17_NONE', 0)".executeUpdate() }
      try {
        // Updating an applicative user sets its attempts, end date and token whatever the given
        // user holds. Attempts become 5, although the account was created with 1.
        users.update(User("u17_app", isApplicative = Some(true)))
        val user = users.get("u17_app").get
        assertEquals((Some(5), Some(new DateTime("2019-12-31T23:00:00Z").getMillis)), (user.connexionAttempts, user.endDate.map(_.getMillis)))
        // Only the payload is checked, so the signature is not verified when decoding.
        val payload = Json.parse(Jwt.decodeRawAll(user.token.get, JwtOptions(signature = false)).get._2)
        assertEquals("u17_app", (payload \ "login").as[String])
        val licenses = (payload \ "license").as[Seq[String]]
        assertTrue(licenses.contains("U17_MOD") && !licenses.contains("U17_NONE"))
        // A second update must keep the very same token rather than issue a new one.
        users.update(User("u17_app", isApplicative = Some(true)))
        assertEquals(user.token, users.get("u17_app").get.token)
      } finally db.withConnection { implicit c => SQL"DELETE FROM parametres_install WHERE module LIKE 'U17_%'".executeUpdate() }
    }

  @Test def habilitationsGiveNetworksAndContributors(): Unit = withUsers(User("u17_hab", contributorCode = Some(9))) {
    val dao = Start.instanceOf[UserHabilitationDao]
    assertEquals(1, dao.create(UserHabilitation("u17_hab", "PIEZO_NETWORK_42")))
    dao.insert(Seq(UserHabilitation("u17_hab", "PIEZO_CONTRIB_7"), UserHabilitation("u17_hab", "QUALITO_NETWORK_8")))
    // Habilitations named <module>_NETWORK_<id> yield their ids for each module, so PIEZO gives 42
    // and QUALITO gives 8.
    assertEquals(Seq(42), dao.getNetworksHabilitations("u17_hab", "PIEZO"))
    assertEquals(Seq(8), dao.getNetworksHabilitations("u17_hab", "QUALITO"))
    // Contributors come from <module>_CONTRIB_<id> habilitations plus the account's own
    // contributor code: 7 from the row and 9 from the account.
    assertEquals(Seq(7, 9), dao.getContributorsHabilitations("u17_hab", "PIEZO"))
    assertEquals(1, dao.delete(UserHabilitation("u17_hab", "PIEZO_CONTRIB_7")))
    // updateHabilitations replaces the whole set. After it is replaced with an empty one, delete
    // by login finds nothing left.
    dao.updateHabilitations("u17_hab", Seq(UserHabilitation("u17_hab", "CARTO")))
    assertEquals(Seq("CARTO"), dao.getAll("u17_hab").map(_.habilitation))
    dao.updateHabilitations("u17_hab", Seq())
    assertEquals(0, dao.delete("u17_hab"))
  }

  @Test def userStationsComeFromChoicesContributorsAndNetworks(): Unit =
    withUsers(User("u17_sta", contributorCode = Some(1701)), User("u17_adm", isAdmin = Some("1"))) {
      val dao = Start.instanceOf[UserStationDao]
      db.withConnection { implicit c =>
        // Piezometer 17001 belongs to the account's own contributor 1701, 17002 to contributor
        // 1702 and 17003 to network 1703, each reached through the user's habilitations. 17004
        // sits in network 1799, which no habilitation names, so it never appears.
        SQL"INSERT INTO lien_piezo_intervenants (codepiezometre, codeintervenant) VALUES (17001, 1701), (17002, 1702)".executeUpdate()
        SQL"INSERT INTO lien_piezo_reseaux (codepiezometre, codereseau) VALUES (17003, 1703), (17004, 1799)".executeUpdate()
      }
      Start.instanceOf[UserHabilitationDao].insert(Seq(UserHabilitation("u17_sta", "PIEZO_CONTRIB_1702"),
        UserHabilitation("u17_sta", "PIEZO_NETWORK_1703"), UserHabilitation("u17_sta", "HYDRO_FORBIDEN")))
      try {
        assertEquals(2, dao.insert(Seq(UserStation("u17_sta", "PIEZO", "17009", Some("SINGLE")), UserStation("u17_sta", "HYDRO", "17008", None))))
        // Only the stations of the account's own contributor code come out here; the next call
        // adds those of CONTRIB habilitations.
        assertEquals(Seq(17001), dao.getContributorStations("u17_sta", "PIEZO"))
        assertEquals(Set(17001, 17002), dao.getStationAuthorizeContributor("u17_sta", "PIEZO").toSet)
        assertEquals(Seq(17003), dao.getStationAuthorizeNetwork("u17_sta", "PIEZO"))
        // With "0", the contributor and network stations are written as CONTRIB and NETWORK rows.
        // Running it twice still returns 3 and leaves one row per station, as the set below shows.
        assertEquals(3, dao.updateContributorsAndNetworkshabilitations("u17_sta", "PIEZO", "0"))
        assertEquals(3, dao.updateContributorsAndNetworkshabilitations("u17_sta", "PIEZO", "0"))
        assertEquals(Set(("17009", Some("SINGLE")), ("17001", Some("CONTRIB")), ("17002", Some("CONTRIB")), ("17003", Some("NETWORK"))),
          dao.get("u17_sta", "PIEZO").map(s => (s.stationCode, s.selectedMode)).toSet)
        // SOME lists every allowed id, the hand-picked SINGLE station included. A
        // <module>_FORBIDEN habilitation gives FORBIDEN and an admin account gives ALL, both with
        // no ids.
        assertEquals(("SOME", Set(17009, 17001, 17002, 17003)), dao.getAvailableStation("u17_sta", "PIEZO", "PIEZO") match { case (r, ids) => (r, ids.toSet) })
        assertEquals(("FORBIDEN", Seq()), dao.getAvailableStation("u17_sta", "HYDRO", "HYDRO"))
        assertEquals(("ALL", Seq()), dao.getAvailableStation("u17_adm", "HYDRO", "HYDRO"))
        // With "1", no station is written and the CONTRIB and NETWORK rows go. Once the SINGLE row
        // is deleted, only the HYDRO station is left.
        assertEquals(0, dao.updateContributorsAndNetworkshabilitations("u17_sta", "PIEZO", "1"))
        assertEquals(1, dao.deleteWithSelectedMode("u17_sta", "SINGLE"))
        assertEquals(Seq("17008"), dao.get("u17_sta").map(_.stationCode))
        assertEquals(1, dao.delete("u17_sta"))
      } finally db.withConnection { implicit c =>
        SQL"DELETE FROM lien_piezo_intervenants WHERE codepiezometre IN (17001, 17002)".executeUpdate()
        SQL"DELETE FROM lien_piezo_reseaux WHERE codepiezometre IN (17003, 17004)".executeUpdate()
      }
    }

  @Test def bookmarksAreKeptByStation(): Unit = {
    val dao = Start.instanceOf[UserBookmarkDao]
    // Bookmarks are keyed by login, station and type, so one station bookmarked under types 1 and
    // 4 makes two rows.
    val (piezo, hydro) = (UserBookmark("u17_bm", "17010", 1), UserBookmark("u17_bm", "17010", 4))
    assertEquals(2, dao.insert(piezo) + dao.insert(hydro))
    assertEquals(Some(hydro), dao.get(hydro))
    assertEquals(Set(piezo, hydro), dao.getAllByLogin("u17_bm").toSet)
    assertEquals(1, dao.delete(piezo))
    assertEquals(None, dao.get(piezo))
    assertEquals(1, dao.delete(hydro))
  }

  @Test def filtersAreSharedWithTheirUsersAndContributors(): Unit = withUsers(User("u17_fil", contributorCode = Some(1717))) {
    val dao = Start.instanceOf[UserFilterDao]
    val (mine, contributors) = (dao.insert(UserFilterInput("U17", None, "mine", None, None, Some("u17"), Seq("u17_fil"), Seq())),
      dao.insert(UserFilterInput("U17", None, "contributors", None, None, None, Seq(), Seq(1717, 1718))))
    val (others, everyone) = (dao.insert(UserFilterInput("U17", None, "others", None, None, None, Seq("u17_other"), Seq())),
      dao.insert(UserFilterInput("U17", Some("99"), "everyone", Some("sel"), None, None, Seq(), Seq())))
    try {
      // insert returns the new id together with a count. Ids follow on from mine's, and a filter
      // given its own id, 99, keeps it.
      assertEquals(Seq((mine._1 + 1, 3), (mine._1 + 2, 2), (99, 2)), Seq(contributors, others, everyone))
      // getAll lists the filter shared with the login, the one shared with its contributor 1717
      // and the one shared with nobody in particular. The filter shared only with u17_other is
      // left out.
      assertEquals(Set("mine", "contributors", "everyone"), dao.getAll("u17_fil").filter(_.module == "U17").map(_.nameList).toSet)
      // A new filter is stored as not default, N.
      assertEquals(Some(("everyone", "N", Some("sel"))), dao.get("U17", "99").map(f => (f.nameList, f.default, f.filterSelection)))
      // A row for a contributor share has no user and a profile of 1.
      assertEquals(Seq((None, Some(1718), Some(1))), dao.getAllUsersOfFilter("U17", contributors._1.toString).filter(_.contributorCode.contains(1718))
        .map(r => (r.user, r.contributorCode, r.userProfil)))
      assertEquals(1, dao.update(UserFilterInput("U17", Some("99"), "renamed", None, None, None, Seq("u17_fil"), Seq())))
      assertEquals((1, Some("renamed")), (dao.getCount("U17", "99"), dao.get("U17", "99").map(_.nameList)))
      // execute runs whatever SQL it is given and reads the single column as doubles.
      assertEquals(Seq(1.5, 2.0), dao.execute("SELECT 1.5 UNION ALL SELECT 2"))
    } finally Seq(mine, contributors, others).map(_._1.toString).:+("99").foreach(dao.delete("U17", _))
    // After the finally block the filter with id 99 is gone, so counting and deleting it both give
    // 0.
    assertEquals((0, 0), (dao.getCount("U17", "99"), dao.delete("U17", "99")))
  }

  @Test def messagesAndTheirRecipients(): Unit = {
    val messages = Start.instanceOf[UserMessageDao]
    val dests = Start.instanceOf[UserMessageDestDao]
    val first = messages.insert(UserMessageInput("u17_msg", "hello", Some(1717)), "u17").get
    val second = messages.insert(UserMessageInput("u17_msg", "again", None), "u17").get
    try {
      // Message ids come in sequence, and getByCms finds only the message tied to 1717.
      assertEquals(first + 1, second)
      assertEquals(Seq("hello", "again"), messages.getByLogin("u17_msg").sortBy(_.idmessage).map(_.message))
      assertEquals(Seq(first), messages.getByCms(1717).map(_.idmessage))
      assertTrue(messages.getLastMessages().exists(m => m.login == "u17_msg" && m.idmessage == second))
      // update returns the rows changed and records the login that made the change. An id with no
      // row changes nothing and returns 0.
      assertEquals(1, messages.update(messages.get(first).get.copy(message = "hi"), "u17b"))
      assertEquals(Some(("hi", Some("u17b"))), messages.get(first).map(m => (m.message, m.updateLogin)))
      assertEquals(0, messages.update(messages.get(first).get.copy(idmessage = -17), "u17b"))
      val (toB, toC) = (UserMessageDest("u17_msg", Some("u17_b"), None, first), UserMessageDest("u17_msg", Some("u17_c"), None, first))
      // Each recipient row ties a message id to a login and a destination login, and each insert
      // writes one row.
      assertEquals(3, dests.insert(toB) + dests.insert(toC) + dests.insert(UserMessageDest("u17_b", Some("u17_msg"), None, second)))
      assertEquals(Set("u17_b", "u17_c"), dests.getById(first).flatMap(_.loginDest).toSet)
      val read = new DateTime(2020, 2, 3, 4, 5)
      assertEquals(1, dests.update(first, toB.copy(dateLecture = Some(read))))
      assertEquals(Seq(Some(read.getMillis)), dests.get("u17_msg", "u17_b").map(_.dateLecture.map(_.getMillis)))
      // getByDest looks for rows whose destination is the login, so only the reply from u17_b
      // comes back.
      assertEquals(Seq(second), dests.getByDest("u17_msg").map(_.idmessage))
      assertEquals(1, dests.deleteConv("u17_msg", "u17_b"))
      assertEquals(1, dests.delete(toC))
      // Once both of its recipient rows are gone, u17_msg has none left, and deleteByLogin for
      // u17_b finds its one reply.
      assertEquals((0, 1), (dests.getByLogin("u17_msg").size, dests.deleteByLogin("u17_b")))
      // Deleting by CMS removes the first message, the only one tied to 1717.
      assertEquals(1, messages.deleteByCms(1717))
      assertEquals(None, messages.get(first))
      assertEquals(1, messages.delete(second))
    } finally {
      // Cleanup by login and by each destination also covers rows left behind when an assertion
      // fails part way.
      messages.deleteByLogin("u17_msg")
      Seq("u17_b", "u17_c", "u17_msg").foreach(dests.deleteByDest)
    }
  }

  @Test def statisticsGiveTheLastConnectionAndCGUVersion(): Unit = {
    val dao = Start.instanceOf[UserStatisticDao]
    try {
      val (first, _) = dao.create(StatisticInput("u17_stat", "LOGIN", "HOME", None))
      // create returns the new id with 1, the rows written, and ids are consecutive.
      assertEquals((first + 1, 1), dao.create(StatisticInput("u17_stat", "LOGIN", "PIEZO", None)))
      dao.create(StatisticInput("u17_stat", "CGU", "HOME", Some("v2")))
      // The CGU row, written after the PIEZO login, is not taken as a connection, so the last
      // connection is still PIEZO.
      assertEquals(Some("PIEZO"), dao.getLastConnection("u17_stat").map(_.module))
      assertEquals(None, dao.getLastConnection("u17_none"))
      // getCGUDate returns the CGU row's value, v2.
      assertEquals(Some("v2"), dao.getCGUDate("u17_stat"))
      // Only the two LOGIN rows match that type, while get and getAll count all three.
      assertEquals(2, dao.getListOfStatistics("u17_stat", "LOGIN").size)
      assertEquals(3, dao.get("u17_stat").size)
      assertEquals(3, dao.getAll().count(_.login == "u17_stat"))
    } finally db.withConnection { implicit c => SQL"DELETE FROM statistiques_utilisateurs WHERE login = 'u17_stat'".executeUpdate() }
  }
}
