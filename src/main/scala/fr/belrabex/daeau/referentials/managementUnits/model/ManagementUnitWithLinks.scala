/*
 * Wraps a management unit's attributes together with optional lists of AUP links and station
 * links, so both can be carried and serialized as one JSON object. The secondary constructor
 * builds it from an existing ManagementUnit plus the two link lists, and the companion supplies
 * the Play JSON format.
 */
package fr.belrabex.daeau.referentials.managementUnits.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Both link lists default to None, so a value built without links simply has them absent.
 */
case class ManagementUnitWithLinks (managementCode: Long, id: Option[String], name: Option[String],
                            descriptive: Option[String], supervisorCode: Option[Long], operatorCode: Option[Long],
                            parent: Option[Long], lowWaterStartDate: Option[DateTime], lowWaterEndDate: Option[DateTime],
                            annualBreakdown: Option[Boolean], monthlyBreakdown: Option[Boolean],
                            lowWaterVentilation: Option[Boolean], lowWaterOutVentilation: Option[Boolean],
                            x: Option[Double], y: Option[Double], link_aup: Option[Seq[ManagementUnitAUP]] = None,
                                    linkStations: Option[Seq[ManagementUnitStationLink]] = None) {
  /**
   * Copies every ManagementUnit field in declaration order and appends the given link lists; a
   * field added to ManagementUnit is only carried over once it is added here too.
   */
  def this(managementUnit: ManagementUnit, link_aup: Option[Seq[ManagementUnitAUP]],
           link_stations: Option[Seq[ManagementUnitStationLink]]) =
    this(managementUnit.managementCode, managementUnit.id,
      managementUnit.name, managementUnit.descriptive, managementUnit.supervisorCode, managementUnit.operatorCode,
      managementUnit.parent, managementUnit.lowWaterStartDate, managementUnit.lowWaterEndDate,
      managementUnit.annualBreakdown, managementUnit.monthlyBreakdown,
      managementUnit.lowWaterVentilation, managementUnit.lowWaterOutVentilation,
      managementUnit.x, managementUnit.y, link_aup, link_stations)
}

object ManagementUnitWithLinks {
  /**
   * Jsonx derives reads and writes from the primary constructor's fields, so the secondary
   * constructor plays no part in JSON handling.
   */
  implicit val format = Jsonx.formatCaseClass[ManagementUnitWithLinks]
}
