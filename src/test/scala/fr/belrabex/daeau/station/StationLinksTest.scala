/*
 * Tests the station link DAOs, each of which writes and reads back a station's list of linked
 * records by station type and station id. Most tests start with roundTrip from the companion
 * object: two records on station A and one on B of the quality type, read by station and in the
 * list of all, then emptied. They then check what each type handles differently: fields kept only
 * for boreholes or missing for some types, and types a DAO rejects. Piezometer tests run in
 * withPiezometer, which reads the change journal some writes add to.
 */
package fr.belrabex.daeau.station

import fr.belrabex.Start
import fr.belrabex.daeau.station.links.accessibilities._
import fr.belrabex.daeau.station.links.altimetrySystem._
import fr.belrabex.daeau.station.links.aquifer._
import fr.belrabex.daeau.station.links.arrangements._
import fr.belrabex.daeau.station.links.casings._
import fr.belrabex.daeau.station.links.contacts._
import fr.belrabex.daeau.station.links.contributor._
import fr.belrabex.daeau.station.links.despoliationMode._
import fr.belrabex.daeau.station.links.functions._
import fr.belrabex.daeau.station.links.geo._
import fr.belrabex.daeau.station.links.hydroEntity._
import fr.belrabex.daeau.station.links.landmark._
import fr.belrabex.daeau.station.links.lithologicType._
import fr.belrabex.daeau.station.links.lithology._
import fr.belrabex.daeau.station.links.locations._
import fr.belrabex.daeau.station.links.measureMethod._
import fr.belrabex.daeau.station.links.network._
import fr.belrabex.daeau.station.links.samplePoints._
import fr.belrabex.daeau.station.links.tempRef._
import fr.belrabex.daeau.station.links.usages._
import fr.belrabex.daeau.station.links.watermass._
import fr.belrabex.daeau.station.links.work._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import anorm._

/**
 * The station link DAOs on two stations of their own (A and B), mostly of the quality type.
 */
class StationLinksTest {
  import StationLinksTest._

  @Test def accessibilities(): Unit = {
    val dao = Start.instanceOf[StationAccessibilitiesDao]
    // o makes A's two records differ, as the set checks in roundTrip need.
    def acc(id: Int, o: Int) = Accessibilities(id, Some(day), None, Some("path " + o), Some(1), None, Some(3), Some(o))
    // The type Q is fixed here, while the station id and list come from roundTrip.
    roundTrip[Accessibilities](dao.setAccessibilities(Q, _, _), dao.getAccessibilities(Q, _), dao.getAll(Q),
      Seq(acc(A, 1), acc(A, 2)), Seq(acc(B, 1)))
  }

  @Test def aquifersKeepOrderDepthAndCommentOnlyForBoreholes(): Unit = {
    val dao = Start.instanceOf[StationAquiferDao]
    // aq builds a link with only its code set.
    def aq(id: Int, code: Int) = StationAquifer(id, Some(code), None, None, None)
    roundTrip[StationAquifer](dao.setStationAquifers(Q, _, _), dao.getStationAquifers(Q, _), dao.getAll(Q),
      Seq(aq(A, 1), aq(A, 2)), Seq(aq(B, 3)))
    val borehole = StationAquifer(A, Some(4), Some(1), Some(12.5), Some("roof"))
    assertEquals(1, dao.setStationAquifers("BOREHOLE", A, Seq(borehole)))
    // A borehole returns the record exactly as written.
    assertEquals(Seq(borehole), dao.getStationAquifers("BOREHOLE", A))
    assertEquals(1, dao.setStationAquifers(Q, A, Seq(borehole)))
    // For the quality type, the last three fields come back None and only the code is kept.
    assertEquals(Seq(StationAquifer(A, Some(4), None, None, None)), dao.getStationAquifers(Q, A))
    dao.setStationAquifers("BOREHOLE", A, Seq()); dao.setStationAquifers(Q, A, Seq())
  }

  @Test def arrangements(): Unit = {
    val dao = Start.instanceOf[StationArrangementDao]
    // arr varies one field so that A's two records differ.
    def arr(id: Int, t: Double) = Arrangement(id, Some(day), None, Some("fence"), Some(2.5), Some(t), None)
    roundTrip[Arrangement](dao.setArrangements(Q, _, _), dao.getArrangements(Q, _), dao.getAll(Q),
      Seq(arr(A, 1), arr(A, 2)), Seq(arr(B, 1)))
  }

