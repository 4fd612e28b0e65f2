/*
 * Exercises the central DAOs: central types and their channel types, centrals with their channels,
 * ranges, situations at sites, and the per-site-type assignment views. Centrals come from
 * CentralInput built by input and situations from sit. Each test creates its rows through the DAOs
 * or raw SQL and deletes them at the end. Several asserts check the row counts those deletes
 * report, which include the channels and situations deleted with a central.
 */
package fr.belrabex.daeau.materiel

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.materiel.domain.Input.{CentralInput, CentralSituationInput, CentralWithChannelInput}
import fr.belrabex.daeau.materiel.domain.model.central._
import fr.belrabex.daeau.materiel.itf.MaterielTypeDao
import fr.belrabex.daeau.materiel.itf.central._
import fr.belrabex.daeau.materiel.itf.central.assignment._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database

class CentralDaoTest {
  private val db = Start.instanceOf[Database]
  private val centrals = Start.instanceOf[MaterielCentralDao]
  private val types = Start.instanceOf[CentralTypeDao]
  private val channelTypes = Start.instanceOf[CentralChannelTypeDao]
  private val channels = Start.instanceOf[CentralChannelDao]
  private val situations = Start.instanceOf[CentralSituationDao]

  /**
   * First day of the month at midnight.
   */
  private def d(y: Int, m: Int) = new DateTime(y, m, 1, 0, 0)
  /**
   * The third field 905001 is what the second argument of findBySerialNumber is matched against,
   * and d(2020, 1) is where the stock situation added by fillEmptySituation starts.
   */
  private def input(serial: String, centralType: Int, admin: Option[Int] = None) =
    CentralInput(None, Some("REF-" + serial), Some(centralType), Some(905001), None, Some(d(2020, 1)), None, None, Some(serial),
      None, None, None, None, None, None, None, None, None, None, admin, None, None, None, None, None)
  /**
   * Builds a situation of a central at a site with its type, status, start date and an optional
   * event code.
   */
  private def sit(central: Int, site: Int, siteType: Int, status: Int, date: DateTime, event: Option[Int] = None) =
    CentralSituationInput(Some(site), Some(siteType), Some("site"), central, Some(status), None, Some(date), None, None, event, None, None)
  /**
   * Id 0 is a placeholder; create returns the number the DAO assigns within the central type.
   */
  private def channelType(centralType: Int, name: String) = CentralChannelType(0, Some(centralType), Some(name), None, None, None, None, None)
  /**
   * dataType is set to the channel id as a Double, which createCentral is expected to mirror from
   * the channel type id.
   */
  private def channel(central: Int, id: Int, name: String) = CentralChannel(central, Some(id), Some(name), None, None, None, None, None, Some(id.toDouble))

