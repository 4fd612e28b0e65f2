/*
 * Holds a station's optional input and output volume measurement device ids, read from SQL rows
 * with Anorm and serialized to JSON with Jsonx.
 */
package fr.belrabex.daeau.installation.links.STEP.equipments

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

case class STEPEquipments(idStation: Long,
                          inputVolumeMeasurementDevice: Option[Long],
                          outputVolumeMeasurementDevice: Option[Long])

object STEPEquipments {
  implicit val parser: RowParser[STEPEquipments] = {
    import SqlParser._
    // Columns are read by position starting at 1, so the query must select station id, input
    // device, then output device; a SQL NULL in columns 2 or 3 becomes None.
    get[Long](1) ~
    get[Option[Long]](2) ~
    get[Option[Long]](3) map {
      case idStation ~ inputVolumeMeasurementDevice ~ outputVolumeMeasurementDevice =>
        STEPEquipments(idStation, inputVolumeMeasurementDevice, outputVolumeMeasurementDevice)
    }
  }

  implicit val writer: Format[STEPEquipments] = Jsonx.formatCaseClass[STEPEquipments]
}
