package fr.belrabex.daeau.quality

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.quality.domain.input.{EnvironmentalConditionInput, QualitometerEventInput, SearchStateInput}
import fr.belrabex.daeau.quality.itf._
import fr.belrabex.daeau.quality.model._
import fr.belrabex.daeau.station.links.aquifer.{StationAquifer, StationAquiferDao}
import fr.belrabex.daeau.station.links.hydroEntity.{StationHydroEntity, StationHydroEntityDao}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

import scala.util.Try

/**
 * The quality DAOs on qualitometers 913001 and 913002 (codes BSS913001 and BSS913002).
 */
class QualityDaosTest {
  import QualityDaosTest._

  @Test def qualitometerAndTechnicalEvents(): Unit = withStations {
    val dao = Start.instanceOf[QualitometerEventDao]
    assertEquals(1.0, dao.insert(QualitometerEventInput(S1, day, comment = Some("first"), campaignCode = None)), 0)
    assertEquals(2.0, dao.insert(QualitometerEventInput(S1, day, comment = Some("second"), eventType = Some("G"), campaignCode = None)), 0)
    assertEquals(1.0, dao.insert(QualitometerEventInput(S2, day, campaignCode = Some(4))), 0)
    assertEquals(Seq(1.0, 2.0), dao.find(S1).map(_.number).sorted)
    val second = dao.find(S1, 2).get
    assertEquals((Some("second"), Some(day)), (second.comment, second.date))
    dao.update(second.copy(comment = Some("changed"), closeDate = Some(day)))
    assertEquals((Some("changed"), Some(day)), dao.find(S1, 2).map(e => (e.comment, e.closeDate)).get)
    assertEquals(Set(S1 -> Some("BSS913001"), S2 -> Some("BSS913002")),
      dao.getAllWithIds(Seq(S1.toInt, S2.toInt)).map(e => e.code -> e.stationCode).toSet)
    assertTrue(dao.getAll().exists(e => e.code == S1 && e.number == 2))
    assertTrue(dao.getAllWithIds(Seq()).isEmpty)
    assertEquals(1, Start.instanceOf[QualityEventDao].addTechnicalEvent(S1, "technical"))
    assertEquals(Some(Some("T")), dao.find(S1, 3).map(_.eventType))
    assertEquals(1, dao.delete(S1, 1))
    assertEquals(0, dao.delete(S1, 1))
    // a whole new list is numbered from 1 in its order
    assertEquals(2, dao.setQualitometerEvents(S1, Seq(second.copy(number = 7), second.copy(number = 9, comment = Some("last")))))
    assertEquals(Seq(1.0 -> Some("second"), 2.0 -> Some("last")), dao.find(S1).map(e => e.number -> e.comment).sortBy(_._1))
  }

  @Test def qualitometerStates(): Unit = withStations {
    val dao = Start.instanceOf[QualityStateDao]
    db.withConnection { implicit c =>
      SQL"insert into etats (codeetat, libelle, mnemonique) values (913101, 'Good', 'G'), (913102, 'Bad', 'B')".executeUpdate()
    }
    val good = QualitometerState(S1, 913101, Some(day), Some(1.5), Some("c1"))
    assertEquals(1, dao.create(good))
    assertEquals(1, dao.create(QualitometerState(S1, 913102, Some(day.plusYears(1)))))
    assertEquals(1, dao.create(QualitometerState(S2, 913102, Some(day))))
    assertEquals(Set(913101.0 -> Some("Good"), 913102.0 -> Some("Bad")), dao.getQualitometerStates(S1).map(s => s.stateId -> s.stateName).toSet)
    assertEquals(1, dao.update(good.copy(value = Some(2))))
    assertEquals(0, dao.update(good.copy(stateId = 913103)))
    assertEquals(Some(Some(2.0)), dao.getQualitometerStates(S1).find(_.stateId == 913101).map(_.value))
    assertEquals(Set("Good", "Bad"), dao.getAllQualityState().flatMap(_.name).toSet.intersect(Set("Good", "Bad")))
    // by station code, between two dates
    assertEquals(Seq(S1 -> 913101.0), dao.searchStates(SearchStateInput(Some(day.minusDays(1)), Some(day.plusDays(1)), "u",
      Seq("BSS913001"))).map(s => s.qualitometer -> s.stateId))
    assertEquals(2, dao.searchStates(SearchStateInput(None, None, "u", Seq("BSS913001"))).size)
    assertTrue(dao.searchStates(SearchStateInput(None, None, "u")).isEmpty)
    assertEquals(1, dao.updateQualitometerStates(S1, Seq(good)))
    assertEquals(Seq(913101.0), dao.getQualitometerStates(S1).map(_.stateId))
    assertEquals(1, dao.delete(S1, 913101))
    assertEquals(0, dao.delete(S1, 913101))
  }

