/*
 * Tests InstallationDao on the database. It covers insert, reads by id and code, link updates, and
 * lists that name the administrator and operator. It also covers code lookups, merges, deletes,
 * type upserts, geo queries and BSS code changes. Most tests run inside withInstallations on ids
 * 908101 to 908120, seed extra rows with raw SQL and remove them in finally blocks.
 * insertGetUpdateDelete uses the ids that insert returns and deletes those itself. The implicit
 * some lets bare values fill the many Option fields.
 */
package fr.belrabex.daeau.installation

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.installation.Installations._
import fr.belrabex.daeau.installation.domain.{InstallationLinks, InstallationWithLinks}
import fr.belrabex.daeau.installation.itf.InstallationDao
import fr.belrabex.daeau.installation.links.building.Building
import fr.belrabex.daeau.installation.links.tank.zone.TankZone
import fr.belrabex.daeau.installation.model.{InstallationGeo, InstallationType}
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.model.StationCode
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

import scala.language.implicitConversions

/** Installations (ids 908101 to 908120 and the ids that insert gives). */
class InstallationDaoTest {
  private implicit def some[T](value: T): Option[T] = Some(value)
  private lazy val dao = Start.instanceOf[InstallationDao]

  /**
   * Builds a contributor link with the contributor id widened to Long and the other fields None.
   * Built with installation 0, it reads back with the id that insert assigned.
   */
  private def contributor(installation: Int, contributor: Int, kind: Double, reference: Option[String] = None) =
    StationContributorLink(installation, contributor.toLong, None, None, reference, kind, None)

  @Test def insertGetUpdateDelete(): Unit = {
    // For n = 1: month 1, x = 2.5, town 35001, and the only case with floodZone true.
    def installation(n: Int) = InstallationWithLinks(None, s"IT90810$n", s"installation $n", 18, s"description $n",
      new DateTime(2020, n, 1, 0, 0), 1.5 + n, 2.5, 4326.0, townCode = s"3500$n", floodZone = n == 1, sectorId = 7L,
      link_buildings = Seq(Building(0L, n, 1L, 2.5, s"building $n")),
      link_contributors = Seq(contributor(0, 908100 + n, 4)))
    // insert returns the new id and the number of rows written.
    val (first, firstCount) = dao.insert(installation(1))
    val (second, _) = dao.insert(installation(2))
    try {
      // the next id, then the installation and its two links
      assertEquals((first + 1, 3), (second, firstCount))
      val read = dao.get(first).get
      assertEquals((Some("IT908101"), Some("installation 1"), Some(18), Some(2.5), Some("35001"), Some(true), Some(7L)),
        (read.code, read.name, read.installationType, read.x, read.townCode, read.floodZone, read.sectorId))
      // get and exists also accept the installation code.
      assertEquals(Some(second), dao.get("IT908102").map(_.id))
      assertTrue(dao.exists("IT908102"))
      val links = dao.getWithLinks(first).get
      assertEquals(Some(Seq(Building(first.toLong, 1, 1L, 2.5, "building 1"))), links.link_buildings)
      assertEquals(Some(Seq(contributor(first, 908101, 4))), links.link_contributors)
      // Link lists that were never given come back as Some(Nil), not None.
      assertEquals(Some(Nil), links.link_accessTypes)
      assertEquals(Some(first), dao.getWithLinks("IT908101").map(_.id.get))
      // links left out (None) are kept; a given list replaces the stored one
      dao.update(links.copy(name = "renamed", link_contributors = None, link_buildings = Some(Nil)))
      val updated = dao.getWithLinks(first).get
      assertEquals((Some("renamed"), Some(Nil), links.link_contributors), (updated.name, updated.link_buildings, updated.link_contributors))
      // updateInstallation returns 1 for an existing id and 0 for an unknown one.
      assertEquals(1, dao.updateInstallation(dao.get(second).get.copy(name = "second")))
      assertEquals(Some("second"), dao.get(second).get.name)
      assertEquals(0, dao.updateInstallation(read.copy(id = 908199)))
    } finally Seq(first, second).foreach(dao.delete)
    assertEquals((None, None, false), (dao.get(first), dao.get("IT908102"), dao.exists("IT908102")))
    // Contributor links are removed along with the installation.
    assertEquals(Nil, dao.getAllContributorLink().filter(_.idStation == first))
  }

