/*
 * Holds one rain-gauge chronic measure as received in JSON, and its companion supplies the Play
 * JSON format that reads and writes it. Only the gauge id, data type and date are required; every
 * other field is an Option.
 */
package fr.belrabex.daeau.pluviometry.model.chronic

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Three non-Option fields must be present in the JSON for a read to succeed; each Option field may
 * be absent and then becomes None.
 */
case class PluvioChronicMeasureInput(
                                 pluvioId          : Int,
                                 dataType          : Int,
                                 date              : DateTime,
                                 initialValue      : Option[Double],
                                 value             : Option[Double],
                                 measureMode       : Option[Int],
                                 status            : Option[Int],
                                 qualification     : Option[Int],
                                 nature            : Option[String],
                                 initialPoint      : Option[Int],
                                 validator         : Option[Int],
                                 manager           : Option[Int],
                                 producer          : Option[Int],
                                 jobExecutionId    : Option[Int],
                                 importDate        : Option[DateTime],
                                 updateDate        : Option[DateTime],
                                 updateLogin       : Option[String],
                                 isNew             : Option[Boolean])

object PluvioChronicMeasureInput {
  /**
   * The format is derived from this case class's own field names and types, so renaming a field
   * changes the expected JSON key.
   */
  implicit val format: Format[PluvioChronicMeasureInput] = Jsonx.formatCaseClass[PluvioChronicMeasureInput]
}