  @Test def samplePoints(): Unit = withStations {
    val dao = Start.instanceOf[QualitometerPointDao]
    val water = QualitometerPoint(S1, start = Some(day), typ = Some("913A"), name = Some("Water"))
    assertEquals(Some(1.0), dao.insert(water, S1).flatMap(_.codepoint))
    assertEquals(Some(2.0), dao.insert(water.copy(start = Some(day.plusYears(1))), S1).flatMap(_.codepoint))
    assertEquals(2, dao.getCount(S1))
    assertEquals(Seq(1.0, 2.0), dao.get(S1).flatMap(_.idPoint).sorted)
    assertEquals(Some(2), dao.find(S1, Some("913A")).map(_.size))
    assertEquals(Some(0), dao.find(S1, Some("none")).map(_.size))
    assertEquals(Some(1.0), dao.FindByDate(S1, Some("913A"), Some(day.plusMonths(1))))
    assertEquals(None, dao.FindByDate(S1, Some("913A"), Some(day)))
    assertEquals(1.0, dao.update(S1, Some("913A"), Some("Renamed"), Some(1), Some(2), Some(26)), 0)
    assertEquals(1, dao.get(S1).count(_.name.contains("Renamed")))
    // the next point after the date starts at that date
    assertEquals(1.0, dao.updateDate(S1, Some("913A"), Some(day.plusMonths(6))), 0)
    assertEquals(Set(Some(day), Some(day.plusMonths(6))), dao.get(S1).map(_.startDate).toSet)
    // points inserted as a batch are water points numbered from 1
    dao.insertAll(Seq(QualitometerPoint(S2, comment = Some("a")), QualitometerPoint(S2, comment = Some("b"))), S2)
    assertEquals(Seq(Some(1.0) -> Some("031"), Some(2.0) -> Some("031")), dao.get(S2).map(p => p.idPoint -> p.identifiant).sorted)
    assertEquals(3.0, db.withConnection(implicit c => dao.createDefaultPointWC(S2)), 0)
    assertTrue(dao.getAllUniq().contains(UniqPoint(Some("913A"), Some("Water"))))
  }

  @Test def environmentalConditions(): Unit = withStations {
    val dao = Start.instanceOf[EnvironmentalConditionDao]
    def input(measure: Double) = EnvironmentalConditionInput(Some(day), None, Some("cond"), Some(1), Some(2), Some(3), Some(1301),
      Some("27"), Some(measure))
    assertEquals((0.0, 1), dao.create(S1, 5, input(12.5)))
    assertEquals((1.0, 1), dao.create(S1, 5, input(13.5)))
    assertEquals((0.0, 1), dao.create(S1, 6, input(14.5)))
    assertEquals(Seq(12.5, 13.5), dao.getAll(S1, 5).flatMap(_.measure).sorted)
    assertEquals(1, dao.update(S1, 5, 1, input(20)))
    assertEquals(Some(Some(20.0)), dao.get(S1, 5, 1).map(_.measure))
    assertEquals(0, dao.update(S1, 5, 9, input(20)))
    assertEquals(1, dao.delete(S1, 5, 0))
    assertEquals(None, dao.get(S1, 5, 0))
    assertEquals(0, dao.delete(S1, 5, 0))
  }