  @Test def casingsOfBoreholesHaveMoreColumns(): Unit = {
    val dao = Start.instanceOf[StationCasingDao]
    def casing(id: Int, o: Int) = Casing(id, Some(o), Some(0), Some(10.5), Some(7), None, None, Some(0.2), Some(0.3),
      Some(true), Some(5), Some(false), Some(1))
    // Strips the four fields that a borehole keeps and a quality station doesn't read back.
    val light = (c: Casing) => c.copy(strainers = None, materialCode = None, cementing = None, column = None)
    roundTrip[Casing](dao.setCasings(Q, _, _), dao.getCasings(Q, _), dao.getAll(Q),
      Seq(light(casing(A, 1)), light(casing(A, 2))), Seq(light(casing(B, 1))))
    assertEquals(1, dao.setCasings("BOREHOLE", A, Seq(casing(A, 1))))
    assertEquals(Seq(casing(A, 1)), dao.getCasings("BOREHOLE", A))
    dao.setCasings(Q, A, Seq(casing(A, 1)))
    // The full casing written for quality comes back light.
    assertEquals(Seq(light(casing(A, 1))), dao.getCasings(Q, A))
    dao.setCasings("BOREHOLE", A, Seq()); dao.setCasings(Q, A, Seq())
  }

  @Test def contactsAreKeptApartByStationType(): Unit = {
    val dao = Start.instanceOf[StationContactsDao]
    roundTrip[StationContacts](dao.setStationContacts(Q, _, _), dao.getStationContacts(Q, _), dao.getAll(Q),
      Seq(StationContacts(A, 3, Some(1), Some(10)), StationContacts(A, 3, Some(2), Some(11))),
      Seq(StationContacts(B, 3, None, Some(12))))
    dao.setStationContacts("PIEZOMETRY", A, Seq(StationContacts(A, 1, None, Some(13))))
    dao.setStationContacts(Q, A, Seq(StationContacts(A, 3, None, Some(14))))
    // The same station id under two types holds two separate contact lists, each replaced only by
    // a write of its own type.
    assertEquals(Seq(Some(13)), dao.getStationContacts("PIEZOMETRY", A).map(_.contactCode))
    assertEquals(Seq(Some(14)), dao.getStationContacts(Q, A).map(_.contactCode))
    dao.setStationContacts("PIEZOMETRY", A, Seq()); dao.setStationContacts(Q, A, Seq())
  }

  @Test def contributorsOfQualityAndPiezometryStations(): Unit = {
    val dao = Start.instanceOf[StationContributorDao]
    def link(id: Int, contributor: Long) = StationContributorLink(id, Some(contributor), Some(day), None, Some("REF" + contributor),
      Some(1), Some(4))
    roundTrip[StationContributorLink](dao.setContributorLinks(Q, _, _), dao.getContributorLinks(Q, _), dao.getAll(Q),
      Seq(link(A, 912101), link(A, 912102)), Seq(link(B, 912101)))
    dao.setContributorLinks(Q, A, Seq(link(A, 912101), link(A, 912102)))
    dao.setContributorLinks("PIEZOMETRY", A, Seq(link(A, 912101)))
    assertEquals(Seq(link(A, 912102)), dao.getContributorLinksByContributorIds(Q, Seq(912102)))
    // Lookups by contributor id stay within the type asked, so 912101, linked under both types,
    // comes once under piezometry.
    assertEquals(Seq(link(A, 912101)), dao.getContributorLinksByContributorIds("PIEZOMETRY", Seq(912101)))
    // An empty id list gives an empty result.
    assertTrue(dao.getContributorLinksByContributorIds(Q, Seq()).isEmpty)
    // A BSS code with no analyses table gives no producers rather than an error.
    assertTrue(dao.getQualitoContributorProducersByStationIdAndBSS(A, "NO_ANALYSES_TABLE").isEmpty)
    dao.setContributorLinks(Q, A, Seq()); dao.setContributorLinks("PIEZOMETRY", A, Seq())
  }

