/*
 * Tests station-side DAOs from Start on the shared database. They cover data types per project,
 * the fixed data types of each station type, thresholds per station, update and job-execution
 * stamps, and links between stations. Tests write rows under their own codes (912…, BSS912…) and
 * clean up; several do so in finally blocks, so the rows go even when an assertion fails. Setup
 * and cleanup use anorm's SQL interpolator on connections from db: the #$ form splices table and
 * column names as raw text, while $ binds values.
 */
package fr.belrabex.daeau.station

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.station.itf.{DataTypeDao, StationThresholdDao}
import fr.belrabex.daeau.quality.domain.input.QualitometerEventInput
import fr.belrabex.daeau.quality.itf.QualitometerEventDao
import fr.belrabex.daeau.station.links.stationlink.{StationLink, StationLinkDao}
import fr.belrabex.daeau.station.model.DataType
import fr.belrabex.daeau.station.threshold.StationThreshold
import fr.belrabex.utils.AnormStationUtilDao
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class StationDaosTest {
  /**
   * Lazy, so the database is looked up on first use, not when the test class is built.
   */
  private lazy val db = Start.instanceOf[Database]

  @Test def dataTypesOfAProjectAreReplacedAsAWhole(): Unit = {
    val dao = Start.instanceOf[DataTypeDao]
    // Every field is set, so the equality check below covers each column the DAO writes and reads
    // back.
    val level = DataType(912301, Some("Level"), Some("T912"), Some(1), Some(true), Some(10L), Some(20L), Some("m"), Some(1),
      Some(true), Some(false), Some(true), Some("1340"), Some(true), Some("27"), Some("#fff"))
    val flow = level.copy(id = 912302, name = Some("Flow"), order = Some(2))
    // setDataTypesByProject replaces the project's whole list; here the count is the two rows
    // written.
    assertEquals(2, dao.setDataTypesByProject("T912", Seq(level, flow)))
    assertEquals(Set(level, flow), dao.getDataTypesByProject("T912").toSet)
    // two rows deleted, one inserted
    assertEquals(3, dao.setDataTypesByProject("T912", Seq(flow.copy(order = Some(5)))))
    assertEquals(Seq(flow.copy(order = Some(5))), dao.getDataTypesByProject("T912"))
    assertTrue(dao.getAllDataTypes().contains(flow.copy(order = Some(5))))
    // An empty list only deletes, so the count is the one row that was left.
    assertEquals(1, dao.setDataTypesByProject("T912", Seq()))
    assertTrue(dao.getDataTypesByProject("T912").isEmpty)
  }

  @Test def fixedDataTypesComeOnceEachAndAStoredOneWithTheSameIdWins(): Unit = {
    val dao = Start.instanceOf[DataTypeDao]
    db.withConnection { implicit c =>
      // Ids -1 and 912303 go to project SIES, which the piezometer lookup reads, and id 2 to SIP,
      // which the pluviometer lookup reads, as the checks below show.
      SQL"""insert into parametrage_data (id, libelle, projet, couleur) values
            (-1, 'Custom912', 'SIES', 'red'), (912303, 'Other912', 'SIES', null), (2, 'Mine912', 'SIP', 'blue')""".executeUpdate()
    }
    try {
      val piezo = dao.getPiezoDataTypes()
      // The stored -1 replaces the fixed type with that id and appears once.
      assertEquals(Seq(Some("Custom912")), piezo.filter(_.id == -1).map(_.name))
      // A fixed type with no stored row of its id is kept.
      assertEquals(Seq(Some("Prélèvements")), piezo.filter(_.id == -2).map(_.name))
      assertTrue(piezo.exists(_.name.contains("Other912")))
      val pluvio = dao.getPluvioDataTypes()
      // Fixed ids 1 and 3 keep their names, while id 2 is replaced by the stored row.
      assertEquals(Seq(Some("Pluie"), Some("Mine912"), Some("ETP")), Seq(1, 2, 3).flatMap(id => pluvio.filter(_.id == id).map(_.name)))
      assertEquals(Seq("Hauteur", "Débit", "Vitesse"), dao.getHydroDataTypes().filter(d => d.id >= 4 && d.id <= 6).flatMap(_.name))
    } finally db.withConnection { implicit c =>
      SQL"delete from parametrage_data where libelle in ('Custom912', 'Other912', 'Mine912')".executeUpdate()
    }
  }

  /**
   * id and code stay empty, so the read-back check can fill them from list position and station.
   */
  private def threshold(name: String, value: Double, dataType: String = "1") = StationThreshold(name = Some(name),
    value = Some(value), color = Some(2.0), isOverrunThreshold = Some("1"), month01 = Some(0.5), dataType = Some(dataType),
    htmlColor = Some("#f00"))

  @Test def thresholdsOfEachStationTypeAreNumberedInListOrder(): Unit = {
    val dao = Start.instanceOf[StationThresholdDao]
    // Each station type is written in a different case, and the hydrometric code is a number.
    Seq(("BSS912", "piezometry"), ("P912", "PLUVIOMETRY"), ("912", "hydrometry")).foreach { case (code, stationType) =>
      val written = Seq(threshold("low", 1), threshold("high", 2))
      assertEquals(2, dao.update(code, stationType, written))
      // A second station, code+0, shows that replacing one station's thresholds leaves the other's
      // in place.
      assertEquals(1, dao.update(code + "0", stationType, Seq(threshold("other", 3))))
      val read = dao.get(code, stationType)
      // Ids run 1, 2 … in the order of the list written, and each threshold read back carries its
      // station code.
      assertEquals(written.zipWithIndex.map { case (t, i) => t.copy(id = Some(i + 1), code = Some(code)) }, read.sortBy(_.id))
      assertTrue(read.toSet.subsetOf(dao.getAllStationThresholds(stationType).toSet))
      // The count is of rows inserted, so clearing two thresholds returns 0.
      assertEquals(0, dao.update(code, stationType, Seq()))
      assertTrue(dao.get(code, stationType).isEmpty)
      assertEquals(1, dao.get(code + "0", stationType).size)
      dao.update(code + "0", stationType, Seq())
    }
  }

  @Test def thresholdsWithADataTypeReplaceOnlyThatType(): Unit = {
    val dao = Start.instanceOf[StationThresholdDao]
    dao.update("BSS913", "piezometry", Seq(threshold("a", 1, "1"), threshold("b", 2, "2")))
    // Only thresholds of data type 2 are replaced: b goes, and c is written with data type 2 from
    // the argument, not its own 9.
    assertEquals(1, dao.updateWithDataType("BSS913", "piezometry", 2, Seq(threshold("c", 3, "9"))))
    assertEquals(Set("a" -> Some("1"), "c" -> Some("2")), dao.get("BSS913", "piezometry").map(t => t.name.get -> t.dataType).toSet)
    dao.update("BSS913", "piezometry", Seq())
    // a hydrometric station code must be a number
    assertTrue(scala.util.Try(dao.update("H-913", "HYDROMETRY", Seq(threshold("x", 1)))).isFailure)
    assertTrue(scala.util.Try(dao.get("H-913", "hydrometry")).isFailure)
  }

  @Test def updateAndExecutionDatesOfStations(): Unit = db.withConnection { implicit c =>
    SQL"insert into qualitometres (codequalitometre, codebss) values (912401, 'BSS912401')".executeUpdate()
    // An existing qualitometer is stamped (1 row), while an unknown id changes nothing (0).
    assertEquals(1, AnormStationUtilDao.setQualitometerUpdateDate(912401, "tester"))
    assertEquals(1, AnormStationUtilDao.setQualitometerExecutionDate(912401, 77))
    assertEquals(0, AnormStationUtilDao.setQualitometerUpdateDate(912402, "tester"))
    val (login, job, date) = SQL"select loginmaj, jobexecutionid, datemaj from qualitometres where codequalitometre = 912401"
      .as((SqlParser.str(1) ~ SqlParser.int(2) ~ SqlParser.date(3)).map { case l ~ j ~ d => (l, j, d) }.single)
    assertEquals(("tester", 77), (login, job))
    // The update date is set to the current time, so it falls within a minute of this check.
    assertTrue(System.currentTimeMillis() - date.getTime < 60000)
    SQL"delete from qualitometres where codequalitometre = 912401".executeUpdate()
    // the update dates of the other station types, each in its own table
    val others = Seq(("piezometres", "codepiezometre", (id: Int) => AnormStationUtilDao.setPiezometerUpdateDate(id, "tester")),
      ("pluviometres", "codepluviometre", (id: Int) => AnormStationUtilDao.setPluviometerUpdateDate(id, "tester")),
      ("aep_installations", "codeinstallation", (id: Int) => AnormStationUtilDao.setInstallationUpdateDate(id, "tester")),
      ("stations_hydro", "codestation", (id: Int) => AnormStationUtilDao.setHydrologicalStationUpdateDate(id, "tester")))
    // Each entry is (table, code column, setter), and the same insert, stamp, read and delete run
    // on every station type.
    others.foreach { case (table, code, set) =>
      // #$ puts the table and column names into the text, since identifiers can't be bound
      // parameters.
      SQL"insert into #$table (#$code) values (912401)".executeUpdate()
      assertEquals((1, 0), (set(912401), set(912402)))
      assertEquals(Some("tester"), SQL"select loginmaj from #$table where #$code = 912401".as(SqlParser.str(1).singleOpt))
      SQL"delete from #$table where #$code = 912401".executeUpdate()
    }
    SQL"insert into piezometres (codepiezometre) values (912401)".executeUpdate()
    assertEquals(1, AnormStationUtilDao.setPiezometerExecutionDate(912401, 78))
    assertEquals(Some(78), SQL"select jobexecutionid from piezometres where codepiezometre = 912401".as(SqlParser.int(1).singleOpt))
    SQL"delete from piezometres where codepiezometre = 912401".executeUpdate()
  }

  @Test def stationLinksAreFoundAndReplacedInBothDirections(): Unit = {
    val dao = Start.instanceOf[StationLinkDao]
    assertEquals(1, dao.add(StationLink("BSS912L1", 3, "BSS912L2", 3, Some("T"))))
    assertEquals(1, dao.add(StationLink("BSS912L3", 1, "BSS912L1", 3)))
    // exists matches a link in either direction: the first pair reverses the stored one, and the
    // second is stored as BSS912L3 to BSS912L1.
    assertTrue(dao.exists("BSS912L2", 3, "BSS912L1", 3) && dao.exists("BSS912L1", 3, "BSS912L3", 1))
    // The station types must match too.
    assertFalse(dao.exists("BSS912L1", 3, "BSS912L2", 1))
    // both links of BSS912L1 are deleted, the new one added
    assertEquals(3, dao.update(Seq(StationLink("BSS912L1", 3, "BSS912L4", 7)), 3, "BSS912L1"))
    assertEquals((false, true), (dao.exists("BSS912L3", 1, "BSS912L1", 3), dao.exists("BSS912L1", 3, "BSS912L4", 7)))
    db.withConnection(implicit c => SQL"insert into qualitometres (codequalitometre, codebss) values (912601, 'BSS912L1')".executeUpdate())
    try {
      // The station id is turned into its code through qualitometres (912601 is BSS912L1): one
      // link is deleted and one added.
      assertEquals(2, dao.update(Seq(StationLink("BSS912L1", 3, "BSS912L5", 7)), 3, 912601))
      // No qualitometer has id 912699, so nothing is deleted or added.
      assertEquals(0, dao.update(Seq(StationLink("BSS912L1", 3, "BSS912L6", 7)), 3, 912699))
      // The link is named in reverse and is still deleted; a second delete finds nothing.
      assertEquals(1, dao.delete(StationLink("BSS912L5", 7, "BSS912L1", 3)))
      assertEquals(0, dao.delete(StationLink("BSS912L5", 7, "BSS912L1", 3)))
    } finally db.withConnection(implicit c => SQL"delete from qualitometres where codequalitometre = 912601".executeUpdate())
  }

  @Test def linkedStationsTheirDetailsAndEvents(): Unit = {
    val dao = Start.instanceOf[StationLinkDao]
    db.withConnection { implicit c =>
      SQL"insert into qualitometres (codequalitometre, codebss, nom, x) values (912701, 'BSS912Q', 'Quality912', 1.5)".executeUpdate()
      // Piezometer 912705 shares the BSS code of qualitometer 912701, which the same-code link
      // below rests on.
      SQL"""insert into piezometres (codepiezometre, codebss, nom) values (912702, 'BSS912P', 'Piezo912'),
            (912705, 'BSS912Q', 'Same912')""".executeUpdate()
      SQL"insert into aep_installations (codeinstallation, identifiant, nom) values (912703, 'INST912', 'Inst912')".executeUpdate()
      SQL"insert into stations_hydro (codestation, codehydro, nom) values (912704, 'H912', 'Hydro912')".executeUpdate()
      SQL"insert into evenements (codepiezometre, numero, commentaires) values (912702, 1, 'piezo event')".executeUpdate()
    }
    Start.instanceOf[QualitometerEventDao].insert(QualitometerEventInput(912701, new org.joda.time.DateTime(), campaignCode = None))
    dao.add(StationLink("BSS912Q", 3, "BSS912P", 1, Some("T1")))
    dao.add(StationLink("INST912", 7, "BSS912Q", 3))
    dao.add(StationLink("BSS912P", 1, "H912", 4))
    try {
      // the piezometer of the same code comes as a link too, and counts with the other piezometer
      val links = dao.get("BSS912Q", 3)
      // Tuples of linked code, type, id, link type and count type. The count type is 2 for the two
      // piezometers and 1 for the installation, and H912, linked only to BSS912P, is absent.
      assertEquals(Set(("BSS912P", 1L, 912702, Some("T1"), 2), ("BSS912Q", 1L, 912705, None, 2), ("INST912", 7L, 912703, None, 1)),
        links.map(l => (l.stationLinkedCode, l.stationLinkedType, l.stationLinkedId, l.linkType, l.countType)).toSet)
      // Each link carries the id, name and x of the station asked for.
      assertTrue(links.forall(l => l.id == 912701 && l.name.contains("Quality912") && l.x.contains(1.5)))
      // With the code in lower case, only the same-code piezometer is found, and its code comes
      // back as given.
      assertEquals(Seq(("bss912q", 1L, 912705)), dao.get("bss912q", 3).map(l => (l.stationLinkedCode, l.stationLinkedType, l.stationLinkedId)))
      // the links of the linked stations, but those back to the station itself
      assertEquals(Set(("BSS912P", 2), ("BSS912Q", 2), ("INST912", 1), ("H912", 1)),
        dao.getDeeper("BSS912Q", 3).map(l => (l.stationLinkedCode, l.countType)).toSet)
      // From piezometer BSS912P, the quality events of the linked qualitometer appear, while its
      // own piezometer event does not.
      val (quality, piezometry, _, _, installation, _) = dao.getStationEvents("BSS912P", 1)
      assertEquals((Seq(912701.0), Seq(), Seq()), (quality.map(_.code), piezometry, installation))
      // From the qualitometer, the second element holds the events of linked piezometer 912702.
      assertEquals(Seq(Some("piezo event")), dao.getStationEvents("BSS912Q", 3)._2.map(_.comment))
      assertTrue(dao.get("BSS912NONE", 3).isEmpty)
    } finally db.withConnection { implicit c =>
      // The H912 link is stored under BSS912P, so this delete covers all three links.
      SQL"delete from lien_stations where idstation in ('BSS912Q', 'INST912', 'BSS912P')".executeUpdate()
      SQL"delete from qualitometres where codequalitometre = 912701".executeUpdate()
      SQL"delete from evenements_qualito where codequalitometre = 912701".executeUpdate()
      SQL"delete from piezometres where codepiezometre in (912702, 912705)".executeUpdate()
      SQL"delete from evenements where codepiezometre = 912702".executeUpdate()
      SQL"delete from aep_installations where codeinstallation = 912703".executeUpdate()
      SQL"delete from stations_hydro where codestation = 912704".executeUpdate()
    }
  }
}
