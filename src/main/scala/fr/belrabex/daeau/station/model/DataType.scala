/*
 * Describes a measured data type as a record whose id is required and whose other fields are
 * optional. It is filled either from a database row through the Anorm parser or from JSON through
 * the derived format. The last reader pairs a project name with a list of these records from one
 * JSON payload.
 */
package fr.belrabex.daeau.station.model

import anorm.SqlParser.get
import anorm.~
import anorm.RowParser
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx

case class DataType(id: Double, name: Option[String], project: Option[String], version: Option[Double],
                    showData: Option[Boolean], warningLimit: Option[Long], alertLimit: Option[Long],
                    unit: Option[String], order: Option[Int], calculMin: Option[Boolean], calculMoy: Option[Boolean],
                    calculMax: Option[Boolean], codeParameter: Option[String], monitoringChronicle: Option[Boolean],
                    codeUnit: Option[String], color: Option[String])

object DataType {
  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[DataType] = {
    // Anorm positions start at 1, so the id must be the first selected column; it is not wrapped
    // in Option, so a NULL there fails the row.
    get[Double](1) ~
      get[Option[String]](2) ~
      get[Option[String]](3) ~
      get[Option[Double]](4) ~
      get[Option[Boolean]](5) ~
      get[Option[Long]](6) ~
      get[Option[Long]](7) ~
      get[Option[String]](8) ~
      get[Option[Int]](9) ~
      get[Option[Boolean]](10) ~
      get[Option[Boolean]](11) ~
      get[Option[Boolean]](12) ~
      get[Option[String]](13) ~
      get[Option[Boolean]](14) ~
      get[Option[String]](15) ~
      get[Option[String]](16) map {
      // The ~ chain nests to the left, so these names must stay in the same order as the gets
      // above.
      case idDataType ~ name ~ project ~ version ~ showData ~ warningLimit ~ alertLimit ~ unit ~
        order ~ calculMin ~ calculMoy ~ calculMax ~ codeParameter ~ monitoringChronicle ~ codeUnit ~ color =>
        DataType(idDataType, name, project, version, showData, warningLimit, alertLimit, unit, order, calculMin,
                 calculMoy, calculMax, codeParameter, monitoringChronicle, codeUnit, color)
    }
  }

  /**
   * Derives both reading and writing from the field names, so JSON keys match fields such as
   * calculMoy.
   */
  implicit val format: Format[DataType] = Jsonx.formatCaseClass[DataType]

  /**
   * For {"project": "p", "datatypes": [...]} this yields ("p", Seq(...)), each element read with
   * format; a missing key gives a JsError.
   */
  val projectAndDataTypesReads: Reads[(String, Seq[DataType])] =
    ((JsPath \ "project").read[String] and
      (JsPath \ "datatypes").read[Seq[DataType]]).tupled
}
