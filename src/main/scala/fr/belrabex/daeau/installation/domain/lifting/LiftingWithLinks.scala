package fr.belrabex.daeau.installation.domain.lifting

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.lifting.civilGen.LiftingCivilEng
import fr.belrabex.daeau.installation.links.lifting.equipments.LiftingEquipments
import play.api.libs.json.Format

case class LiftingWithLinks(idStation: Int = 0, link_civilEngs: Option[Seq[LiftingCivilEng]] = None,
                            link_equipments: Option[Seq[LiftingEquipments]] = None) {

  /**
    * Create a lifting station with links from a lifting station ID and its links
    * @param id The lifting station ID
    * @param links The lifting station links
    * @return An instance of LiftingWithLinks
    */
  def this(id: Int, links: LiftingLinks) = {
    this(id, links.link_civilEngs, links.link_equipments)
  }

  // Keeps only the station ID; the links are left empty
  def this(lifting: LiftingWithLinks) = {
    this(lifting.idStation, new LiftingLinks())
  }

  /**
   * Passes both Options through unchanged, so new LiftingWithLinks(idStation, getLinks) rebuilds
   * an equal value.
   */
  def getLinks = LiftingLinks(idStation, link_civilEngs, link_equipments)
}

object LiftingWithLinks{
  /**
   * Built by macro at compile time, so implicit Formats for LiftingCivilEng and LiftingEquipments
   * must be in scope.
   */
  implicit val format: Format[LiftingWithLinks] = Jsonx.formatCaseClass[LiftingWithLinks]
}
