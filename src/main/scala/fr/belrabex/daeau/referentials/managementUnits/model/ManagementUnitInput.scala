package fr.belrabex.daeau.referentials.managementUnits.model

import org.joda.time.DateTime

/**
 * A management unit to create: a ManagementUnit without its code, which the creation gives.
 */
case class ManagementUnitInput(id: Option[String] = None, name: Option[String] = None, descriptive: Option[String] = None,
                               supervisorCode: Option[Long] = None, operatorCode: Option[Long] = None, parent: Option[Long] = None,
                               lowWaterStartDate: Option[DateTime] = None, lowWaterEndDate: Option[DateTime] = None,
                               annualBreakdown: Option[Boolean] = None, monthlyBreakdown: Option[Boolean] = None,
                               lowWaterVentilation: Option[Boolean] = None, lowWaterOutVentilation: Option[Boolean] = None,
                               x: Option[Double] = None, y: Option[Double] = None)
