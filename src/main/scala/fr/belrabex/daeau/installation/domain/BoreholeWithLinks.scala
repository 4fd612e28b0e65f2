/*
 * Flattens a borehole's own features and its linked collections into one record that can be read
 * and written as JSON. The auxiliary constructors build it from an InstallationBorehole,
 * optionally with a BoreholeLinks, by copying fields positionally. getLinks goes the other way and
 * regroups the eight link fields with the borehole id into a BoreholeLinks. So a borehole plus its
 * links can go out as one JSON object and be split back on the way in.
 */
package fr.belrabex.daeau.installation.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.borehole.civilGen.BoreholeCivilEng
import fr.belrabex.daeau.installation.links.borehole.management.BoreholeManagement
import fr.belrabex.daeau.installation.links.capture.equipments.BoreholeEquipments
import fr.belrabex.daeau.installation.model.borehole.{BoreholeComment, Drilling, InstallationBorehole}
import fr.belrabex.daeau.station.links.aquifer.StationAquifer
import fr.belrabex.daeau.station.links.casings.Casing
import fr.belrabex.daeau.station.links.lithology.Lithology
import org.joda.time.DateTime

/**
 * Every field defaults to None, so a JSON body or caller may give only the id and any subset of
 * features or links. The id is None for a borehole that has none yet.
 */
case class BoreholeWithLinks(
    val id: Option[Int],

    // Borehole features
    val nature: Option[Int] =None,
    val superficialWaterIsolation: Option[Boolean] =None,
    val supIsolationToVerify: Option[Boolean] =None,
    val nonIsolatedWaterTables: Option[Boolean] =None,
    val isolatedWaterTables: Option[Boolean] =None,
    val isolationToVerify: Option[Boolean] =None,
    val isolationComment: Option[String] =None,
    val waterTableAccompaniment: Option[Boolean] =None,
    val watershed: Option[Int] =None,
    val hourWaterFlow: Option[Double] =None,
    val yearWaterFlow: Option[Double] =None,
    val cementationTubing: Option[String] =None,
    val pumpType: Option[String] =None,
    val zReferenceMark: Option[Double] =None,
    val referenceMarkComment: Option[String] =None,
    val arrestCode: Option[String] =None,
    val arrestDate: Option[DateTime] =None,
    val serviceDate: Option[DateTime] =None,
    val allowedHourWaterFlow: Option[Double] =None,
    val allowedYearWaterVolume: Option[Double] =None,
    val operator: Option[Double] =None,
    val managementUnit: Option[Double] =None,
    val distributionUnit: Option[Double] =None,
    val fieldMode: Option[Double] =None,
    val depth: Option[Double] =None,
    val surfaceGeology: Option[String] =None,
    val pumpDepth: Option[Double] =None,
    val drillingBlowRate: Option[Double] =None,
    val overflowPresence: Option[Boolean] =None,
    val overflowRating: Option[Double] =None,
    val arrestValidityDuration: Option[Double] =None,
    val gravitationalStation: Option[Boolean] =None,
    val dayVolumeAllowed: Option[Double] =None,
    val sharedVolumeCapture: Option[Double] =None,
    val operatingDayTime: Option[Double] =None,
    val withdrawnFlowTest: Option[Double] =None,

    // Link Section
    val link_lithology: Option[Seq[Lithology]] = None,
    val link_casings: Option[Seq[Casing]] = None,
    val link_aquifers: Option[Seq[StationAquifer]] = None,
    val link_boreholeComments: Option[Seq[BoreholeComment]] = None,
    val link_drillings: Option[Seq[Drilling]] = None,
    val link_managements: Option[Seq[BoreholeManagement]] = None,
    val link_civilEngs: Option[Seq[BoreholeCivilEng]] = None,
    val link_equipments: Option[Seq[BoreholeEquipments]] = None) {

  def this(borehole : InstallationBorehole, links: BoreholeLinks) =
    // Arguments are passed by position and must follow the primary constructor's order exactly.
    // Many neighbouring fields share a type, such as the run of Option[Double] from operator to
    // fieldMode, so a swap would still compile but put values in the wrong fields. The id is
    // wrapped in Some, so any instance built here can later call getLinks.
    this(Some(borehole.id), borehole.nature, borehole.superficialWaterIsolation, borehole.supIsolationToVerify,
         borehole.nonIsolatedWaterTables, borehole.isolatedWaterTables, borehole.isolationToVerify, borehole.isolationComment,
         borehole.waterTableAccompaniment, borehole.watershed, borehole.hourWaterFlow, borehole.yearWaterFlow,
         borehole.cementationTubing, borehole.pumpType, borehole.zReferenceMark, borehole.referenceMarkComment,
         borehole.arrestCode, borehole.arrestDate, borehole.serviceDate, borehole.allowedHourWaterFlow,
         borehole.allowedYearWaterVolume, borehole.operator, borehole.managementUnit, borehole.distributionUnit,
         borehole.fieldMode, borehole.depth, borehole.surfaceGeology, borehole.pumpDepth, borehole.drillingBlowRate,
         borehole.overflowPresence, borehole.overflowRating, borehole.arrestValidityDuration, borehole.gravitationalStation,
         borehole.dayVolumeAllowed, borehole.sharedVolumeCapture, borehole.operatingDayTime, borehole.withdrawnFlowTest,
         links.link_lithology, links.link_casings, links.link_aquifers, links.link_boreholeComments, links.link_drillings,
         links.link_managements, links.link_civilEngs, links.link_equipments)

  /**
   * Takes its link values from a fresh BoreholeLinks, whatever that default instance holds.
   */
  def this(borehole: InstallationBorehole) =
    this(borehole, new BoreholeLinks)

  def getLinks : BoreholeLinks =
    // Precondition: id must be Some, or id.get throws NoSuchElementException. Instances built from
    // an InstallationBorehole meet it; one read from JSON without an id does not.
    BoreholeLinks(this.id.get, link_lithology, link_casings, link_aquifers, link_boreholeComments, link_drillings,
                  link_managements, link_civilEngs, link_equipments)

}

object BoreholeWithLinks {
  /**
   * Jsonx.formatCaseClass handles case classes past the 22-field limit of Play's standard
   * Json.format macro, and this one has 45 fields. JSON keys match the parameter names, e.g.
   * link_lithology.
   */
  implicit val format = Jsonx.formatCaseClass[BoreholeWithLinks]
}
