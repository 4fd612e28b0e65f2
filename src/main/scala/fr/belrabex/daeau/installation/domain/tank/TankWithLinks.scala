/*
 * Pairs a tank's station id with five optional sequences of link records, converts to and from a
 * TankLinks bundle, and supplies the JSON format for the class.
 */
package fr.belrabex.daeau.installation.domain.tank

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.tank.civilGen.TankCivilEng
import fr.belrabex.daeau.installation.links.tank.equipments.TankEquipments
import fr.belrabex.daeau.installation.links.tank.operatorEquipment.TankOperatorEquipment
import fr.belrabex.daeau.installation.links.tank.security.TankSecurity
import fr.belrabex.daeau.installation.links.tank.zone.TankZone
import play.api.libs.json._

case class TankWithLinks(idStation: Int = 0,
                           link_civilEngs: Option[Seq[TankCivilEng]] = None,
                           link_equipments:  Option[Seq[TankEquipments]] = None,
                           link_zones: Option[Seq[TankZone]] = None,
                           link_operatorEquipments: Option[Seq[TankOperatorEquipment]] = None,
                           link_securities: Option[Seq[TankSecurity]] = None
                          ) {

  /**
   * The station id comes from the id argument, while each link field is copied from links.
   */
  def this(id:Int, links : TankLinks) = this(
    id,
    links.link_civilEngs,
    links.link_equipments,
    links.link_zones,
    links.link_operatorEquipments,
    links.link_securities
  )

  /**
   * Only lifting's idStation is kept; every link field comes from a freshly built TankLinks()
   * rather than from lifting.
   */
  def this(lifting: TankWithLinks) = this(lifting.idStation, new TankLinks())

  /**
   * Packs idStation and the five link fields, in declaration order, positionally into a new
   * TankLinks.
   */
  def getLinks: TankLinks = {
    TankLinks(
      idStation,
      this.link_civilEngs,
      this.link_equipments,
      this.link_zones,
      this.link_operatorEquipments,
      this.link_securities
    )
  }

}

object TankWithLinks {
  /**
   * Implicit in the companion, so Play JSON finds it whenever a TankWithLinks is read or written.
   */
  implicit val format: Format[TankWithLinks] = Jsonx.formatCaseClass[TankWithLinks]
}
