/*
 * Joins one Installation record with its optional collections of linked records into a single flat
 * value that Play JSON reads and writes in one step. The auxiliary constructors build this value
 * from an Installation plus an InstallationLinks by passing every field in order. getLinks goes
 * the other way and rebuilds an InstallationLinks from the link fields. That trip back needs id to
 * be defined. The companion object supplies the implicit JSON Format, so callers only need the
 * type in scope.
 */
package fr.belrabex.daeau.installation.domain

import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sample.InstallationSample
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.ExploitationSamplingPoint
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleCasing.SampleCasing
import fr.belrabex.daeau.agri_mobile.links.exploitation.samplingPoint.sampleTank.SampleTankWithLinks
import fr.belrabex.daeau.installation.links.accessCasing.AccessCasing
import fr.belrabex.daeau.installation.links.accessSite.AccessSite
import fr.belrabex.daeau.installation.links.elecCom.ElecCom
import fr.belrabex.daeau.installation.links.equipements.InstallationEquipment
import fr.belrabex.daeau.installation.links.keyPossessor.KeyPossessor
import fr.belrabex.daeau.installation.links.prevention.Prevention
import fr.belrabex.daeau.installation.links.protection.Protection
import fr.belrabex.daeau.installation.links.staffSafety.StaffSafety
import fr.belrabex.daeau.installation.links.accessType.AccessType
import fr.belrabex.daeau.installation.model.Installation
import fr.belrabex.daeau.installation.links.building.Building
import fr.belrabex.daeau.station.links.arrangements.Arrangement
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import fr.belrabex.daeau.station.links.geo.GeoData
import fr.belrabex.daeau.station.links.stationlink.StationLink
import fr.belrabex.daeau.station.links.usages.Usage
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * The first group of parameters mirrors the Installation fields one for one. Three groups of link
 * collections follow, typed by the station, installation and agri_mobile link packages imported
 * above. Only code, name and installationType have no default, so every direct construction must
 * pass them even when they are None. For a link field, None and Some(Seq()) are different values,
 * and getLinks carries each one across unchanged.
 */
case class InstallationWithLinks (id: Option[Int] = None,
                                  code: Option[String],
                                  name: Option[String],
                                  installationType: Option[Int],
                                  descriptive: Option[String] = None,
                                  creationDate: Option[DateTime] = None,
                                  x: Option[Double] = None,
                                  y: Option[Double] = None,
                                  projection: Option[Double] = None,
                                  mnemonic: Option[String] = None,
                                  townCode: Option[String] = None,
                                  declarationTownCode: Option[String] = None,
                                  address: Option[String] = None,
                                  altitude: Option[Double] = None,
                                  comments: Option[String] = None,
                                  declarationDate: Option[DateTime] = None,
                                  declarationNumber: Option[String] = None,
                                  endDate: Option[DateTime] = None,
                                  closeComment: Option[String] = None,
                                  updateLogin: Option[String] = None,
                                  updateDate: Option[DateTime] = None,
                                  confidential: Option[String] = None,
                                  executionModeCode: Option[Int] = None,
                                  stateCode: Option[Int] = None,
                                  ownerCode: Option[Int] = None,
                                  dataOrigin: Option[String] = None,
                                  exploitationCode: Option[Int] = None,
                                  jobExecutionId: Option[Int] = None,
                                  manufacturer: Option[Int] = None,
                                  designation: Option[String] = None,
                                  status: Option[Int] = None,
                                  statusLogin: Option[String] = None,
                                  statusDate: Option[DateTime] = None,
                                  location: Option[String] = None,
                                  countryCode: Option[String] = None,
                                  prodDate: Option[DateTime] = None,
                                  effectiveReceiptDate: Option[DateTime] = None,
                                  managementCode: Option[Long] = None,
                                  subManagementCode: Option[Long] = None,
                                  floodZone: Option[Boolean] = None,
                                  sectorId: Option[Long] = None,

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
                                 ) {

  /**
   * The arguments are positional and must follow the primary parameter list exactly. Many
   * neighbours share a type, such as declarationDate and endDate, which are both Option[DateTime],
   * or the runs of Option[String]. A swap between them still compiles and silently moves data into
   * the wrong field. inst.id is wrapped in Some, so an instance built here always has an id and
   * getLinks can be called on it. Any id held inside links is not read here.
   */
  def this(inst: Installation, links: InstallationLinks) = this(
    Some(inst.id), inst.code, inst.name, inst.installationType,
    inst.descriptive, inst.creationDate, inst.x, inst.y, inst.projection,
    inst.mnemonic, inst.townCode, inst.declarationTownCode, inst.address,
    inst.altitude, inst.comments, inst.declarationDate, inst.declarationNumber,
    inst.endDate, inst.closeComment, inst.updateLogin, inst.updateDate,
    inst.confidential, inst.executionModeCode, inst.stateCode, inst.ownerCode,
    inst.dataOrigin, inst.exploitationCode, inst.jobExecutionId,
    inst.manufacturer, inst.designation, inst.status, inst.statusLogin,
    inst.statusDate, inst.location, inst.countryCode, inst.prodDate,
    inst.effectiveReceiptDate, inst.managementCode, inst.subManagementCode,
    inst.floodZone, inst.sectorId,
    links.link_contributors, links.link_usages, links.link_arrangements,
    links.link_geo, links.link_stations, links.link_accessCasings,
    links.link_accessSites, links.link_accessTypes, links.link_elecComs, links.link_keyPossessors,
    links.link_protections, links.link_staffSafeties, links.link_preventions, links.link_equipments, links.link_buildings,
    links.link_sampleCharacteristics,links.link_sampleCasing,links.link_sampleTanks, links.link_exploitationsAgri
  )

  /**
   * Builds the instance with whatever values InstallationLinks() takes when called with no
   * arguments. The installation fields are copied exactly as in the two-argument constructor.
   */
  def this(inst: Installation) = this(
    inst, InstallationLinks()
  )

  /**
   * Precondition: id must be Some. The call throws NoSuchElementException when id is None. That
   * happens, for example, when the instance came from JSON with no id or from the primary
   * constructor using the default id. The link id is taken from this installation's id, so new
   * InstallationWithLinks(inst, links).getLinks carries inst.id even if links held a different
   * one.
   */
  def getLinks: InstallationLinks =
    // This argument order must match InstallationLinks' own parameters, just as the auxiliary
    // constructor must match this class. A field added to both classes has to be threaded through
    // all three places, or it is dropped on the round trip.
    InstallationLinks(id.get, link_contributors, link_usages, link_arrangements, link_geo, link_stations, link_accessCasings,
      link_accessSites, link_accessTypes, link_elecComs, link_keyPossessors, link_protections, link_staffSafeties,
      link_preventions, link_equipments, link_buildings, link_sampleCharacteristics, link_sampleCasing, link_sampleTanks,
      link_exploitationsAgri
    )
}

/**
 * The implicit Format here is found by Json.toJson and by JsValue.as/validate without any import.
 * The case class has well over 22 fields, and Jsonx.formatCaseClass can derive a Format for a
 * class of that size.
 */
object InstallationWithLinks {
  import ai.x.play.json.Jsonx

  // Reads report every invalid field; writes leave out null fields
  implicit val format: Format[InstallationWithLinks] = Jsonx.formatCaseClass[InstallationWithLinks]
}