  @Test def listsFilterAndNameTheAdministratorAndTheOperator(): Unit =
    withInstallations(908101 -> 18, 908102 -> 1, 908103 -> 18) {
      withConnection { implicit c =>
        // Names for the contributors and for their types, so the list queries can resolve them.
        SQL"INSERT INTO intervenants (codeintervenant, nom) VALUES (908101, 'Admin'), (908102, 'Operator')".executeUpdate()
        SQL"""INSERT INTO codes_sandre (champ, code, libelle) VALUES ('LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT', 908101, 'administrator'),
              ('LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT', 908102, 'operator')""".executeUpdate()
      }
      try {
        // Each contributor uses its own id as its type, matching the codes_sandre rows above.
        dao.updateLinks(InstallationLinks(908101, Seq(contributor(908101, 908101, 908101), contributor(908101, 908102, 908102))))
        dao.updateLocalisation("locator", 908102, 10.5, 20.5, 2154)
        val ids = Seq(908101, 908102, 908103)
        // The last two arguments choose the contributor types read as administrator and operator;
        // here they pick 908101's two links.
        val all = dao.getAll(None, None, "908101", "908102").filter(o => ids.contains(o.id))
        assertEquals(ids, all.map(_.id))
        assertEquals((Some("Admin"), Some("administrator"), Some("Operator"), Some("operator")),
          (all.head.administratorName, all.head.nameAdministratorType, all.head.operatorName, all.head.nameOperatorType))
        // 908102 has no contributor links, so those fields stay None.
        assertEquals((None, None), (all(1).administratorName, all(1).operatorId))
        val search = Some(GetAllQueryParams(None, Some("installation 90810"), None, None, None))
        // The name search matches both ids in the given list; the ids narrow the result.
        assertEquals(Seq(908101, 908103), dao.getAll(search, Some(Seq(908101, 908103)), "908101", "908102").map(_.id))
        // A search on I908102 finds the installation by code with no id list.
        assertEquals(Seq(908102), dao.getAll(Some(GetAllQueryParams(None, Some("I908102"), None, None, None)), None, None, None).map(_.id))
        // Of the three ids only one passes, the same count as the single type-1 installation,
        // 908102.
        assertEquals(1, dao.getAll(Some(GetAllQueryParams(1, None, None, None, None)), Some(ids), None, None).size)
        assertEquals(Seq(908102L, 908103L), dao.getAllLight(search, Some(Seq(908102, 908103))).map(_.id))
        assertEquals(Seq(908101L, 908102L), dao.getAllLight(Seq(908101, 908102)).map(_.id).sorted)
        assertEquals(ids.toSet, dao.getAllLight().map(_.id.toInt).filter(ids.contains).toSet)
        val specific = dao.getListSpecific("908101", "908102").filter(s => ids.contains(s.id.toInt))
        assertEquals(Seq((Some(908101), Some(908102)), (None, None), (None, None)), specific.map(s => (s.administratorId, s.operatorId)))
        // Ids are given as Doubles; the output carries the coordinates and projection from
        // updateLocalisation.
        assertEquals(Seq(InstallationGeo(908102L, 10.5, 20.5, 2154.0)), dao.getAllWithGeoOutputByIds(Seq(908102.0)))
        assertEquals(Some("locator"), updateLogin(908102))
        assertTrue(dao.getAllWithGeoOutput().contains(InstallationGeo(908102L, 10.5, 20.5, 2154.0)))
        assertEquals(Seq(StationCode(908101, "I908101", "installation 908101")), dao.getCodes(Seq(908101)))
        assertEquals(Seq(908103), dao.getAllByIds(Seq(908103), None, None).map(_.id))
        assertTrue(ids.forall(dao.getIds().contains) && dao.getAllBssCode().contains("I908103"))
        assertEquals(ids.map(id => Some(s"I$id")), dao.getAllJobIds().filter(j => ids.contains(j.id)).sortBy(_.id).map(_.code))
        // updateContact stores the contact as ownerCode and records the login.
        assertEquals(1, dao.updateContact("contact", 908103, 908120))
        assertEquals((Some(908120), Some("contact")), (dao.get(908103).get.ownerCode, updateLogin(908103)))
      } finally withConnection { implicit c =>
        // Some(Nil) clears 908101's contributor links before the contributor rows are deleted.
        dao.updateLinks(InstallationLinks(908101, Some(Nil)))
        SQL"DELETE FROM intervenants WHERE codeintervenant IN (908101, 908102)".executeUpdate()
        SQL"DELETE FROM codes_sandre WHERE code IN (908101, 908102)".executeUpdate()
      }
    }

