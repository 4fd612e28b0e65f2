/*
 * Holds one piezometer's measurement summary. The Anorm parser reads it from a SQL row, and the
 * implicit format converts it to and from JSON.
 */
package fr.belrabex.daeau.piezometry.model.situation

import anorm.{RowParser, ~}
import anorm.SqlParser._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

case class PiezoSQLSituationHisto (piezometerId: Int, startDate: Option[DateTime], lastMeasureDate: Option[DateTime],
								   min: Option[Double], max: Option[Double], measuresCount: Int)

object PiezoSQLSituationHisto {
	implicit val format: Format[PiezoSQLSituationHisto] = Jsonx.formatCaseClass[PiezoSQLSituationHisto]

	/**
	 * Columns are matched by name. NULL start date, last measure date, min or max become None,
	 * while a NULL piezometerId or measurescount fails the row.
	 */
	val parser: RowParser[PiezoSQLSituationHisto] = {
		get[Int]("piezometerId") ~
		get[Option[DateTime]]("startDate") ~
		get[Option[DateTime]]("lastmeasuredate") ~
		get[Option[Double]]("min") ~
		get[Option[Double]]("max") ~
		get[Int]("measurescount") map {
			case piezometerId ~ startDate ~ lastMeasureDate ~ min ~ max ~ measuresCount =>
				PiezoSQLSituationHisto(piezometerId, startDate, lastMeasureDate, min, max, measuresCount)
		}
	}
}