  @Test def pointOperationEnvironmentsGoToTheOperationOfTheirDay(): Unit = withStations {
    val dao = Start.instanceOf[QualitometerPointOperationsEnvDao]
    db.withConnection { implicit c =>
      SQL"insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values ($S1, 4, ${day.plusHours(9).toDate})"
        .executeUpdate()
    }
    def env(param: Double, value: Double, date: DateTime = day) = QualitometerPointOperationsEnv(S1, dteMeasure = Some(date),
      param = Some(param), data = Some(value))
    assertEquals(1, dao.insert(env(1301, 10), 0))
    assertEquals(1, dao.insert(env(1302, 20), 0))
    // a parameter already measured is kept, unless the update type is 1
    assertEquals(0, dao.insert(env(1301, 11), 0))
    assertEquals(1, dao.insert(env(1301, 12), 1))
    val conditions = Start.instanceOf[EnvironmentalConditionDao]
    assertEquals(Set(1301.0 -> Some(12.0), 1302.0 -> Some(20.0)), conditions.getAll(S1, 4).map(c => c.parameterCode.get -> c.measure).toSet)
    // without an operation that day a point is made for the day and the measure has operation 0
    assertEquals(1, dao.insert(env(1301, 30, day.plusDays(3)), 0))
    assertEquals(Seq(Some(30.0)), conditions.getAll(S1, 0).map(_.measure))
    assertEquals(Seq(Some(1.0)), Start.instanceOf[QualitometerPointDao].get(S1).map(_.idPoint))
  }

  @Test def samplesLaboratoryNumbersAndReferences(): Unit = withStations {
    val dao = Start.instanceOf[SampleDao]
    db.withConnection { implicit c =>
      SQL"""insert into prelevements (numprelevement, codequalitometre, codeoperation, numlaboprincipal, referencelaboprincipal)
            values (1, $S1, 1, 'L1', 'R1'), (2, $S1, 2, 'L2', null), (3, $S2, 1, 'L3', 'R3')""".executeUpdate()
    }
    assertEquals(Seq("L1", "L2"), dao.getAllNumLabo(S1).sorted)
    assertEquals(Seq("R1"), dao.getAllRefMainLabo(S1))
    assertEquals(Some("L3"), dao.getNumLabo(S2, 1))
    assertEquals(Some("R1"), dao.getRefMainLabo(S1, 1))
    assertEquals(None, dao.getNumLabo(S2, 2))
  }

  @Test def userListsAndTheirStations(): Unit = withStations {
    val dao = Start.instanceOf[UserListDao]
    db.withConnection { implicit c =>
      SQL"""insert into utilisateurs_listes (module, codeliste, libelleliste, tri, selectionfiltre, loginmaj, requete) values
            ('QUALITO', 'L913A', 'Mine', 'nom', 'SELECT * FROM qualitometres WHERE codequalitometre = 913001', 'u913', 'O'),
            ('PIEZO', 'L913B', 'Public', 'nom', 'SELECT * FROM piezometres', null, 'O'),
            ('QUALITO', 'L913C', 'Public', 'nom', 'SELECT * FROM qualitometres WHERE codebss = ''BSS913002''', null, 'O'),
            ('QUALITO', 'L913D', 'Other', 'nom', 'SELECT * FROM qualitometres', 'v913', 'O')""".executeUpdate()
    }
    val codes = (login: String, modules: Option[Seq[String]]) => dao.findByLogin(login, modules).map(_.code).filter(_.startsWith("L913")).toSet
    assertEquals(Set("L913A", "L913B", "L913C"), codes("u913", None))
    assertEquals(Set("L913A", "L913C"), codes("u913", Some(Seq("QUALITO"))))
    assertEquals(Seq("BSS913001"), dao.findCodeStations("L913A").map(_.code))
    assertEquals(Seq("BSS913002"), dao.findCodeStations("L913C").map(_.code))
    assertTrue(dao.findCodeStations("L913B").isEmpty)
    assertTrue(Try(dao.findCodeStations("L913-none")).isFailure)
  }

  @Test def qualitometerListsByTaxonReadTheStationListTable(): Unit = withStations {
    val dao = Start.instanceOf[QualitometerListDao]
    db.withConnection { implicit c =>
      SQL"create table qualitometres_liste_913001 (codetaxon varchar)".executeUpdate()
      SQL"insert into qualitometres_liste_913001 values ('T1'), ('T2')".executeUpdate()
      assertEquals(Some("BSS913001"), dao.getQualitometerByTaxon(S1, "T1").map(_.code))
      assertEquals(None, dao.getQualitometerByTaxon(S1, "T3"))
    }
    try {
      // the second qualitometer has no list table: it is left out
      assertEquals(Seq(Some(S1)), dao.getQualitometersByTaxon(Seq(S1, S2), "T2").map(_.map(_.id)))
    } finally db.withConnection(implicit c => SQL"drop table qualitometres_liste_913001".executeUpdate())
  }