  @Test def qualityContributorsByTypeAndProducers(): Unit = {
    val dao = Start.instanceOf[StationContributorDao]
    // Contributor 912501 with type 912; the second link below swaps in 912502 with type 913.
    val producer = StationContributorLink(A, Some(912501), None, None, Some("R912"), Some(912), None)
    dao.setContributorLinks(Q, A, Seq(producer, producer.copy(idContributor = Some(912502), contributorType = Some(913))))
    db.withConnection { implicit c =>
      SQL"insert into intervenants (codeintervenant, nom, siret) values (912501, 'Lab912', '111'), (912502, 'Other912', '222')".executeUpdate()
      // Labels for the two contributor types, read by the type lookups below.
      SQL"""insert into codes_sandre (champ, code, libelle) values ('LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT', 912, 'Producteur 912'),
            ('LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT', 913, 'Preleveur 912')""".executeUpdate()
      // The producer lookup reads the analyses table named after the lower-cased BSS code, here
      // analyses_bss912 for BSS912.
      SQL"create table analyses_bss912 (codeproducteur real)".executeUpdate()
      SQL"insert into analyses_bss912 values (912502)".executeUpdate()
    }
    try {
      // The contact type PRODUCTEUR 912 finds the link whose type is labelled Producteur 912, so
      // case doesn't count. The result joins name and siret from intervenants with the link's
      // reference.
      assertEquals(Some(QualitometerContributorWithSiret(Some("Lab912"), Some("111"), Some("R912"))),
        dao.getQualitoContributorByStationIdAndContactType(A, "PRODUCTEUR 912"))
      // B has no contributor link, so nothing is found.
      assertEquals(None, dao.getQualitoContributorByStationIdAndContactType(B, "PRODUCTEUR 912"))
      // getQualitoContributorByType returns the links whose type carries that label.
      assertEquals(Seq(producer), dao.getQualitoContributorByType("PRODUCTEUR 912"))
      // Producers come from the codes in the analyses table: 912502 is listed and 912501 is not.
      assertEquals(Seq(QualitometerProducers(Some(912502), Some("Other912"), Some("222"))),
        dao.getQualitoContributorProducersByStationIdAndBSS(A, "BSS912"))
    } finally db.withConnection { implicit c =>
      SQL"delete from intervenants where codeintervenant in (912501, 912502)".executeUpdate()
      SQL"delete from codes_sandre where code in (912, 913) and champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT'".executeUpdate()
      // Dropped in finally, so a failed check leaves no table behind for the next run.
      SQL"drop table analyses_bss912".executeUpdate()
      dao.setContributorLinks(Q, A, Seq())
    }
  }

  @Test def functions(): Unit = {
    val dao = Start.instanceOf[StationFunctionDao]
    def fn(id: Int, code: Double) = StationFunction(id, Some(day), None, Some(code), Some("f" + code))
    roundTrip[StationFunction](dao.setFunctions(Q, _, _), dao.getFunctions(Q, _), dao.getAll(Q),
      Seq(fn(A, 1), fn(A, 2)), Seq(fn(B, 1)))
  }

  @Test def geoData(): Unit = {
    val dao = Start.instanceOf[StationGeoDataDao]
    roundTrip[GeoData](dao.setGeoData(Q, _, _), dao.getGeoData(Q, _), dao.getAll(Q),
      Seq(GeoData(A, Some("IGN1"), Some("G1"), Some("P1"), Some("S1")), GeoData(A, Some("IGN2"))), Seq(GeoData(B, Some("IGN3"))))
  }

  @Test def hydroEntities(): Unit = {
    val dao = Start.instanceOf[StationHydroEntityDao]
    def he(id: Int, e: Int) = StationHydroEntity(id, Some(e), Some(day), None, Some(1), Some(2), Some("e" + e))
    roundTrip[StationHydroEntity](dao.setHydroEntities(Q, _, _), dao.getHydroEntities(Q, _), dao.getAll(Q),
      Seq(he(A, 1), he(A, 2)), Seq(he(B, 3)))
  }