  @Test def aCodeIsLookedUpAsAContributorReferenceBeforeTheBssCode(): Unit =
    withInstallations(908104 -> 18, 908105 -> 18) {
      try {
        // With no links, I908105 resolves through the BSS code to 908105.
        assertEquals(Some(908105), dao.get("I908105").map(_.id))
        dao.updateLinks(InstallationLinks(908104, Seq(contributor(908104, 908104, 4, "I908105"))))
        // Once 908104 has a contributor link whose reference is I908105, that code resolves to
        // 908104.
        assertEquals(Some(908104), dao.get("I908105").map(_.id))
        assertEquals(None, dao.get("I908199"))
      } finally dao.updateLinks(InstallationLinks(908104, Some(Nil)))
    }

  @Test def mergeFillsTheTargetAndMovesTheLinksItLacks(): Unit =
    withInstallations(908106 -> 18, 908107 -> 18) {
      withConnection { implicit c =>
        // The source, 908106, has an address and a comment; the target, 908107, has only an
        // address.
        SQL"UPDATE aep_installations SET adresse = 'from', commentaire = 'from' WHERE codeinstallation = 908106".executeUpdate()
        SQL"UPDATE aep_installations SET adresse = 'to' WHERE codeinstallation = 908107".executeUpdate()
        SQL"INSERT INTO inst_forages (codeinstallation, profondeur) VALUES (908106, 12.5)".executeUpdate()
        SQL"INSERT INTO forages_commentaires (codeinstallation, numeroordre) VALUES (908106, 1), (908107, 2)".executeUpdate()
        SQL"INSERT INTO forages_foration (codeinstallation, numeroordre) VALUES (908106, 3)".executeUpdate()
      }
      try {
        // Arguments are source, target and login.
        dao.mergeInstallation(908106, 908107, "merger")
        val merged = dao.get(908107).get
        // The target keeps its own address, takes the source comment it lacked, and records the
        // merger's login.
        assertEquals((Some("to"), Some("from"), Some("merger")), (merged.address, merged.comments, merged.updateLogin))
        assertEquals(None, dao.get(908106))
        withConnection { implicit c =>
          // The target had no borehole row, so it gets the source's depth.
          assertEquals(Some(12.5), SQL"SELECT profondeur FROM inst_forages WHERE codeinstallation = 908107".as(SqlParser.scalar[Double].singleOpt))
          // The target already had a comment row, so the source's row 1 is dropped, not moved.
          assertEquals(List(908107 -> 2), SQL"SELECT codeinstallation, numeroordre FROM forages_commentaires WHERE codeinstallation IN (908106, 908107)"
            .as((SqlParser.int(1) ~ SqlParser.int(2)).map(SqlParser.flatten).*))
          // The target had no drilling, so the source's drilling moves over.
          assertEquals(List(908107), SQL"SELECT codeinstallation FROM forages_foration WHERE codeinstallation IN (908106, 908107)".as(SqlParser.scalar[Int].*))
        }
      } finally withConnection { implicit c =>
        Seq("inst_forages", "forages_commentaires", "forages_foration")
          .foreach(table => SQL"DELETE FROM #$table WHERE codeinstallation IN (908106, 908107)".executeUpdate())
      }
    }

  @Test def deleteTakesTheInstallationsLinksAlong(): Unit =
    withInstallations(908108 -> 18) {
      dao.updateLinks(InstallationLinks(908108, link_buildings = Seq(Building(908108L, 1, 1L, 1.5, "building"))))
      withConnection { implicit c => SQL"INSERT INTO inst_forages (codeinstallation) VALUES (908108)".executeUpdate() }
      assertEquals(1, dao.delete(908108))
      assertEquals(None, dao.getWithLinks(908108))
      // The building link and the borehole row are gone along with the installation.
      assertEquals(Nil, Start.instanceOf[fr.belrabex.daeau.installation.links.building.BuildingDao].getBuildings(908108))
      assertEquals(None, Start.instanceOf[fr.belrabex.daeau.installation.itf.borehole.InstallationBoreholeDao].get(908108))
    }

