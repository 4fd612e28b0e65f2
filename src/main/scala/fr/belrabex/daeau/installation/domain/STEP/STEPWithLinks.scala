/*
 * Combines a station installation record with its five optional link collections (equipments,
 * civil engineering, associated towns, associated industries, collection basins) into one flat
 * value for JSON. The secondary constructors build it from an InstallationSTEP plus a STEPLinks,
 * and getLinks splits the link part back out. The companion supplies the implicit JSON format.
 */
package fr.belrabex.daeau.installation.domain.STEP

import fr.belrabex.daeau.installation.links.STEP.civilGen.STEPCivilEng
import fr.belrabex.daeau.installation.links.STEP.equipments.STEPEquipments
import fr.belrabex.daeau.installation.model.InstallationSTEP
import org.joda.time.DateTime
import fr.belrabex.daeau.installation.links.STEP.associatedIndustry.STEPAssociatedIndustry
import fr.belrabex.daeau.installation.links.STEP.associatedTown.STEPAssociatedTown
import fr.belrabex.daeau.installation.links.STEP.collectionBasins.STEPCollectionBasin
import play.api.libs.json._
import ai.x.play.json.Jsonx

/**
 * All record fields are Options so absent values stay absent; idStation defaults to 0 when not
 * given.
 */
case class STEPWithLinks (idStation: Int = 0,
                          autorisationDecree       : Option[Boolean],
                          numDecree                : Option[String],
                          autorisationDecreeDate   : Option[DateTime],
                          decreeDuration           : Option[Int],
                          treatmentCapacity        : Option[Double],
                          wastewaterTreatmentSector: Option[Long],
                          sludgeTreatmentSector    : Option[Long],
                          sludgeTreatment          : Option[Long],
                          finishingLagoon          : Option[Boolean],
                          rejectType               : Option[Long],
                          reuseTreatedWastedwater  : Option[Boolean],
                          sandCleaningMaterialsIUnit: Option[Boolean],
                          fatsUnit                 : Option[Boolean],
                          drainMaterialUnit        : Option[Boolean],
                          sludgeDisposalSystem     : Option[Long],
                          receivingMedium          : Option[String],
                          populationEquivalent     : Option[Long],
                          icpe: Option[Boolean],
                          link_equipments: Option[Seq[STEPEquipments]],
                          link_civilEngs: Option[Seq[STEPCivilEng]],
                          link_associatedTowns: Option[Seq[STEPAssociatedTown]],
                          link_associatedIndustries: Option[Seq[STEPAssociatedIndustry]],
                          link_basins: Option[Seq[STEPCollectionBasin]]) {
  /**
   * Copies each InstallationSTEP field in order and converts idStation with toInt. The source
   * field ReuseTreatedWastewater fills reuseTreatedWastedwater, so renaming either side must keep
   * this mapping. The link fields come from links, whose own station id is not used.
   */
  def this(STEP: InstallationSTEP, links: STEPLinks) = this(STEP.idStation.toInt, STEP.autorisationDecree,
    STEP.numDecree, STEP.autorisationDecreeDate, STEP.decreeDuration, STEP.treatmentCapacity,
    STEP.wastewaterTreatmentSector, STEP.sludgeTreatmentSector,
    STEP.sludgeTreatment, STEP.finishingLagoon, STEP.rejectType, STEP.ReuseTreatedWastewater,
    STEP.sandCleaningMaterialsIUnit, STEP.fatsUnit, STEP.drainMaterialUnit, STEP.sludgeDisposalSystem, STEP.receivingMedium, STEP.populationEquivalent, STEP.icpe,
    links.link_equipments, links.link_civilEngs, links.link_associatedTowns, links.link_associatedIndustries, links.link_basins)

  /**
   * Uses a default-constructed STEPLinks, so the link fields take whatever defaults STEPLinks
   * declares.
   */
  def this(STEP: InstallationSTEP) = this(STEP, STEPLinks())
  /**
   * Rebuilds a STEPLinks tagged with this station's id, so links passed through the first
   * constructor come back with this record's idStation.
   */
  def getLinks(): STEPLinks = STEPLinks(this.idStation, this.link_equipments, this.link_civilEngs, this.link_associatedTowns, this.link_associatedIndustries, this.link_basins)
}

/**
 * The implicit format reads and writes all 24 fields.
 */
object STEPWithLinks {
  // more than 22 fields, so the stock Json.format macro cannot be used
  implicit val format = Jsonx.formatCaseClass[STEPWithLinks]
}