  @Test def lithologicTypes(): Unit = {
    val dao = Start.instanceOf[StationLithologicTypeDao]
    roundTrip[LithologicType](dao.setLithologicTypes(Q, _, _), dao.getLithologicTypes(Q, _), dao.getAll(Q),
      Seq(LithologicType(A, Some(1)), LithologicType(A, Some(2))), Seq(LithologicType(B, Some(1))))
  }

  @Test def lithologies(): Unit = {
    val dao = Start.instanceOf[StationLithologyDao]
    def li(id: Int, o: Int) = Lithology(id, Some(10 + o), Some(o), Some(1.5), Some("layer"))
    roundTrip[Lithology](dao.setLithologies(Q, _, _), dao.getLithologies(Q, _), dao.getAll(Q),
      Seq(li(A, 1), li(A, 2)), Seq(li(B, 1)))
  }

  @Test def locations(): Unit = {
    val dao = Start.instanceOf[StationLocationDao]
    def loc(id: Int, x: Double) = StationLocation(id, Some(26), Some(x), Some(2), Some(3), Some(0.5))
    roundTrip[StationLocation](dao.setLocations(Q, _, _), dao.getLocations(Q, _), dao.getAll(Q),
      Seq(loc(A, 1), loc(A, 2)), Seq(loc(B, 1)))
  }

  @Test def networksAreReplacedOrUpdated(): Unit = {
    val dao = Start.instanceOf[StationNetworkDao]
    // end is left open unless given.
    def net(id: Int, n: Int, end: Option[DateTime] = None) = StationNetwork(id, Some(n), Some(day), end)
    roundTrip[StationNetwork](dao.setNetworks(Q, _, _), dao.getNetworks(Q, _), dao.getAll(Q),
      Seq(net(A, 912201), net(A, 912202)), Seq(net(B, 912201)))
    dao.setNetworks(Q, A, Seq(net(A, 912201), net(A, 912202)))
    dao.setNetworks(Q, B, Seq(net(B, 912201)))
    // getStations lists the stations linked to a network, here both.
    assertEquals(Set(A, B), dao.getStations(Q, 912201).map(_.idStation).toSet)
    // Only A is linked to 912202.
    assertEquals(Set(A), dao.getNetworksByNetworkIds(Q, Seq(912202)).map(_.idStation).toSet)
    assertTrue(dao.getNetworksByNetworkIds(Q, Seq()).isEmpty)
    // updateNetworks updates the links it finds, adds the others and keeps those it isn't given
    assertEquals(2, dao.updateNetworks(Q, A, Seq(net(A, 912202, Some(day)), net(A, 912203))))
    // 912201 is kept untouched, 912202 now ends on day, and 912203 is new.
    assertEquals(Set(net(A, 912201), net(A, 912202, Some(day)), net(A, 912203)), dao.getNetworks(Q, A).toSet)
    dao.setNetworks(Q, A, Seq()); dao.setNetworks(Q, B, Seq())
  }

  @Test def samplePointsAreThoseOfTheQualitometer(): Unit = {
    val dao = Start.instanceOf[StationSamplePointsDao]
    db.withConnection { implicit c =>
      Seq((A, 1), (A, 2), (B, 1)).foreach { case (id, p) =>
        // Rows written straight into qualitometres_points; the DAO here only reads them.
        SQL"insert into qualitometres_points (codequalitometre, codepoint, identifiant, nom) values ($id, $p, '031', 'Eau')"
          .executeUpdate()
      }
      // getSamplePointsWC runs on the caller's connection, and point ids come back as Doubles.
      assertEquals(Seq(Some(1.0), Some(2.0)), dao.getSamplePointsWC(Q, A).map(_.idPoint).sorted)
      assertEquals(Seq(Some("031")), dao.getSamplePointsWC(Q, B).map(_.identifiant))
      SQL"delete from qualitometres_points where codequalitometre in ($A, $B)".executeUpdate()
    }
  }

  @Test def usages(): Unit = {
    val dao = Start.instanceOf[StationUsageDao]
    def us(id: Int, u: Int) = Usage(id, Some(day), None, Some(u), Some("use " + u))
    roundTrip[Usage](dao.setUsages(Q, _, _), dao.getUsages(Q, _), dao.getAll(Q), Seq(us(A, 1), us(A, 2)), Seq(us(B, 1)))
  }

