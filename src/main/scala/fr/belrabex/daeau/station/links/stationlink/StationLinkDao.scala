/*
 * Declares the data access for links between stations, where each side is named by a code and a
 * numeric station type, and Guice binds it to AnormStationLinkDao by default. Reads return
 * detailed links, while writes add, delete or replace links and return an Int. The WC variants use
 * the caller's implicit Connection.
 */
package fr.belrabex.daeau.station.links.stationlink

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.hydrometry.domain.HydrologicalEvent
import fr.belrabex.daeau.installation.domain.InstallationEvent
import fr.belrabex.daeau.piezometry.model.PiezometryEvent
import fr.belrabex.daeau.pluviometry.model.PluviometryEvent
import fr.belrabex.daeau.production_unit.domain.ProductionUnitEvent
import fr.belrabex.daeau.quality.domain.output.QualitometerEventOutput

@ImplementedBy(classOf[AnormStationLinkDao])
trait StationLinkDao {
  def get(code: String, stationType: Long): Seq[StationLinkDetailed]
  def getWC(code: String, stationType: Long)(implicit c: Connection): Seq[StationLinkDetailed]
  def getDeeper(code: String, stationType: Long): Seq[StationLinkDetailed]
  def getDeeperWC(code: String, stationType: Long)(implicit c: Connection): Seq[StationLinkDetailed]
  def add(link: StationLink): Int
  def delete(link: StationLink): Int
  /**
   * There are two update overloads: this one names the station by its code, and the next one names
   * it by its Int id.
   */
  def update(links: Seq[StationLink], stationType: Long, codeStation: String): Int
  def updateWC(links: Seq[StationLink], stationType: Long, codeStation: String)(implicit c: Connection): Int
  def update(links: Seq[StationLink], stationType: Long, idStation: Int): Int
  def updateWC(links: Seq[StationLink], stationType: Long, idStation: Int)(implicit c: Connection): Int
  def exists(code: String, stationType: Long, codeLinkedStation: String, linkedStationType: Long): Boolean
  /**
   * Returns six event sequences in a fixed order: quality, piezometry, hydrology, pluviometry,
   * installation and production unit.
   */
  def getStationEvents(code: String, stationType: Long): (Seq[QualitometerEventOutput], Seq[PiezometryEvent], Seq[HydrologicalEvent], Seq[PluviometryEvent], Seq[InstallationEvent], Seq[ProductionUnitEvent])
}