  @Test def locationsAquifersAndHydrologicalEntities(): Unit = withStations {
    val locations = Start.instanceOf[QualitometerLocationDao]
    locations.insert(Location(S1, 26, 1, 2))
    locations.insert(Location(S1, 27, 3, 4))
    assertEquals(Set((26.0, 1.0, 2.0, 0.0), (27.0, 3.0, 4.0, 0.0)), locations.find(S1).map(l => (l.projection, l.x, l.y, l.z)).toSet)
    assertTrue(locations.find(S2).isEmpty)
    Start.instanceOf[StationAquiferDao].setStationAquifers("QUALITY", S1.toInt, Seq(StationAquifer(S1.toInt, Some(7), None, None, None),
      StationAquifer(S1.toInt, Some(8), None, None, None)))
    val aquifers = Start.instanceOf[QualitometerAquiferDao]
    assertEquals(Set(7.0, 8.0), aquifers.find(S1).map(_.idAquifer).toSet)
    assertTrue(aquifers.getAll().contains(QualitometerAquiferLink(S1, 7)))
    Start.instanceOf[StationHydroEntityDao].setHydroEntities("QUALITY", S2.toInt, Seq(
      StationHydroEntity(S2.toInt, Some(5), None, None, None, None, None), StationHydroEntity(S2.toInt, Some(6), None, None, None, None, None)))
    val entities = Start.instanceOf[QualitometerHydrologicalEntityDao]
    assertEquals(Set(5.0, 6.0), entities.find(S2).map(_.idHydrologicalEntity).toSet)
    assertTrue(entities.getAll().contains(QualitometerHydrologicalEntityLink(S2, 6)))
  }

  @Test def hydrobiologicalListsAreNotStored(): Unit = {
    val dao = Start.instanceOf[HydrobioDao]
    assertEquals(0, dao.createList(QualitometerList(S1, 1, 1, Some("l1"), None)) + dao.createList(QualitometerList(S1, 1, 2, None, None)))
    assertTrue(dao.getAllList().isEmpty && dao.getAllQualitometerList(S1).isEmpty && dao.getAllQualitometerOperationList(S1).isEmpty)
  }

  @Test def operationsSituationsAndHydrobiologicalOperations(): Unit = withStations {
    val dao = Start.instanceOf[QualitometerOperationDao]
    db.withConnection { implicit c =>
      SQL"""insert into qualitometres_points (codequalitometre, codepoint, identifiant) values ($S1, 1, '031'), ($S1, 2, '131')""".executeUpdate()
      SQL"""insert into qualitometres_points_operations (codequalitometre, codeoperation, codepoint, datedebut) values
            ($S1, 1, 1, ${day.toDate}), ($S1, 2, 2, ${day.plusDays(1).toDate}), ($S2, 1, null, null)""".executeUpdate()
    }
    assertEquals(Seq(1.0, 2.0), dao.find(S1).map(_.id).sorted)
    assertEquals(Set(S1 -> day, S1 -> day.plusDays(1)), dao.getSituation(Seq(S1, S2)).toSet)
    assertTrue(dao.getSituation(Seq()).isEmpty)
    assertEquals(Seq(2.0), dao.getHydrobioOperations(S1).map(_.id))
  }
}

object QualityDaosTest {
  val S1 = 913001.0
  val S2 = 913002.0
  val day = new DateTime(2019, 5, 6, 0, 0)
  lazy val db: Database = Start.instanceOf[Database]
  private val tables = Seq("evenements_qualito", "lien_qualito_etats", "qualitometres_points", "qualitometres_points_operations",
    "qualitometres_points_operations_env", "prelevements", "qualitometre_localisations", "lien_qualito_aquifere",
    "lien_qualito_entite_hydro", "qualitometres")

  /**
   * Runs the test with the two qualitometers, then deletes every row of theirs.
   */
  def withStations(test: => Unit): Unit = {
    db.withConnection { implicit c =>
      SQL"insert into qualitometres (codequalitometre, codebss, nom) values ($S1, 'BSS913001', 'Q1'), ($S2, 'BSS913002', 'Q2')"
        .executeUpdate()
    }
    try test finally db.withConnection { implicit c =>
      tables.foreach(t => SQL"delete from #$t where codequalitometre in ($S1, $S2)".executeUpdate())
      SQL"delete from etats where codeetat in (913101, 913102)".executeUpdate()
      SQL"delete from utilisateurs_listes where codeliste like 'L913%'".executeUpdate()
    }
  }
}