  @Test def watermassesCountDeletedAndInsertedRows(): Unit = {
    val dao = Start.instanceOf[StationWatermassDao]
    def wm(id: Int, code: String) = StationWatermass(id, code, Some(1), Some(day), None)
    roundTrip[StationWatermass](dao.setWatermasses(Q, _, _), dao.getWatermasses(Q, _), dao.getAll(Q),
      Seq(wm(A, "ME912A"), wm(A, "ME912B")), Seq(wm(B, "ME912A")))
    dao.setWatermasses(Q, A, Seq(wm(A, "ME912A"), wm(A, "ME912B")))
    // 2 deleted plus 1 inserted give 3.
    assertEquals(3, dao.setWatermasses(Q, A, Seq(wm(A, "ME912C"))))
    dao.setWatermasses(Q, B, Seq(wm(B, "ME912C")))
    db.withConnection { implicit c =>
      // Only A gets a qualitometer row with coordinates.
      SQL"insert into qualitometres (codequalitometre, codebss, x, y, typeprojection) values ($A, 'BSS912A', 1, 2, 26)".executeUpdate()
      // getAllWithCode lists each station linked to ME912C with its qualitometer's x, giving None
      // for B, which has no such row.
      assertEquals(Set((A.toDouble, Some(1.0)), (B.toDouble, None)),
        dao.getAllWithCode(Q, "ME912C").map(w => (w.idStation, w.x)).toSet)
      SQL"delete from qualitometres where codequalitometre = $A".executeUpdate()
    }
    // piezometer links have no type column
    dao.setWatermasses("PIEZOMETRY", A, Seq(wm(A, "ME912D")))
    assertEquals(Seq(wm(A, "ME912D").copy(watermassType = None)), dao.getWatermasses("PIEZOMETRY", A))
    Seq(Q -> A, Q -> B, "PIEZOMETRY" -> A).foreach { case (t, id) => dao.setWatermasses(t, id, Seq()) }
  }

  @Test def workLinkIsOnePerStation(): Unit = {
    val dao = Start.instanceOf[StationWorkDao]
    def work(id: Int, serial: String) = StationWorkLink(id, Some("T"), Some("S"), Some("0102"), Some(12.5), Some(11),
      Some(serial), Some("0.1"), Some("0.2"), Some("w"))
    // setWorkLink replaces the station's single work link, as the third call on A shows.
    assertEquals(1, dao.setWorkLink(Q, A, Some(work(A, "N1"))))
    assertEquals(1, dao.setWorkLink(Q, B, Some(work(B, "N2"))))
    assertEquals(1, dao.setWorkLink(Q, A, Some(work(A, "N3"))))
    // Only the latest link of A is read.
    assertEquals(Some(work(A, "N3")), dao.getWorkLink(Q, A))
    assertTrue(Set(work(A, "N3"), work(B, "N2")).subsetOf(dao.getAll(Q).toSet))
    // None deletes the link and returns 0 rows written.
    assertEquals(0, dao.setWorkLink(Q, A, None))
    assertEquals(None, dao.getWorkLink(Q, A))
    dao.setWorkLink(Q, B, None)
  }

  @Test def piezometerWorkDepth(): Unit = {
    val dao = Start.instanceOf[StationWorkDao]
    db.withConnection { implicit c =>
      // A has no piezometer work link yet.
      assertEquals(0, dao.getCount(A))
      assertEquals(1, dao.setDepth(A, 20))
      // updateProfondeur changes the depth of the link that setDepth created.
      assertEquals(1, dao.updateProfondeur(A, 25))
      // The depth set above is read back through the piezometer work link.
      assertEquals(Some(25.0), dao.getWorkLink("PIEZOMETRY", A).flatMap(_.workDepth))
      // A second setDepth rewrites the existing link rather than adding one, as the count of 1
      // shows.
      assertEquals(1, dao.setDepth(A, 30))
      assertEquals(1, dao.getCount(A))
      dao.setWorkLink("PIEZOMETRY", A, None)
    }
  }

