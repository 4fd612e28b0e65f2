/*
 * Models one hydrometric measurement row and its conversions: a database row parser, a JSON format
 * and a conversion to export cells. Rows are read through the parser on the companion object into
 * the case class. toExportData then emits one value column, chosen by a numeric data type, as a
 * five-cell export line.
 */
package fr.belrabex.daeau.hydrometry.model

import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.daeau.export.ExportedData
import fr.belrabex.utils.DateUtil
import org.joda.time.DateTime
import play.api.libs.json._
import fr.belrabex.utils.DateUtil._

import ai.x.play.json.Jsonx

case class HydrologicalMeasure (creationDate: DateTime,
                                hour: DateTime,
                                value: Option[Double] = None,
                                flow: Option[Double] = None,
                                speed: Option[Double] = None,
                                pcAnalysis: Option[String] = None,
                                hbAnalysis: Option[String] = None,
                                continuity: Option[Int] = None,
                                obtainingMode: Option[String] = None,
                                precision: Option[Double] = None,
                                validity: Option[String] = None,
                                qualification: Option[String] = None,
                                nature: Option[String] = None) {
  /**
   * Returns None when the chosen column is empty, so callers get no export line for that measure.
   * Data types other than 4, 5 or 6 match no case and throw a MatchError.
   */
  def toExportData(code: String, name: String, datatype: Int, dataTypeStr: String): Option[Seq[ExportedData]] = {
    val selected = datatype match {
      case 4 => value
      case 5 => flow
      case 6 => speed
    }
    if(selected.isDefined) {
      // Cells are code, name, the date with its hour, the value and the type label. For example,
      // datatype 5 with flow Some(1.5) gives the value cell "1.5" with display format "0.00".
      Some(Seq(
        ExportedData(Some(code)),
        ExportedData(Some(name)),
        ExportedData(Some(DateUtil.getDateWithHour(getFullDate(Some(creationDate), Some(hour)))), Some("dd/MM/yyyy HH:mm:ss"), Some("date")),
        ExportedData(Some(selected.getOrElse(0).toString), Some("0.00"), Some("number")),
        ExportedData(Some(dataTypeStr))))
    } else None
  }
}

object HydrologicalMeasure {
  /**
   * Jsonx is used to derive the JSON format for this thirteen-field case class.
   */
  implicit val format = Jsonx.formatCaseClass[HydrologicalMeasure]

  val parser: RowParser[HydrologicalMeasure] = {
    // Columns are matched to constructor arguments by position, so the "commentaire" column fills
    // the nature field.
    get[DateTime]("datecreation") ~
      get[DateTime]("heure") ~
      get[Option[Double]]("valeur") ~
      get[Option[Double]]("debit") ~
      get[Option[Double]]("vitesse") ~
      get[Option[String]]("analysepc") ~
      get[Option[String]]("analysehb") ~
      get[Option[Int]]("continuite") ~
      get[Option[String]]("modeobtention") ~
      get[Option[Double]]("precision") ~
      get[Option[String]]("validite") ~
      get[Option[String]]("qualification") ~
      get[Option[String]]("commentaire") map {
      case creationDate~hour~value~flow~speed~pcAnalysis~hbAnalysis~continuity~obtainingMode~precision~validity~qualification~remark =>
        HydrologicalMeasure(creationDate, hour, value, flow, speed, pcAnalysis, hbAnalysis, continuity, obtainingMode, precision, validity, qualification, remark)
    }
  }

}
