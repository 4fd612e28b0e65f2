/*
 * Groups, for one station keyed by idStation, every kind of linked record (contributors, usages,
 * geodata, access, protection, equipment, buildings, sampling data and farm links) into one value,
 * and gives it a JSON format. Each link kind is an optional sequence, so a caller can fill only
 * the kinds it has and leave the rest as None. The companion's implicit format turns whole
 * instances to and from JSON.
 */
package fr.belrabex.daeau.installation.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.ExploitationSamplingPoint
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sample.InstallationSample
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleCasing.SampleCasing
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleTank.SampleTankWithLinks
import fr.belrabex.daeau.installation.links.accessCasing.AccessCasing
import fr.belrabex.daeau.installation.links.accessSite.AccessSite
import fr.belrabex.daeau.installation.links.accessType.AccessType
import fr.belrabex.daeau.installation.links.building.Building
import fr.belrabex.daeau.installation.links.elecCom.ElecCom
import fr.belrabex.daeau.installation.links.equipements.InstallationEquipment
import fr.belrabex.daeau.installation.links.keyPossessor.KeyPossessor
import fr.belrabex.daeau.installation.links.prevention.Prevention
import fr.belrabex.daeau.installation.links.protection.Protection
import fr.belrabex.daeau.installation.links.staffSafety.StaffSafety
import fr.belrabex.daeau.station.links.arrangements.Arrangement
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.stationlink.StationLink
import fr.belrabex.daeau.station.links.usages.Usage

/**
 * Every field has a default, so InstallationLinks() is a valid empty value with idStation 0. None
 * and Some(Seq.empty) remain distinct values, so "kind not supplied" can be told apart from "kind
 * supplied with no entries".
 */
case class InstallationLinks(
  idStation: Int = 0,
  link_contributors: Option[Seq[StationContributorLink]] = None,
  link_usages: Option[Seq[Usage]] = None,
  link_arrangements: Option[Seq[Arrangement]] = None,
  link_geo: Option[Seq[GeoData]] = None,
  link_stations: Option[Seq[StationLink]] = None,
  link_accessCasings: Option[Seq[AccessCasing]] = None,
  link_accessSites: Option[Seq[AccessSite]] = None,
  link_accessTypes: Option[Seq[AccessType]] = None,
  link_elecComs: Option[Seq[ElecCom]] = None,
  link_keyPossessors: Option[Seq[KeyPossessor]] = None,
  link_protections: Option[Seq[Protection]] = None,
  link_staffSafeties: Option[Seq[StaffSafety]] = None,
  link_preventions: Option[Seq[Prevention]] = None,
  link_equipments: Option[Seq[InstallationEquipment]] = None,
  link_buildings: Option[Seq[Building]] = None,
  link_sampleCharacteristics: Option[Seq[InstallationSample]] = None,
  link_sampleCasing: Option[Seq[SampleCasing]] = None,
  link_sampleTanks: Option[Seq[SampleTankWithLinks]] = None,
  link_exploitationsAgri: Option[Seq[ExploitationSamplingPoint]] = None
)

/**
 * Being the companion object, it holds the implicit format, which is found without an import
 * wherever an InstallationLinks is read or written as JSON.
 */
object InstallationLinks {
  /**
   * Jsonx builds the format from the case class's fields.
   */
  implicit val format = Jsonx.formatCaseClass[InstallationLinks]
}
