package fr.belrabex.daeau.installation.domain.STEP

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.STEP.associatedIndustry.STEPAssociatedIndustry
import fr.belrabex.daeau.installation.links.STEP.associatedTown.STEPAssociatedTown
import fr.belrabex.daeau.installation.links.STEP.civilGen.STEPCivilEng
import fr.belrabex.daeau.installation.links.STEP.collectionBasins.STEPCollectionBasin
import fr.belrabex.daeau.installation.links.STEP.equipments.STEPEquipments

/**
  * STEP with the link table
  * @param idStation id of the STEP
  * @param link_equipments the link with STEP equipment
  * @param link_civilEngs the link with STEP civil engineering
  * @param link_associatedTowns the link with towns associate with STEP
  * @param link_associatedIndustries the link with industries associate with STEP
  * @param link_basins the link with colection basin of STEP
  */
case class STEPLinks (
                       idStation: Int = 0,
                       link_equipments: Option[Seq[STEPEquipments]] = None,
                       link_civilEngs: Option[Seq[STEPCivilEng]] = None,
                       link_associatedTowns: Option[Seq[STEPAssociatedTown]] = None,
                       link_associatedIndustries: Option[Seq[STEPAssociatedIndustry]] = None,
                       link_basins: Option[Seq[STEPCollectionBasin]] = None
                     )

/**
 * Companion object, so this format is found through implicit scope wherever STEPLinks is read or
 * written as JSON, with no import needed.
 */
object STEPLinks {
  /**
   * Each link list is an Option, so a link that is absent (None) stays distinct from one given as
   * an empty list; keep that distinction when changing these fields.
   */
  implicit val format = Jsonx.formatCaseClass[STEPLinks]
}
