/*
 * Represents one hydrometric measurement and moves it between database rows, JSON and exported
 * spreadsheet cells. The anorm parser builds instances from query rows, and the Jsonx format
 * serialises them. `toExportData` turns a measurement into one export row. `toHydrologicalMeasure`
 * converts it to `HydrologicalMeasure`, leaving out `dataType`.
 */
package fr.belrabex.daeau.hydrometry.model

import fr.belrabex.daeau.export.ExportedData
import fr.belrabex.utils.DateUtil
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}
import ai.x.play.json.Jsonx;

case class HydrologicalMeasureData(creationDate: DateTime, hour: DateTime, value: Option[Double] = None,
                                   flow: Option[Double] = None, speed: Option[Double] = None,
                                   pcAnalysis: Option[String] = None, hbAnalysis: Option[String] = None,
                                   continuity: Option[Int] = None, obtainingMode: Option[String] = None,
                                   precision: Option[Double] = None, validity: Option[String] = None,
                                   qualification: Option[String] = None, nature: Option[String] = None,
                                   dataType: Option[String] = None) {
  /**
   * Yields five cells in order: code, name, the combined date-and-hour, the value with a
   * two-decimal number format, and the type label. Returns None when `value` is empty, so callers
   * can drop measurements that have no value.
   */
  def toExportData(code: String, name: String, dataTypeStr: String) : Option[Seq[ExportedData]] = {
    if (value.isDefined) {
      return Some(Seq(ExportedData(Some(code)), ExportedData(Some(name)),
        ExportedData(Some(DateUtil.getDateWithHour(DateUtil.getFullDate(Some(creationDate), Some(hour)))),
          Some("dd/MM/yyyy HH:mm:ss"), Some("date")),
        ExportedData(Some(value.getOrElse(0).toString), Some("0.00"), Some("number")),
        ExportedData(Some(dataTypeStr))))
    }
    else {
      None
    }
  }
}

object HydrologicalMeasureData {
  implicit val format: Format[HydrologicalMeasureData] = Jsonx.formatCaseClass[HydrologicalMeasureData]
  val parser: RowParser[HydrologicalMeasureData] = {
    // Columns are read by name in the same order as the pattern below. The `commentaire` column
    // fills the `nature` field.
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
      get[Option[String]]("commentaire") ~
      get[Option[String]]("type") map {
      case creationDate ~ hour  ~ value ~ flow ~ speed ~ pcAnalysis ~ hbAnalysis ~ continuity ~ obtainingMode ~
        precision ~ validity ~ qualification ~ nature ~ dataType =>
        HydrologicalMeasureData(creationDate, hour, value, flow, speed, pcAnalysis, hbAnalysis, continuity,
          obtainingMode, precision, validity, qualification, nature, dataType)
    }
  }

  /**
   * Reads a JSON request as a tuple of (id, dataType, startDate, endDate). An absent or null date
   * becomes None, while a missing id or dataType fails the read.
   */
  val hydrologicalTypeRead: Reads[(Int, Int, Option[DateTime], Option[DateTime])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "dataType").read[Int] and
      (JsPath \ "startDate").readNullable[DateTime] and
      (JsPath \ "endDate").readNullable[DateTime]
    ).tupled

  /**
   * Copies every field except `dataType`, which `HydrologicalMeasure` does not take.
   */
  def toHydrologicalMeasure(h : HydrologicalMeasureData) : HydrologicalMeasure = {
    HydrologicalMeasure(h.creationDate, h.hour, h.value, h.flow, h.speed, h.pcAnalysis, h.hbAnalysis, h.continuity,
      h.obtainingMode, h.precision, h.validity, h.qualification, h.nature)
  }

}
