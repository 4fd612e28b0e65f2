/*
 * Holds statistics for one data type's measures (count, date range, control and validation dates)
 * alongside display settings taken from a DataType, and is written to and read from JSON through
 * the companion's format.
 */
package fr.belrabex.daeau.piezometry.model.measure

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format
import fr.belrabex.daeau.station.model.DataType

/**
 * Only typeId is required; every other field defaults to None, so partial statistics can be built
 * and serialized.
 */
case class DataTypeStatistics (
  typeId : Int,
  label: Option[String] = None,
  countTotal : Option[Int] = None,
  startDate : Option[DateTime] = None,
  endDate : Option[DateTime] = None,
  control: Option[DateTime] = None,
  validation: Option[DateTime] = None,
  color: Option[String] = None,
  isPiezo: Option[Boolean] = None,
  warningLimit: Option[Long] = None,
  alertLimit: Option[Long] = None,
  unit: Option[String] = None,
  codeUnit: Option[String] = None,
  showData: Option[Boolean] = None,
  order: Option[Int] = None
) {
  /**
   * Takes the count and dates from the caller and every other field from dt, mapping name to label
   * and monitoringChronicle to isPiezo.
   */
  def this(dt: DataType, countTotal : Option[Int], startDate: Option[DateTime], endDate: Option[DateTime], control: Option[DateTime], validation: Option[DateTime])
  = this(dt.id.toInt, dt.name, countTotal, startDate, endDate, control, validation, dt.color, dt.monitoringChronicle,
    dt.warningLimit, dt.alertLimit, dt.unit, dt.codeUnit, dt.showData, dt.order)
}

object DataTypeStatistics {
  // Macro-generated format; null fields are left out when writing
  implicit val format: Format[DataTypeStatistics] = Jsonx.formatCaseClass[DataTypeStatistics]
}