  @Test def centralsTypesAndChannels(): Unit = {
    val centralType = CentralType(None, Some("CT-905"), Some(905001), None, None, None, None, None, None, None, None, None, None,
      None, None, None, None, None, Some(2.5), None)
    // The pattern (typeId, 1) throws a MatchError unless exactly one row is reported.
    val (typeId, 1) = types.createCentralType(centralType, "tester")
    // Both types share the name "CT-905"; findByName tells them apart by its second argument:
    // Some(905001) finds the full type, None the light one.
    val (lightTypeId, 1) = types.createCentralTypeLigth("CT-905", "tester")
    assertEquals(Some("tester"), types.getCentralType(typeId).get.updateLogin)
    assertEquals(Some(typeId), types.findByName("CT-905", Some(905001)))
    assertEquals(Some(lightTypeId), types.findByName("CT-905", None))
    assertEquals(1, types.updateCentralType(centralType.copy(materielType = Some(typeId), comment = Some("c"), updateLogin = Some("u")), "u"))
    // An update of an unknown type id reports 0.
    assertEquals(0, types.updateCentralType(centralType.copy(materielType = Some(-905)), "u"))
    assertEquals(Some("c"), types.getCentralType(typeId).get.comment)
    assertEquals(1, types.closeType(lightTypeId, "u"))
    assertTrue(types.getCentralType(lightTypeId).get.endDate.isDefined)
    assertTrue(Set(typeId, lightTypeId).subsetOf(types.getAllCentralTypes().flatMap(_.materielType).toSet))

    // channel types are numbered per central type
    assertEquals((1, 1), channelTypes.create(channelType(typeId, "V1")))
    assertEquals((2, 1), channelTypes.create(channelType(typeId, "V2")))
    assertEquals((1, 1), channelTypes.create(channelType(lightTypeId, "W1")))
    assertEquals(Some(2), channelTypes.findByName("V2", Some(typeId)))
    // Each update targets its own central type, so number 2 of typeId and number 1 of lightTypeId
    // change independently.
    assertEquals(1, channelTypes.update(channelType(typeId, "V2b").copy(id = 2)))
    assertEquals(1, channelTypes.update(channelType(lightTypeId, "W1b").copy(id = 1)))
    assertEquals(Seq(Some("W1b")), channelTypes.findByCentralType(lightTypeId).map(_.voie))
    assertEquals(Seq(Some("V1"), Some("V2b")), channelTypes.findByCentralType(typeId).sortBy(_.id).map(_.voie))

    // a new central gets the channels of its type, typed by the channel type's id
    val (centralId, 1) = centrals.createCentral(input("SN-905-1", typeId, Some(905)))
    assertEquals(Seq(Some("V1") -> Some(1.0), Some("V2b") -> Some(2.0)), channels.getAll(centralId).sortBy(_.dataType).map(c => c.name -> c.dataType))
    // getDefaultChannels lists the type's channel types as channels 1 and 2 of the central.
    assertEquals(Seq(Some(1), Some(2)), channels.getDefaultChannels(typeId, centralId).map(_.channelId).sorted)
    val withLink = CentralWithChannelInput(None, Some("REF-2"), Some(lightTypeId), None, None, None, None, None, Some("SN-905-2"), None,
      None, None, None, None, None, None, None, None, None, None, None, None, Seq(channel(0, 0, "A"), channel(0, 0, "B")), None, None, None)
    // Runs in a caller-supplied connection and expects 3 rows for a central given two channels;
    // their 0 ids are renumbered 1 and 2.
    val (linkedId, 3) = db.withConnection { implicit c => centrals.createCentralWithLink(withLink) }
    assertEquals(Seq(Some(1), Some(2)), channels.getAll(linkedId).map(_.channelId).sorted)

    assertEquals(Some("SN-905-1"), centrals.getCentral(centralId).get.serialNumber)
    assertEquals(None, centrals.getCentral(-905))
    assertEquals(Some(centralId), centrals.findBySerialNumber("SN-905-1", Some(905001)))
    // A different second argument hides the central, and None finds the linked central, whose own
    // value is unset.
    assertEquals(None, centrals.findBySerialNumber("SN-905-1", Some(1)))
    assertEquals(Some(linkedId), centrals.findBySerialNumber("SN-905-2", None))
    // Only centralId uses typeId; the linked central uses the light type.
    assertEquals(Seq(centralId), centrals.getCentralsWithType(typeId).map(_.id))
    assertEquals(1, centrals.updateCentral(Central.toCentral(centralId, input("SN-905-1", typeId).copy(comment = Some("updated")))))
    // Updating an unknown id -905 reports 0.
    assertEquals(0, centrals.updateCentral(Central.toCentral(-905, input("SN-905-1", typeId))))
    assertEquals(Some("updated"), centrals.getCentral(centralId).get.comment)

    // channel edits also stamp the central with the user
    assertEquals(2, channels.updateAll(Seq(channel(centralId, 1, "V1"), channel(centralId, 2, "V2")), "channel-user", centralId))
    assertEquals(2, channels.update(channel(centralId, 1, "renamed"), "channel-user"))
    assertEquals(Some("channel-user"), centrals.getCentral(centralId).get.updateLogin)
    assertEquals((3, 1), channels.create(channel(centralId, 3, "V3"), "channel-user"))
    // Looks up by channel name and channel id, returning the owning central.
    assertEquals(Some(centralId), channels.findByName("V3", Some(3)))
    assertEquals(Some(centralId), channels.findByNameAndCentral("V3", centralId))
    assertEquals(None, channels.findByNameAndCentral("V3", linkedId))
    assertEquals(2, channels.delete(centralId, 3, "channel-user"))
    // updateAll replaces the whole channel set: after passing only channel 7, the central has just
    // "only".
    assertEquals(1, channels.updateAll(Seq(channel(centralId, 7, "only")), "channel-user", centralId))
    assertEquals(Seq(Some("only")), channels.getAll(centralId).map(_.name))

    // deleting a central also deletes its channels
    assertEquals(2, centrals.deleteCentral(centralId))
    assertEquals(3, centrals.deleteCentral(linkedId))
    assertTrue(channels.getAll(linkedId).isEmpty)
    assertEquals(1, channelTypes.delete(typeId, 1))
    // The single-argument deletes are expected to remove the two remaining channel types, one
    // each.
    assertEquals(2, channelTypes.delete(1) + channelTypes.delete(2))
    assertEquals(2, types.deleteCentralType(typeId) + types.deleteCentralType(lightTypeId))
    assertEquals(None, types.getCentralType(typeId))
  }

