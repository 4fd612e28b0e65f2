/*
 * Models a survey summary whose fields may all be absent, readable from and writable to JSON and
 * buildable from a SQL result row.
 */
package fr.belrabex.daeau.agri_mobile.survey.model

import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import anorm.SqlParser.get

case class SurveySummary(id: Option[Long] = None, year: Option[Int] = None, name: Option[String] = None)

object SurveySummary {
  implicit val accessibilitesWrites: play.api.libs.json.Format[SurveySummary] = Jsonx.formatCaseClass[SurveySummary]

  // Columns are read by position: id, year, name
  implicit val parser: RowParser[SurveySummary] = {
    // Anorm positions are 1-based, so the query's first three columns must be id, year and name; a
    // NULL there becomes None.
    get[Option[Long]](1) ~
      get[Option[Int]](2) ~
      get[Option[String]](3) map {
      case id ~ year ~ name =>
        SurveySummary(id, year, name)
    }
  }
}
