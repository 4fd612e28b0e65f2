package fr.belrabex.daeau.referentials.unit.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
  * JS unit representation
  * @param code unit code
  * @param name unit name
  * @param symbol unit symbol
  * @param status representation status
  * @param creationDate creation date
  * @param updateDate last update
  * @param author unit author
  * @param comment unit comment
  * @param internationalName unit international name
  * @param active unit activation
  * @param internalCode internal code
  * @param jobExecutionID job execution id
  */
case class UnitInput(code: String,
                     name: Option[String],
                     symbol: Option[String],
                     status: Option[String],
                     creationDate: Option[DateTime],
                     updateDate: Option[DateTime],
                     author: Option[String],
                     comment: Option[String],
                     internationalName: Option[String],
                     active: Option[String],
                     internalCode: Option[String],
                     jobExecutionID: Option[Long] = None)

object UnitInput {
  /**
   * Only the Reads side of the generated format is exposed. Code is the one non-Option field, so
   * reading fails when it is missing.
   */
  implicit val readUnit: Reads[UnitInput] = Jsonx.formatCaseClass[UnitInput]

  val codeReads: Reads[String] = (JsPath \ "code").read[String]
  /**
   * Expects a body like {"code": "...", "unit": {...}}. Both keys are required, and the outer code
   * is read separately from the unit's own code.
   */
  val readUpdateUnit: Reads[(String, UnitInput)] = (
      (JsPath \ "code").read[String] and
      (JsPath \ "unit").read[UnitInput]
    ).tupled

  /**
   * Unit here is the model class built below, not scala.Unit.
   */
  def toUnit(unitInput: UnitInput) : Unit =
    // Arguments are positional, so their order must match Unit's constructor.
    Unit(unitInput.code, unitInput.name, unitInput.symbol, unitInput.status, unitInput.creationDate, unitInput.updateDate,
      unitInput.author, unitInput.comment, unitInput.internationalName, unitInput.active, unitInput.internalCode,
      unitInput.jobExecutionID)
}
