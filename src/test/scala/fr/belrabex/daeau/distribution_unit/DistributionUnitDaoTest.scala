/*
 * Exercises the distribution unit DAO and the sector DAO on rows created either through the DAO or
 * through a local insert helper. The tests cover the insert, read, update and delete cycle,
 * downstream capture links, and the chain of station links from a sector to its qualitometers.
 * Each test deletes what it wrote, including the link rows left by the update. Fixed ids and codes
 * built from 916 separate the test data.
 */
package fr.belrabex.daeau.distribution_unit

import java.sql.Connection

import anorm._
import fr.belrabex.Start
import fr.belrabex.daeau.distribution_unit.domain.input.DistributionUnitInput
import fr.belrabex.daeau.distribution_unit.itf.{DistributionUnitDao, SectorDao}
import fr.belrabex.daeau.distribution_unit.model.DistributionAssociatedTown
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import org.junit.Assert._
import org.junit.Test
import play.api.db.Database
import utils.AbstractDao

class DistributionUnitDaoTest {
  private val database = Start.instanceOf[Database]
  private val dao = Start.instanceOf[DistributionUnitDao]

  /**
   * Builds an INSERT for the table with one column per parameter name, then binds the same
   * parameters. 'codeinstallation -> 916301 writes 916301 into codeinstallation.
   */
  private def insert(table: String, values: NamedParameter*)(implicit c: Connection): Int =
    AbstractDao.insert(table, values.map(_.name)).on(values: _*).executeUpdate()

  @Test def insertReadUpdateDelete(): Unit = {
    // insert returns Some((rows, id)). The pattern val throws a MatchError if the insert fails or
    // writes something other than 1 row.
    val Some((1, first)) = dao.insert(DistributionUnitInput(code = "UDI916A", name = Some("first"), subscriberNumber = Some(12)))
    val Some((1, second)) = dao.insert(DistributionUnitInput(code = "UDI916B", lengthWaterPipe = Some(3.5), nbConnections = Some(7),
      updateLogin = Some("creator")))
    assertEquals(first + 1, second)
    // Inserting a code that already exists gives None.
    assertEquals(None, dao.insert(DistributionUnitInput(code = "UDI916A")))
    assertTrue(dao.exists("UDI916B"))
    assertFalse(dao.exists("UDI916Z"))
    assertEquals(Seq("UDI916A", "UDI916B"), dao.getAll(Seq(first, second)).map(_.code).sorted)
    // The Set is used as the filter predicate, keeping only the two test ids out of all ids.
    assertEquals(Set(first, second), dao.getIds().filter(Set(first, second)).toSet)
    assertEquals(Some("UDI916B"), dao.getAllCodes().find(_.id == second).map(_.code))
    // The integer subscriber number reads back as the double 12.0.
    assertEquals(Some(Some(12.0)), dao.getAll().find(_.id == first).map(_.subscriberNumber))
    assertEquals(Seq((Some("creator"), Some(3.5), Some(7))), dao.getAll(Seq(second)).map(u => (u.updateLogin, u.lengthWaterPipe, u.nbConnections)))
    // the update rewrites the fields and the contributor and town links it is given
    val contributor = StationContributorLink(first, Some(916), None, None, Some("REF916"), Some(1), None)
    val towns = Seq(DistributionAssociatedTown(None, Some("31555"), Some(true)), DistributionAssociatedTown(None, Some("31556"), None))
    // The expected 1 + 1 + 2 matches the unit row, its one contributor link and its two towns.
    assertEquals(1 + 1 + 2, dao.update(DistributionUnitInput(code = "UDI916A", name = Some("renamed"), loginStatus = Some(3),
      contributors = Some(Seq(contributor)), associatedStations = None, associatedTowns = Some(towns)), first))
    val withTowns = dao.getAllWithTowns(Seq(first)).head
    assertEquals(Some("renamed"), withTowns.name)
    // The integer login status 3 is read back as the string "3".
    assertEquals(Some("3"), withTowns.loginStatus)
    assertEquals(Some(Seq(Some("REF916"))), withTowns.contributors.map(_.map(_.internalReference)))
    assertEquals(Some(Seq(Some("31555"), Some("31556"))), withTowns.associatedTowns.map(_.map(_.city).sortBy(_.get)))
    assertTrue(dao.getAllWithTowns().exists(_.id == second))
    // a unit is found by a contributor's internal reference, else by its code
    assertEquals(Some(first), dao.get("REF916").map(_.id))
    assertEquals(Some(second), dao.get("UDI916B").map(_.id))
    assertEquals(None, dao.get("UDI916Z"))
    // Updating an id with no row returns 0.
    assertEquals(0, dao.update(DistributionUnitInput(code = "none", contributors = None, associatedStations = None,
      associatedTowns = None), 916999))
    assertEquals(1, dao.delete(first))
    assertEquals(1, dao.delete(second))
    // A second delete of the same id finds nothing and returns 0.
    assertEquals(0, dao.delete(second))
    // Removes the contributor and town link rows that the update wrote for the first unit.
    database.withConnection { implicit c =>
      SQL"delete from lien_udi_intervenants where codeinstallation = $first".executeUpdate()
      SQL"delete from aep_udi_communes where codeinstallation = $first".executeUpdate()
    }
  }

