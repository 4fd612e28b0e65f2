/*
 * Groups, under one station id, the optional lists of records linked to a borehole, and makes the
 * whole bundle readable from and writable to JSON.
 */
package fr.belrabex.daeau.installation.domain

import fr.belrabex.daeau.installation.links.borehole.civilGen.BoreholeCivilEng
import fr.belrabex.daeau.installation.links.borehole.management.BoreholeManagement
import fr.belrabex.daeau.installation.links.capture.equipments.BoreholeEquipments
import fr.belrabex.daeau.installation.model.borehole.{BoreholeComment, Drilling}
import fr.belrabex.daeau.station.links.aquifer.StationAquifer
import fr.belrabex.daeau.station.links.casings.Casing
import fr.belrabex.daeau.station.links.lithology.Lithology
import ai.x.play.json.Jsonx
import play.api.libs.json._

/**
 * Every link defaults to None, so an instance can be built from the station id alone; None stays
 * distinct from an empty Seq.
 */
case class BoreholeLinks (
    idStation : Int = 0,
    link_lithology : Option[Seq[Lithology]] = None,
    link_casings : Option[Seq[Casing]] = None,
    link_aquifers : Option[Seq[StationAquifer]] = None,
    link_boreholeComments : Option[Seq[BoreholeComment]] = None,
    link_drillings: Option[Seq[Drilling]] = None,
    link_managements: Option[Seq[BoreholeManagement]] = None,
    link_civilEngs: Option[Seq[BoreholeCivilEng]] = None,
    link_equipments : Option[Seq[BoreholeEquipments]] = None
)

object BoreholeLinks {
  /**
   * Implicit so Play JSON finds it wherever a BoreholeLinks is read or written; each element type
   * needs its own format in implicit scope for this derivation to compile.
   */
  implicit val format = Jsonx.formatCaseClass[BoreholeLinks]
}