  /**
   * Three centrals of type -905: one listed in mat_equipements_detail, one with administrator 905,
   * one placed at station 905301, which central-user holds as PLUVIO.
   */
  @Test def centralsOfEquipmentsAndOfAUser(): Unit = {
    val (inEquipment, _) = centrals.createCentral(input("SN-905-3", -905))
    val (managed, _) = centrals.createCentral(input("SN-905-4", -905, Some(905)))
    val (onStation, _) = centrals.createCentral(input("SN-905-5", -905))
    db.withConnection { implicit c =>
      SQL"INSERT INTO mat_equipements_detail (idmateriel, typemateriel) VALUES ($inEquipment, 'central')".executeUpdate()
      SQL"INSERT INTO utilisateurs_stations (login, identifiant, typestation) VALUES ('central-user', '905301', 'PLUVIO')".executeUpdate()
      situations.createWithConnection(sit(onStation, 905301, 2, 1, d(2020, 2)))
    }
    val all = centrals.getAllCentrals(true).filter(c => Set(inEquipment, managed, onStation)(c.id))
    // Only the central listed in mat_equipements_detail is flagged isEquipment, and false leaves
    // it out.
    assertEquals(Set(inEquipment -> true, managed -> false, onStation -> false), all.map(c => c.id -> c.isEquipment).toSet)
    assertEquals(Set(managed, onStation), centrals.getAllCentrals(false).map(_.id).toSet.intersect(Set(inEquipment, managed, onStation)))
    // central-user sees the administered central and the one at its station; "nobody" sees only
    // the administered one.
    assertEquals(Set(managed, onStation), centrals.getAllCentrals(905, "central-user", true).map(_.id).toSet)
    assertEquals(Set(managed), centrals.getAllCentrals(905, "nobody", true).map(_.id).toSet)
    // With administrator -1, only the station link of central-user is expected to grant access.
    assertEquals(Seq(onStation), situations.getAllAuthorizeLastSituation(-1, "central-user").flatMap(_.idCentral))
    db.withConnection { implicit c =>
      SQL"DELETE FROM mat_equipements_detail WHERE idmateriel = $inEquipment and typemateriel = 'central'".executeUpdate()
      SQL"DELETE FROM utilisateurs_stations WHERE login = 'central-user'".executeUpdate()
    }
    Seq(inEquipment, managed, onStation).foreach(centrals.deleteCentral)
  }

  @Test def rangesOfACentral(): Unit = {
    val ranges = Start.instanceOf[CentralRangeDao]
    // Ranges are stored per central and day, and delete reports 2 then 0 once nothing is left.
    assertEquals(2, ranges.create(Seq(CentralRange(905401, Some(1), Some("8-12")), CentralRange(905401, Some(2), Some("14-18")))))
    assertEquals(Seq(Some("8-12"), Some("14-18")), ranges.getCentralRange(905401).sortBy(_.day).map(_.range))
    assertEquals(2, ranges.delete(905401))
    assertEquals(0, ranges.delete(905401))
  }