  @Test def downstreamUnits(): Unit = {
    database.withConnection { implicit c =>
      insert("aep_captages_udi_aval", 'codeinstallation -> 916301, 'codeinstallationaval -> 916302, 'niveau -> 1)
      insert("aep_captages_udi_aval", 'codeinstallation -> 916301, 'codeinstallationaval -> 916303, 'niveau -> 2)
      insert("aep_captages_udi_aval", 'codeinstallation -> 916304, 'codeinstallationaval -> 916301, 'niveau -> 1)
    }
    // getDownstreamUDI lists only rows where the unit is upstream. The row from 916304 to 916301
    // is left out, and results are sorted by level.
    assertEquals(Seq((Some(916302L), Some(1)), (Some(916303L), Some(2))),
      dao.getDownstreamUDI(916301).map(d => (d.downstreamIdStation, d.downstreamLevel)).sortBy(_._2))
    // getAllDownstreamCaptureUDI returns every row, so the three seeded rows are all counted.
    assertEquals(3, dao.getAllDownstreamCaptureUDI().count(d => Set(916301L, 916304L)(d.idStation)))
    // The Seq parameter is expanded by Anorm into the IN list.
    database.withConnection(implicit c => SQL"delete from aep_captages_udi_aval where codeinstallation in (${Seq(916301, 916304)})".executeUpdate())
  }

  @Test def sectorsAndTheirQualitometers(): Unit = {
    val sectorDao = Start.instanceOf[SectorDao]
    // Writes one station link, each end given as a code and a station type.
    def link(from: String, fromType: Int, to: String, toType: Int)(implicit c: Connection) =
      insert("lien_stations", 'idstation -> from, 'typestation -> fromType, 'idstationliee -> to, 'typestationliee -> toType)
    database.withConnection { implicit c =>
      insert("aep_secteurs", 'identifiant -> 916401, 'libelle -> "north", 'commentaire -> "c")
      insert("aep_secteurs", 'identifiant -> 916402, 'libelle -> "south")
      insert("aep_udi", 'codeinstallation -> 916403, 'identifiant -> "UDI916S", 'codesecteur -> 916401)
      // The chain runs from sector 916401 (type 10) to unit UDI916S (type 6), then to qualitometer
      // Q916A (type 3) and to production unit UP916 (type 5), which leads to Q916B.
      link("916401", 10, "UDI916S", 6)
      link("UDI916S", 6, "Q916A", 3)
      link("UDI916S", 6, "UP916", 5)
      link("UP916", 5, "Q916B", 3)
    }
    assertEquals(Some("north"), sectorDao.getSector(916401).map(_.name))
    assertEquals(None, sectorDao.getSector(916409))
    assertEquals(2, sectorDao.getAll().count(s => Set(916401L, 916402L)(s.id)))
    // Unit 916403 reads back with the name of the sector set in its codesecteur column.
    assertEquals(Seq((916403L, "north")), sectorDao.getAllOfDistributonUnit().filter(_.distributionUnitId == 916403)
      .map(s => (s.distributionUnitId, s.name)))
    // the qualitometers linked to the sector's stations, then those linked through a production unit
    assertEquals(Seq("Q916A", "Q916B"), sectorDao.getQualitometers(916401).map(_.stationLinkedCode))
    // Sector 916402 has no links and gives an empty list.
    assertTrue(sectorDao.getQualitometers(916402).isEmpty)
    database.withConnection { implicit c =>
      SQL"delete from aep_secteurs where identifiant in (${Seq(916401, 916402)})".executeUpdate()
      SQL"delete from aep_udi where codeinstallation = ${916403}".executeUpdate()
      SQL"delete from lien_stations where idstation in (${Seq("916401", "UDI916S", "UP916")})".executeUpdate()
    }
  }
}
