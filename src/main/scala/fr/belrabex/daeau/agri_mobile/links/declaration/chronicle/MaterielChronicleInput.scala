/*
 * Converts materiel chronicle measurements between the domain model and JSON in both directions,
 * carrying an extra mode field that the domain side lacks.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.chronicle

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.model.MaterielChronicle
import org.joda.time.DateTime

case class MaterielChronicleInput (matType: String,
                              idMat: Long,
                              measureType: Long,
                              measureDate: Option[DateTime],
                              value: Option[Double],
                              endDate: Option[DateTime],
                              idChronicle: Option[Long],
                              mode: Option[String]) {
  /**
   * Mode is always None here, because the domain chronicle carries no mode to copy.
   */
  def this(c: MaterielChronicle) = this(c.matType, c.idMat, c.measureType, c.measureDate, c.value, c.endDate, c.idChronicle, None)
}

object MaterielChronicleInput {
  /**
   * Jsonx derives a Play JSON Format covering all eight fields, so this value serves parsing as
   * well as writing.
   */
  implicit val writer = Jsonx.formatCaseClass[MaterielChronicleInput]
  /**
   * Mode is dropped here, so it does not survive a round trip through the domain model.
   */
  def toChronicle(c: MaterielChronicleInput): MaterielChronicle =
    MaterielChronicle(c.matType, c.idMat, c.measureType, c.measureDate, c.value, c.endDate, c.idChronicle)
}