  @Test def situationsCloseFillAndReopen(): Unit = {
    val (central, _) = centrals.createCentral(input("SN-905-6", -905, Some(905)))
    val (first, 1) = situations.create(sit(central, 905501, 1, 1, d(2020, 3)))
    // Re-creating an identical situation returns the existing id with count 0.
    assertEquals((first, 0), situations.create(sit(central, 905501, 1, 1, d(2020, 3))))
    // a new situation closes the open one at its date
    val (second, 1) = situations.create(sit(central, 905501, 1, 3, d(2020, 5), Some(905)))
    assertEquals(Some(d(2020, 5)), situations.getCentralSituation(first).get.situationEndDate)
    // Ending the second situation in June leaves a two-month hole before the next one.
    assertEquals(1, situations.update(situations.getCentralSituation(second).get.copy(situationEndDate = Some(d(2020, 6)))))
    // a gap after a closed situation is filled with status 2
    val (third, 1) = situations.create(sit(central, 905501, 1, 1, d(2020, 8)))
    val gap = situations.getCentralSituations(central).find(_.statusCode.contains(2)).get
    assertEquals((Some(d(2020, 6)), Some(d(2020, 8))), (gap.situationDate, gap.situationEndDate))
    assertEquals(Some(third), situations.getLastCentralSituation(central).map(_.idCentralSituation))
    // The two-argument lookup takes a site code and site type and returns the last situation
    // there.
    assertEquals(Seq(third), situations.getLastCentralSituation(905501, 1).map(_.idCentralSituation))
    // Only the second situation was created with event 905.
    assertEquals(Seq(second), situations.getSituationsByEvent(905, 1, 905501).map(_.idCentralSituation))
    assertEquals(Seq(third), situations.getAllLastSituation().filter(_.idCentral.contains(central)).map(_.idCentralSituation))
    // "nobody" holds no station, so access comes from administrator 905.
    assertEquals(Seq(third), situations.getAllAuthorizeLastSituation(905, "nobody").map(_.idCentralSituation))
    assertFalse(situations.getAllMaintenanceCentral().exists(_.idCentral.contains(central)))
    // a central is at a station from the start of an active situation until its end
    assertEquals(Seq(Seq(central), Nil, Seq(central)), Seq(d(2020, 4), d(2020, 5), d(2020, 9)).map(centrals.getAllCentralByEvent(905501, _).map(_.id)))
    // deleting the last situation reopens the one before
    assertEquals(1, situations.delete(third))
    // The situation before the third is the status-2 gap, whose end goes back to None.
    assertEquals(None, situations.getCentralSituation(gap.idCentralSituation).get.situationEndDate)
    assertEquals(0, situations.delete(third))

    // the time between the purchase and the first situation becomes "in stock"
    val materielTypes = Start.instanceOf[MaterielTypeDao]
    // The status is inserted only when absent, and deleted afterwards only in that case.
    val stock = materielTypes.getId("MAT_SITUATIONS.CODEETAT", "En stock")
    if (stock.isEmpty) db.withConnection { implicit c =>
      SQL"INSERT INTO mat_types (champ, type, libelle) VALUES ('MAT_SITUATIONS.CODEETAT', 905, 'En stock')".executeUpdate()
    }
    assertEquals(1, situations.fillEmptySituation(central, 905))
    val filled = situations.getCentralSituations(central).find(_.comment.contains("ajout automatique")).get
    // The added situation runs from the input's date d(2020, 1) to the first situation on d(2020,
    // 3).
    assertEquals((Some(d(2020, 1)), Some(d(2020, 3))), (filled.situationDate, filled.situationEndDate))
    assertEquals(materielTypes.getId("MAT_SITUATIONS.CODEETAT", "En stock"), filled.statusCode)
    if (stock.isEmpty) materielTypes.delete("MAT_SITUATIONS.CODEETAT", 905)
    // 5 is the central plus first, second, the gap and the filled situation, the third having been
    // deleted.
    assertEquals(5, centrals.deleteCentral(central))
  }

  @Test def assignmentsBySiteType(): Unit = {
    val (assigned, _) = centrals.createCentral(input("SN-905-7", -905))
    val (stored, _) = centrals.createCentral(input("SN-905-8", -905))
    // For each site type, the status-1 central is expected in every view, while the status-3 one
    // is seen by getAll and get but by neither per-site lookup.
    def check(siteType: Int, all: => Seq[CentralSituation], get: Int => Option[CentralSituation],
              bySite: Int => Seq[CentralSituation], one: (Int, Int) => Option[CentralSituation]): Unit = {
      // Site code is 905600 plus the type, e.g. 905607 for type 7.
      val site = 905600 + siteType
      db.withConnection { implicit c =>
        situations.createWithConnection(sit(assigned, site, siteType, 1, d(2020, 2)))
        situations.createWithConnection(sit(stored, site, siteType, 3, d(2020, 2)))
      }
      assertEquals(Set(assigned, stored), all.filter(_.siteCode.contains(site)).flatMap(_.idCentral).toSet)
      assertEquals(Some(site), get(stored).flatMap(_.siteCode))
      assertEquals(Seq(Some(assigned)), bySite(site).map(_.idCentral))
      assertEquals(Some(site), one(assigned, site).flatMap(_.siteCode))
      assertEquals(None, one(stored, site))
    }
    val piezo = Start.instanceOf[CentralPiezometerAssignmentDao]
    check(1, piezo.getAll, piezo.get, piezo.getPiezometerAssignements, piezo.getPiezometerAssignement)
    val pluvio = Start.instanceOf[CentralPluviometerAssignmentDao]
    check(2, pluvio.getAll, pluvio.get, pluvio.getPluviometerAssignements, pluvio.getPluviometerAssignement)
    val quality = Start.instanceOf[CentralQualitometerAssignmentDao]
    check(3, quality.getAll, quality.get, quality.getQualitometerAssignements, quality.getQualitometerAssignement)
    val hydro = Start.instanceOf[CentralHydrometryAssignmentDao]
    check(4, hydro.getAll, hydro.get, hydro.getHydrometryAssignements, hydro.getHydrometryAssignement)
    val installation = Start.instanceOf[CentralInstallationAssignmentDao]
    check(7, installation.getAll, installation.get, installation.getInstallationAssignements, installation.getInstallationAssignement)
    // Each central gets five situations (types 1, 2, 3, 4 and 7): 2 centrals plus 10 situations
    // give 12.
    assertEquals(12, centrals.deleteCentral(assigned) + centrals.deleteCentral(stored))
  }
}
