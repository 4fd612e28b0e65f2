/*
 * Checks QualitometerDao against the database that Start provides. withQualitometers inserts two
 * qualitometers, the first with contributor, network, usage and landmark links and the second with
 * fewer, then hands their ids to the test body and deletes both afterwards, even when the body
 * fails. Each test reads, searches, updates and deletes through the DAO. Where the DAO joins on
 * data it does not create, the test writes those rows with Anorm SQL on the same Database and
 * removes them in a finally block.
 */
package fr.belrabex.daeau.quality

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.quality.domain.{QualitometerLinks, QualitometerWithLinks}
import fr.belrabex.daeau.quality.itf.QualitometerDao
import fr.belrabex.daeau.station.domain.input.GetAllQueryParams
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.links.network.StationNetwork
import fr.belrabex.daeau.station.links.usages.Usage
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class QualitometerDaoTest {
  /**
   * The DAO is fetched when the class is built, while db is lazy and only fetched once a test runs
   * raw SQL.
   */
  private val dao = Start.instanceOf[QualitometerDao]
  private lazy val db = Start.instanceOf[Database]
  private val day = new DateTime(2018, 2, 3, 0, 0)

  /**
   * The ids reach the body as Int, converted from the numeric id that insert returns.
   */
  private def withQualitometers(test: (Int, Int) => Unit): Unit = {
    val first = QualitometerWithLinks(None, "BSS913Q1", name = Some("Spring 913"), townCode = Some("91301"),
      watershed = Some(913), qualitometerType = Some(913),
      link_contributors = Some(Seq(StationContributorLink(0, Some(913701), None, None, Some("REF913"), Some(1), None))),
      link_networks = Some(Seq(StationNetwork(0, Some(913801), Some(day), None))),
      link_usages = Some(Seq(Usage(0, None, None, Some(2), Some("drinking")))),
      link_landmarks = Some(Seq(Landmark(0, startDate = Some(day), height = Some(1.5)))))
    // insert gives an Option of (rows written, id), and get fails the test on None. The expected 5
    // is the qualitometer row plus one row for each of its four one-element link lists.
    val (written, id1) = dao.insert(first).get
    assertEquals(5, written)
    // The copy keeps the network and usage links and the qualitometerType 913 of the first but has
    // no watershed, so later lookups by watershed find only the first.
    val id2 = dao.insert(first.copy(code = "BSS913Q2", name = Some("Other"), townCode = None, watershed = None,
      link_contributors = None, link_landmarks = None)).get._2
    // The ids are expected to be consecutive; the delta of 0 makes this an exact comparison of
    // doubles.
    assertEquals(id1 + 1, id2, 0)
    // Only ids that dao.get still finds are deleted, so a test that has already deleted a
    // qualitometer does not break the cleanup.
    try test(id1.toInt, id2.toInt) finally Seq(id1, id2).foreach(id => dao.get(id.toInt).foreach(dao.delete(id.toInt, _)))
  }

  @Test def insertReadUpdateAndDeleteWithLinks(): Unit = withQualitometers { (id1, id2) =>
    assertEquals(Some("Spring 913"), dao.get(id1).flatMap(_.name))
    // The lookup by code is expected to ignore case.
    assertEquals(Some(id1.toDouble), dao.get("bss913q1").map(_.id))
    assertEquals(Some("BSS913Q2"), dao.getBSSCode(id2))
    val read = dao.getWithLinks("BSS913Q1").get
    assertEquals((Some(id1.toDouble), Seq(Some("REF913")), Seq(Some(913801)), Seq(Some(1.5))),
      (read.id, read.link_contributors.get.map(_.internalReference), read.link_networks.get.map(_.idNetwork),
        read.link_landmarks.get.map(_.height)))
    // A link list that was not given at insert reads back as an empty Seq, not None.
    assertEquals(Some(Seq()), read.link_casings)
    // links given as None are left as they are
    assertEquals(1, dao.update(new QualitometerWithLinks(dao.get(id1).get.copy(name = Some("Renamed")),
      QualitometerLinks(id1, link_networks = Some(Seq())))))
    // Only the networks were replaced (by an empty list); the one usage and the one contributor
    // from the insert remain.
    val updated = dao.getWithLinks(id1).get
    assertEquals((Some("Renamed"), Some(Seq()), 1, 1), (updated.name, updated.link_networks, updated.link_usages.get.size,
      updated.link_contributors.get.size))
    // The second qualitometer's copied usage, with code 2, is replaced by a single usage with code
    // 3.
    assertEquals(1, dao.updateLinks(QualitometerLinks(id2, link_usages = Some(Seq(Usage(0, None, None, Some(3), None))))))
    assertEquals(Seq(Some(3)), dao.getWithLinks(id2).get.link_usages.get.map(_.usageCode))
    // This station link is keyed by the qualitometer's code, not its id, to check that delete also
    // removes links found by code.
    db.withConnection(implicit c => SQL"insert into lien_stations values ('BSS913Q1', 3, 'BSS913P', 1, null)".executeUpdate())
    assertEquals(1, dao.delete(id1, dao.get(id1).get))
    assertEquals((None, None), (dao.get(id1), dao.getWithLinks("BSS913Q1")))
    db.withConnection { implicit c =>
      assertEquals(0, SQL"select count(*) from lien_stations where idstation = 'BSS913Q1'".as(SqlParser.scalar[Int].single))
      // The usage links, keyed by the numeric id, must be gone as well.
      assertEquals(0, SQL"select count(*) from lien_qualito_usages where codequalitometre = $id1".as(SqlParser.scalar[Int].single))
    }
  }

  @Test def listsFiltersAndLookups(): Unit = withQualitometers { (id1, id2) =>
    val ids = Seq(id1.toDouble, id2.toDouble)
    // Subsets, because the database may hold other qualitometers.
    assertTrue(ids.toSet.subsetOf(dao.getIds().toSet) && ids.toSet.subsetOf(dao.getAll().map(_.id).toSet))
    // The order of getAll is not relied on, so the ids are sorted before comparing.
    assertEquals(ids, dao.getAll(ids).map(_.id).sorted)
    assertTrue(dao.getAll(Seq[Double]()).isEmpty)
    // The helper passes a limit and a search text in GetAllQueryParams, and optionally a list of
    // allowed station ids.
    val search = (text: String, limit: Option[Int], allowed: Option[Seq[Int]]) =>
      dao.getAllLight(Some(GetAllQueryParams(limit, Some(text), None, None, None)), allowed).map(_.code)
    assertEquals(Seq("BSS913Q1", "BSS913Q2"), search("bss913q", None, None))
    // The text also matches the name: "spring 913" finds "Spring 913" regardless of case.
    assertEquals(Seq("BSS913Q1"), search("spring 913", None, None))
    // With a limit of 1, only the first of the two matching codes is kept.
    assertEquals(Seq("BSS913Q1"), search("BSS913Q", Some(1), None))
    assertEquals(Seq("BSS913Q2"), search("BSS913Q", None, Some(Seq(id2))))
    // An empty allowed list gives no result at all, unlike None, which puts no restriction on the
    // search.
    assertTrue(search("BSS913Q", None, Some(Seq())).isEmpty && dao.getAllLight(allowedStation = Some(Seq())).isEmpty)
    assertEquals(Seq("BSS913Q1", "BSS913Q2"), dao.getAllLight(Seq(id1, id2)).map(_.code).sorted)
    assertEquals(Seq(id1.toDouble), dao.getAllWithGeoOutputByIds(Seq(id1.toDouble)).map(_.id))
    assertTrue(dao.getAllWithGeoOutput().exists(_.id == id2) && dao.getAllCodes().exists(_.code == "BSS913Q2"))
    assertTrue(dao.getAllTypes().contains(913.0))
    assertEquals(Seq(id1.toDouble), dao.getByWaterShed(913).map(_.id))
    assertEquals(Some(id2.toDouble), dao.getQualitometerIdByFileName("import_BSS913Q2_2018.csv"))
    // These rows supply the first qualitometer's town 91301, its contributor 913701, user u913's
    // access to the second qualitometer (identifier stored as text), and campaign 913 rows that
    // give the two stations different typestation values.
    db.withConnection { implicit c =>
      SQL"insert into communes (codecommune, nom) values ('91301', 'Town913')".executeUpdate()
      SQL"insert into intervenants (codeintervenant, nom) values (913701, 'facebook')".executeUpdate()
      SQL"insert into utilisateurs_stations (login, typestation, identifiant) values ('u913', 'QUALITO', ${id2.toString})".executeUpdate()
      SQL"insert into campagnes_sites (codecampagne, codesite, typestation) values (913, $id1, 3), (913, $id2, 1)".executeUpdate()
    }
    try {
      assertEquals(Seq(Some("Town913")), dao.getAllEDILABO(Seq(id1.toDouble)).map(_.cityName))
      assertEquals(Seq("BSS913Q2"), dao.getAll("u913").map(_.code))
      // Only the first qualitometer, whose campaign row has typestation 3, is expected for the
      // campaign.
      assertEquals(Seq("BSS913Q1"), dao.getAllByCampaign(913).map(_.code))
      assertEquals(Some("REF913"), dao.getInternalReference(id1))
      assertEquals(Some("REF913"), dao.getInternalReferenceByIntervenant(id1, 913701))
      assertEquals(Some("BSS913Q1"), dao.getInternalReferenceByCode("REF913").map(_.code))
      assertTrue(dao.getAllOldOrNewBssCodes().exists(c => c.id == id1 && c.code == "REF913"))
      // a station is found by its code first, else by an internal reference
      assertEquals(Some("BSS913Q2"), dao.findStation("REF913", "bss913q2").map(_.code))
      // The reference is matched regardless of case when no station has the given code.
      assertEquals(Some("BSS913Q1"), dao.findStation("ref913", "BSS913NONE").map(_.code))
      assertEquals(None, dao.findStation("none", "none"))
    } finally db.withConnection { implicit c =>
      // Each row is deleted by the same key it was inserted with.
      SQL"delete from communes where codecommune = '91301'".executeUpdate()
      SQL"delete from intervenants where codeintervenant = 913701".executeUpdate()
      SQL"delete from utilisateurs_stations where login = 'u913'".executeUpdate()
      SQL"delete from campagnes_sites where codecampagne = 913".executeUpdate()
    }
  }

  @Test def statisticsOfTheOperations(): Unit = withQualitometers { (id1, id2) =>
    db.withConnection { implicit c =>
      // Two operations on the first qualitometer, two years apart; the second qualitometer has
      // none.
      SQL"""insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values
            ($id1, 1, ${day.toDate}), ($id1, 2, ${day.plusYears(2).toDate})""".executeUpdate()
    }
    try {
      val stats = dao.getAllWithStats(Some(GetAllQueryParams(None, Some("BSS913Q"), None, None, None)))
      // For the first qualitometer, the history runs from the earliest to the latest operation
      // date, with 2 operations and 1 contributor; the second has no operations, so its fields are
      // None and it has 0 contributors.
      assertEquals(Seq((Some(day), Some(day.plusYears(2)), Some(2L), 1), (None, None, None, 0)),
        stats.map(s => (s.historyStart, s.historyEnd, s.operationCount, s.contributors.size)))
      assertEquals(Seq(id2.toDouble), dao.getAllWithStats(allowedStation = Some(Seq(id2))).map(_.id))
      assertTrue(dao.getAllWithStats(allowedStation = Some(Seq())).isEmpty)
      assertEquals(Seq(Some(2L)), dao.getAllWithStats(Seq(id1.toDouble)).map(_.operationCount))
      // Sorted by id, because the order of getListSpecific is not relied on.
      val specific = dao.getListSpecific(Some(Seq(id1, id2))).sortBy(_.id)
      assertEquals(Seq((Some(2L), Some("REF913")), (None, None)), specific.map(s => (s.operationCount, s.interalReferences)))
      assertTrue(dao.getListSpecific(Some(Seq())).isEmpty)
    } finally db.withConnection(implicit c => SQL"delete from qualitometres_points_operations where codequalitometre = $id1".executeUpdate())
  }

  @Test def contactLocationAndExecutionUpdates(): Unit = withQualitometers { (id1, id2) =>
    assertEquals(1, dao.updateContact("u913", id1, Some(7)))
    // The arguments are the login, the id, x, y and the projection, as the reads that follow show.
    assertEquals(1, dao.updateLocalisation("v913", id2, 10, 20, 26))
    assertEquals(1, dao.setExecutionId(id1, 913))
    val (first, second) = (dao.get(id1).get, dao.get(id2).get)
    assertEquals((Some(7.0), Some("u913"), Some(913)), (first.contactCode, first.updateLogin, first.jobExecutionId))
    assertEquals((Some(10.0), Some(20.0), Some(26.0), Some("v913")), (second.x, second.y, second.projection, second.updateLogin))
    assertEquals(1, dao.updateQualitometerDate(id2, "w913"))
    assertEquals(Some("w913"), dao.get(id2).flatMap(_.updateLogin))
    // For the unknown id 913999, both updates are expected to touch no row, so their sum is 0.
    assertEquals(0, dao.updateContact("u913", 913999, None) + dao.updateQualitometerDate(913999, "u913"))
  }
}