  @Test def altimetrySystemsAndTheJournalOfPiezometers(): Unit = {
    val dao = Start.instanceOf[StationAltimetrySystemDao]
    def alt(id: Int, altitude: Double) = AltimetrySystem(id, Some(1), Some(day), None, Some(altitude), Some(2), Some(3), Some("a"))
    // updateDate is set by the DAO, so it is cleared before comparing.
    val undated = (alts: Seq[AltimetrySystem]) => alts.map(_.copy(updateDate = None))
    // setAltimetrySystems returns (rows written, changed), and roundTrip needs only the count.
    roundTrip[AltimetrySystem]((id, a) => dao.setAltimetrySystems(Q, id, a)._1, id => undated(dao.getAltimetrySystems(Q, id)),
      undated(dao.getAll(Q)), Seq(alt(A, 10), alt(A, 20)), Seq(alt(B, 10)))
    withPiezometer { journal =>
      // One system is written, and it counts as a change.
      assertEquals((1, true), dao.setAltimetrySystems(P, A, Seq(alt(A, 10).copy(precision = Some(5)))))
      // A change on a piezometer adds one journal row.
      assertEquals(Some("updating altimetric systems"), journal())
      // Kept to show that an unchanged write leaves this date as it is.
      val stored = dao.getAltimetrySystems(P, A).head.updateDate
      clearJournal()
      // an unchanged system keeps its update date and writes no journal
      assertEquals((1, false), dao.setAltimetrySystems(P, A, Seq(alt(A, 10).copy(precision = Some(5)))))
      // getWithIds reads the systems of A and B; B has none, so head is A's, with its date
      // unchanged.
      assertEquals((None, stored), (journal(), dao.getWithIds(P, Seq(A, B)).head.updateDate))
      // A new altitude counts as a change and writes the journal again.
      assertEquals((1, true), dao.setAltimetrySystems(P, A, Seq(alt(A, 11))))
      assertEquals(Some("updating altimetric systems"), journal())
      // An empty id list reads nothing.
      assertTrue(dao.getWithIds(P, Seq()).isEmpty)
      dao.setAltimetrySystems(P, A, Seq())
    }
  }

  @Test def landmarksTheJournalOfPiezometersAndTheirChartReferences(): Unit = {
    val dao = Start.instanceOf[StationLandmarkDao]
    def lm(id: Int, height: Double) = Landmark(id, Some(day), None, Some(height), Some(1), Some("l"), Some(3), Some(day))
    val undated = (lms: Seq[Landmark]) => lms.map(_.copy(updateDate = None))
    roundTrip[Landmark]((id, l) => dao.setLandmarks(Q, id, l)._1, id => undated(dao.getLandmarks(Q, id)), undated(dao.getAll(Q)),
      Seq(lm(A, 1), lm(A, 2)), Seq(lm(B, 1)))
    withPiezometer { journal =>
      // As for altimetric systems, the first write is a change and is logged.
      assertEquals((1, true), dao.setLandmarks(P, A, Seq(lm(A, 1.5))))
      assertEquals(Some("updating landmarks"), journal())
      clearJournal()
      // The same landmark again: no change and no journal.
      assertEquals((1, false), dao.setLandmarks(P, A, Seq(lm(A, 1.5))))
      assertEquals(None, journal())
      assertEquals(Seq(Some(1.5)), dao.getWithIds(P, Seq(A)).map(_.height))
      // the reference is the latest landmark's height above the altitude of its altimetric system
      Start.instanceOf[StationAltimetrySystemDao].setAltimetrySystems(P, A, Seq(AltimetrySystem(A, startDate = Some(day), altitude = Some(100))))
      // Altitude 100 plus landmark height 1.5 gives 101.5 in both fields, while B has neither and
      // gets None.
      assertEquals(Seq(StationChartLandmarks(A, Some(101.5), Some(101.5)), StationChartLandmarks(B, None, None)),
        dao.getChartLandmarks(Seq(A, B)))
      Start.instanceOf[StationAltimetrySystemDao].setAltimetrySystems(P, A, Seq())
      dao.setLandmarks(P, A, Seq())
    }
  }