  @Test def typesAreReplacedByTheirIds(): Unit = {
    val types = Seq(InstallationType(908101, "first", 1, true), InstallationType(908102, "second", None, false))
    try {
      assertEquals(2, dao.updateInstallationTypes(types))
      // Given only the first type, renamed, the second type is still there afterwards, so types
      // are upserted by id rather than replaced wholesale.
      assertEquals(2, dao.updateInstallationTypes(types.take(1).map(_.copy(name = "renamed"))))
      assertEquals(Seq(types.head.copy(name = "renamed"), types(1)), dao.getInstallationTypes().filter(_.id >= 908101).sortBy(_.id))
    } finally withConnection { implicit c => SQL"DELETE FROM aep_installations_types WHERE typeinstallation IN (908101, 908102)".executeUpdate() }
  }

  @Test def installationsWithGeoOfAnExploitation(): Unit =
    withInstallations(908109 -> 18, 908110 -> 18) {
      withConnection { implicit c =>
        // Geo details, a sampling row, an exploitation link and an AAC row, all keyed by 908109.
        SQL"INSERT INTO lien_installations_info_geo (codeinstallation, parcelle, section) VALUES (908109, 'P1', 'S1')".executeUpdate()
        SQL"INSERT INTO agri_prel (codeinstallation, typeprelevement) VALUES (908109, 2)".executeUpdate()
        SQL"INSERT INTO agri_exploitations_points_prelevements (codeexploitation, codeinstallation) VALUES (908109, 908109)".executeUpdate()
        SQL"INSERT INTO aep_aac (codeaac, nom, description) VALUES (908109, 'aac', 'area')".executeUpdate()
      }
      try {
        // Exploitation 908109 points at installation 908109, which is returned with its parcel,
        // section, sampling type and installation type.
        val ofExploitation = dao.getInstallationWithGeoFromIdExploitation(908109)
        assertEquals(Seq((Some(908109), Some("P1"), Some("S1"), Some(2), Some(18))),
          ofExploitation.map(i => (i.id, i.parcel, i.section, i.sampleType, i.installationType)))
        // 908110 has no geo rows but still appears in the full list.
        assertTrue(Seq(908109, 908110).forall(id => dao.getAllInstallationWithGeo().exists(_.id.contains(id))))
        assertTrue(dao.getAllAAC().exists(a => a.idAAC == 908109L && a.name.contains("aac")))
      } finally withConnection { implicit c =>
        Seq("lien_installations_info_geo", "agri_prel", "agri_exploitations_points_prelevements")
          .foreach(table => SQL"DELETE FROM #$table WHERE codeinstallation = 908109".executeUpdate())
        SQL"DELETE FROM aep_aac WHERE codeaac = 908109".executeUpdate()
      }
    }

  @Test def aNewBssCodeFollowsItsLinksAndTheUsersBookmarks(): Unit =
    withInstallations(908111 -> 18, 908112 -> 18) {
      // Reads the test user's bookmarks and the "bss" station links as source>target strings.
      def codes(implicit c: java.sql.Connection) = (
        SQL"SELECT identifiant FROM utilisateurs_favoris WHERE login = 'bss_user' ORDER BY identifiant".as(SqlParser.scalar[String].*),
        SQL"SELECT idstation || '>' || idstationliee FROM lien_stations WHERE typelien = 'bss'".as(SqlParser.scalar[String].*))
      withConnection { implicit c =>
        SQL"INSERT INTO utilisateurs_favoris (login, identifiant, typestation) VALUES ('bss_user', 'I908111', 7), ('bss_user', 'I908112', 7)".executeUpdate()
        SQL"INSERT INTO lien_stations (idstation, typestation, idstationliee, typestationliee, typelien) VALUES ('I908111', 7, 'X', 7, 'bss')".executeUpdate()
      }
      try {
        // Arguments are id, former code, new code and login; the call returns 1.
        assertEquals(1, dao.changeBssCode(908111, Some("I908111"), "NEW908111", "bss_user"))
        assertEquals(1, dao.changeBssCode(908112, None, "NEW908112", "bss_user"))
        assertEquals(Seq(Some("NEW908111"), Some("NEW908112")), Seq(908111, 908112).map(dao.get(_).get.code))
        // without the former code, the bookmarks are left as they were
        assertEquals((List("I908112", "NEW908111"), List("NEW908111>X")), withConnection(codes(_)))
      } finally withConnection { implicit c =>
        SQL"DELETE FROM utilisateurs_favoris WHERE login = 'bss_user'".executeUpdate()
        SQL"DELETE FROM lien_stations WHERE typelien = 'bss'".executeUpdate()
      }
    }
}
