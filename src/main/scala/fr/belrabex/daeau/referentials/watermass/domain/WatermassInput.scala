/*
 * Defines the JSON-facing form of a watermass record and converts it to and from the Watermass
 * model. The implicit readers parse incoming JSON into a WatermassInput, either alone or paired
 * with a code for updates. toWatermass then copies each field by position into the model, and
 * toWatermassInput does the reverse.
 */
package fr.belrabex.daeau.referentials.watermass.domain

import fr.belrabex.daeau.referentials.watermass.model.Watermass

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/**
 * Only code is mandatory; every other field is an Option, so its key may be left out of the JSON.
 * Both dates are held as full Joda DateTime values.
 */
case class WatermassInput(code : String,
                          europeanCode : Option[String],
                          label : Option[String],
                          insertionDate : Option[DateTime],
                          acronym : Option[String],
                          reportingYear : Option[DateTime],
                          surface : Option[Double],
                          surfaceUnderCover : Option[Double],
                          precision : Option[String],
                          multiBasin : Option[String],
                          multiCountry : Option[String],
                          undergroundType : Option[String],
                          freeFlowCaptive : Option[String],
                          freeFlow : Option[String],
                          captiveFlow : Option[String],
                          freeMajorityFlow : Option[String],
                          captiveMajorityFlow : Option[String],
                          karst : Option[String],
                          coastalFringe : Option[String],
                          grouping : Option[String],
                          comment : Option[String],
                          watermassType : Option[Double])

object WatermassInput {
  /**
   * Reads just the top-level code string, so {"code":"A1"} gives "A1" and any other keys are
   * ignored.
   */
  val codeReads: Reads[String] = (JsPath \ "code").read[String]
  /**
   * Jsonx builds this reader from the constructor parameters, so renaming a field changes the JSON
   * key it expects.
   */
  implicit val readWatermass: Reads[WatermassInput] = Jsonx.formatCaseClass[WatermassInput]

  /**
   * Turns an update payload such as {"code":"A1","watermass":{...}} into the pair ("A1", input);
   * both keys must be present.
   */
  implicit val readUpdateWatermass: Reads[(String, WatermassInput)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "watermass").read[WatermassInput]
    ).tupled

  /**
   * Arguments are positional and must follow the Watermass constructor order; swapping two fields
   * of the same type, such as freeFlow and captiveFlow, would still compile.
   */
  def toWatermass(watermassInput: WatermassInput) = Watermass(watermassInput.code,
    watermassInput.europeanCode,
    watermassInput.label,
    watermassInput.insertionDate,
    watermassInput.acronym,
    watermassInput.reportingYear,
    watermassInput.surface,
    watermassInput.surfaceUnderCover,
    watermassInput.precision,
    watermassInput.multiBasin,
    watermassInput.multiCountry,
    watermassInput.undergroundType,
    watermassInput.freeFlowCaptive,
    watermassInput.freeFlow,
    watermassInput.captiveFlow,
    watermassInput.freeMajorityFlow,
    watermassInput.captiveMajorityFlow,
    watermassInput.karst,
    watermassInput.coastalFringe,
    watermassInput.grouping,
    watermassInput.comment,
    watermassInput.watermassType)

  /**
   * Copies each field back unchanged, in the same order as toWatermass.
   */
  def toWatermassInput(watermass: Watermass) = WatermassInput(watermass.code,
    watermass.europeanCode,
    watermass.label,
    watermass.insertionDate,
    watermass.acronym,
    watermass.reportingYear,
    watermass.surface,
    watermass.surfaceUnderCover,
    watermass.precision,
    watermass.multiBasin,
    watermass.multiCountry,
    watermass.undergroundType,
    watermass.freeFlowCaptive,
    watermass.freeFlow,
    watermass.captiveFlow,
    watermass.freeMajorityFlow,
    watermass.captiveMajorityFlow,
    watermass.karst,
    watermass.coastalFringe,
    watermass.grouping,
    watermass.comment,
    watermass.watermassType)
}