  @Test def measureMethodsOfEachTypeAndTheJournalOfPiezometers(): Unit = {
    val dao = Start.instanceOf[StationMeasureMethodDao]
    def mm(id: Int, method: Double) = MeasureMethod(id, Some(day), None, Some(method), Some(2), Some("m"), Some(1.5), Some(0.1), Some(3), Some(1))
    roundTrip[MeasureMethod](dao.setMeasureMethods(Q, _, _), dao.getMeasureMethods(Q, _), dao.getAll(Q), Seq(mm(A, 1), mm(A, 2)), Seq(mm(B, 1)))
    // pluviometers have no depth nor offset
    dao.setMeasureMethods("PLUVIOMETRY", A, Seq(mm(A, 4)))
    // getWithIds for pluviometers reads A's method only, since B has none.
    assertEquals(Seq(mm(A, 4).copy(depth = None, measureOffset = None)), dao.getWithIds("PLUVIOMETRY", Seq(A, B)))
    dao.setMeasureMethods("PLUVIOMETRY", A, Seq())
    withPiezometer { journal =>
      dao.setMeasureMethods(P, A, Seq(mm(A, 1)))
      assertEquals(Some("updating measures methods"), journal())
      clearJournal()
      // Writing the same method again leaves the journal empty, while a different one writes it.
      dao.setMeasureMethods(P, A, Seq(mm(A, 1)))
      assertEquals(None, journal())
      dao.setMeasureMethods(P, A, Seq(mm(A, 2)))
      assertEquals(Some("updating measures methods"), journal())
      assertEquals(Seq(mm(A, 2)), dao.getWithIds(P, Seq(A)))
      dao.setMeasureMethods(P, A, Seq())
    }
  }

  @Test def despoliationModesAndTheJournalOfPiezometers(): Unit = {
    val dao = Start.instanceOf[StationDespoliationModeDao]
    def mode(id: Int, m: String) = DespoliationMode(id, day, None, Some(m), Some("c"))
    // Despoliation modes are round-tripped on the hydrometric type, not the quality one.
    roundTrip[DespoliationMode](dao.setDespoliationModes("HYDROMETRY", _, _), dao.getDespoliationModes("HYDROMETRY", _),
      dao.getAll("HYDROMETRY"), Seq(mode(A, "1"), mode(A, "2")), Seq(mode(B, "1")))
    withPiezometer { journal =>
      dao.setDespoliationModes(P, A, Seq(mode(A, "1")))
      assertEquals(Some("updating despoliation modes"), journal())
      clearJournal()
      dao.setDespoliationModes(P, A, Seq(mode(A, "1")))
      assertEquals(None, journal())
      dao.setDespoliationModes(P, A, Seq(mode(A, "2")))
      assertEquals(Some("updating despoliation modes"), journal())
      dao.setDespoliationModes(P, A, Seq())
    }
    // Quality stations are rejected, so getAll fails.
    assertTrue(scala.util.Try(dao.getAll(Q)).isFailure)
  }

  @Test def temporalReferencesOfPiezometers(): Unit = {
    val dao = Start.instanceOf[StationTempRefDao]
    def ref(id: Int, r: Long, start: DateTime = day) = StationTempRef(id, Some(start), None, Some(r), Some("t"))
    withPiezometer { journal =>
      roundTrip[StationTempRef](dao.setTempRefs(P, _, _), dao.getTempRefs(P, _), dao.getAll(P), Seq(ref(A, 1), ref(A, 2)), Seq(ref(B, 1)))
      // roundTrip on the piezometer wrote the journal of A.
      assertEquals(Some("updating temp refs"), journal())
      dao.setTempRefs(P, A, Seq(ref(A, 1)))
      clearJournal()
      dao.setTempRefs(P, A, Seq(ref(A, 1)))
      assertEquals(None, journal())
      dao.setTempRefs(P, A, Seq(ref(A, 2)))
      assertEquals(Some("updating temp refs"), journal())
      // the older references are closed, the one starting on the same day is replaced
      db.withConnection(implicit c => dao.setTempRefsAndCloseOlderWC(P, A, Seq(ref(A, 3, day.plusDays(1)), ref(A, 4))))
      val refs = dao.getTempRefs(P, A)
      // Only 3 and 4 remain and both are open: reference 2, which started on day like 4, is gone
      // rather than closed.
      assertEquals(Seq(Some(3L) -> false, Some(4L) -> false), refs.map(r => r.tempRef -> r.endDate.isDefined).sortBy(_._1))
      dao.setTempRefs(P, A, Seq())
    }
    // The quality type is rejected.
    assertTrue(scala.util.Try(dao.getAll(Q)).isFailure)
  }

