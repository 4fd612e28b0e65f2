/*
 * Builds one JSON-serialisable view of a various materiel with its optional pump, optional counter
 * and optional codification links. Each factory copies the shared fields from either a
 * VariousMaterielOutput or a VariousMateriel and adds the associations given by the caller. The
 * toOutput variants leave link_codifications at its None default, while the toOutputWithLink
 * variants pass it through. The implicit format in the companion turns the result into JSON.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.model.MaterielCodification
import fr.belrabex.daeau.materiel.domain.model.counter.Counter
import fr.belrabex.daeau.materiel.domain.model.pump.Pump
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMateriel
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * isEquipment is the only non-Option field, so JSON input without it fails to read. managerCode
 * and link_codifications default to None, which lets the shorter factories omit the links.
 */
case class VariousMaterielWithAssociationOutput(
                              id: Int,
                              reference: Option[String],
                              comment: Option[String],
                              materielType: Option[Int],
                              purchaseDate: Option[DateTime],
                              manufactureDate: Option[DateTime],
                              providerId: Option[Int],
                              serialNumber: Option[String],
                              updateDate: Option[DateTime],
                              updateLogin: Option[String],
                              loginReferent: Option[String],
                              manufacturerId: Option[Int],
                              administrator: Option[Int],
                              networkCode: Option[Int],
                              warrantyTime: Option[Int],
                              isShared: Option[Boolean],
                              mobilityCode: Option[Int],
                              rent: Option[Boolean],
                              managerCode: Option[Int] = None,
                              isEquipment: Boolean,
                              pump: Option[Pump],
                              counter: Option[Counter],
                              link_codifications: Option[Seq[MaterielCodification]] = None)

/**
 * The case class has 23 fields, more than Play's tuple-based format macros accept, so its format
 * comes from Jsonx.
 */
object VariousMaterielWithAssociationOutput {

  // Reads accumulate the errors of every field; writes drop null fields
  implicit val format: Format[VariousMaterielWithAssociationOutput] = Jsonx.formatCaseClass[VariousMaterielWithAssociationOutput]

  /**
   * Keeps isEquipment from the source output and leaves link_codifications as None.
   */
  def toOutput(mat : VariousMaterielOutput, pump : Option[Pump], counter : Option[Counter]) : VariousMaterielWithAssociationOutput ={
    // Arguments are positional and must follow the declaration order exactly. Many neighbours
    // share a type, such as the Option[Int] fields providerId and manufacturerId, so swapping two
    // of them still compiles but mislabels data.
    VariousMaterielWithAssociationOutput(mat.id, mat.reference, mat.comment, mat.materielType, mat.purchaseDate,
      mat.manufactureDate, mat.providerId, mat.serialNumber, mat.updateDate, mat.updateLogin, mat.loginReferent,
      mat.manufacturerId, mat.administrator, mat.networkCode, mat.warrantyTime, mat.isShared, mat.mobilityCode,
      mat.rent, mat.managerCode, mat.isEquipment, pump, counter)
  }

  /**
   * The domain model supplies no isEquipment here, so it is always set to false whatever the
   * materiel is.
   */
  def toOutput(mat : VariousMateriel, pump : Option[Pump], counter : Option[Counter]) : VariousMaterielWithAssociationOutput ={
    VariousMaterielWithAssociationOutput(mat.id, mat.reference, mat.comment, mat.materielType, mat.purchaseDate,
      mat.manufactureDate, mat.providerId, mat.serialNumber, mat.updateDate, mat.updateLogin, mat.loginReferent,
      mat.manufacturerId, mat.administrator, mat.networkCode, mat.warrantyTime, mat.isShared, mat.mobilityCode,
      mat.rent, mat.managerCode, false, pump, counter)
  }

  /**
   * Same copy as the output-based toOutput, but it also carries the given codification links, and
   * None still writes no links.
   */
  def toOutputWithLink(mat : VariousMaterielOutput, pump : Option[Pump], counter : Option[Counter],
                       link_codifications: Option[Seq[MaterielCodification]]) : VariousMaterielWithAssociationOutput ={
    // Positional like the others, with link_codifications appended last to match the final
    // declared field.
    VariousMaterielWithAssociationOutput(mat.id, mat.reference, mat.comment, mat.materielType, mat.purchaseDate,
      mat.manufactureDate, mat.providerId, mat.serialNumber, mat.updateDate, mat.updateLogin, mat.loginReferent,
      mat.manufacturerId, mat.administrator, mat.networkCode, mat.warrantyTime, mat.isShared, mat.mobilityCode,
      mat.rent, mat.managerCode, mat.isEquipment, pump, counter, link_codifications)
  }

  /**
   * Combines the domain-model copy, with isEquipment fixed to false, and the given codification
   * links.
   */
  def toOutputWithLink(mat : VariousMateriel, pump : Option[Pump], counter : Option[Counter],
                       link_codifications: Option[Seq[MaterielCodification]]) : VariousMaterielWithAssociationOutput ={
    VariousMaterielWithAssociationOutput(mat.id, mat.reference, mat.comment, mat.materielType, mat.purchaseDate,
      mat.manufactureDate, mat.providerId, mat.serialNumber, mat.updateDate, mat.updateLogin, mat.loginReferent,
      mat.manufacturerId, mat.administrator, mat.networkCode, mat.warrantyTime, mat.isShared, mat.mobilityCode,
      mat.rent, mat.managerCode, false, pump, counter, link_codifications)
  }

}