  @Test def unhandledStationTypesThrowBeforeAnyQuery(): Unit = {
    // Each call names a station type its DAO rejects, and Try turns the thrown exception into a
    // Failure.
    val calls: Seq[() => Any] = Seq(() => Start.instanceOf[StationAccessibilitiesDao].getAll("HYDROMETRY"),
      () => Start.instanceOf[StationCasingDao].getAll("PLUVIOMETRY"),
      () => Start.instanceOf[StationSamplePointsDao].getSamplePointsWC("PIEZOMETRY", A)(null),
      () => Start.instanceOf[StationWorkDao].setWorkLink("INSTALLATION", A, None),
      () => Start.instanceOf[StationNetworkDao].getAll("UNKNOWN"))
    calls.foreach(call => assertTrue(scala.util.Try(call()).isFailure))
  }
}

object StationLinksTest {
  /**
   * Station type names passed to the DAOs.
   */
  val Q = "QUALITY"
  val P = "PIEZOMETRY"
  /**
   * Ids of the two test stations; roundTrip writes two records on A and one on B.
   */
  val A = 912001
  val B = 912002
  /**
   * Start date of the test records, and date of the raw measure that withPiezometer inserts.
   */
  val day = new DateTime(2020, 3, 4, 0, 0)
  /**
   * Lazy, so the database is looked up on first use.
   */
  lazy val db: Database = Start.instanceOf[Database]

  /**
   * Clears A's journal so the next journal() sees only what later writes add; journal() reads at
   * most one row, as singleOpt fails on more.
   */
  def clearJournal(): Unit = db.withConnection(implicit c => SQL"delete from qesout_journal where identifiant = 'BSS912J'".executeUpdate())

  /**
   * Runs the test on A as piezometer BSS912J with a raw measure, giving it the journal of its changes.
   */
  def withPiezometer(test: (() => Option[String]) => Unit): Unit = {
    db.withConnection { implicit c =>
      // A becomes piezometer BSS912J, the identifier its journal rows are written under.
      SQL"insert into piezometres (codepiezometre, codebss) values ($A, 'BSS912J')".executeUpdate()
      SQL"insert into chroniques_brutes (codepiezometre, datemesure) values ($A, ${day.toDate})".executeUpdate()
    }
    // The test gets a function reading the journal comment for BSS912J, which gives None when
    // there is no row.
    try test(() => db.withConnection(implicit c =>
      SQL"select commentaire from qesout_journal where identifiant = 'BSS912J'".as(SqlParser.scalar[String].singleOpt)))
    finally db.withConnection { implicit c =>
      // Cleanup runs whether or not the test passed.
      clearJournal()
      SQL"delete from piezometres where codepiezometre = $A".executeUpdate()
      SQL"delete from chroniques_brutes where codepiezometre = $A".executeUpdate()
    }
  }

  /**
   * Sets two records on A and one on B, reads them back by station and in the list of all, then
   * empties both stations.
   */
  def roundTrip[T](set: (Int, Seq[T]) => Int, get: Double => Seq[T], all: => Seq[T], a: Seq[T], b: Seq[T]): Unit = {
    // Each set returns how many records it wrote, which equals the list's size.
    assertEquals(a.size, set(A, a))
    assertEquals(b.size, set(B, b))
    // These are sets, so the order the DAO returns doesn't count; get takes a Double, to which A
    // widens.
    assertEquals(a.toSet, get(A).toSet)
    assertEquals(b.toSet, get(B).toSet)
    // all is by-name, so it is read now, after both sets; the check is a subset because other
    // stations' rows may be there.
    assertTrue((a ++ b).toSet.subsetOf(all.toSet))
    // Empty lists clear both stations, leaving nothing for the next test.
    set(A, Seq())
    set(B, Seq())
    assertTrue(get(A).isEmpty && get(B).isEmpty)
  }
}
