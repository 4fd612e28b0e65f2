/*
 * Represents one hydrometric chronic measure row, built from a SQL result by the companion parser
 * and written to or read from JSON through a generated format. Each instance can become five
 * export cells or a flat sequence of its seventeen fields.
 */
package fr.belrabex.daeau.hydrometry.chronic

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.daeau.export.ExportedData
import org.joda.time.DateTime
import play.api.libs.json.Format

case class HydroChronicMeasure(hydroId:Int, dataType:Int, date:DateTime,
                               initialValue:Option[Double], value:Option[Double],
                               measureMode:Option[Int], status:Option[Int], qualification: Option[Int],
                               nature:Option[String], initialPoint:Option[Int], validator:Option[Int],
                               manager:Option[Int], producer:Option[Int], jobExecutionId: Option[Int],
                               importDate:Option[DateTime], updateDate:Option[DateTime], updateLogin: Option[String]){

  /**
   * The code, name and data-type label come from the caller; only the date and value come from the
   * measure. Cells are in the order code, name, date, value, type.
   */
  def toExportData(code:String, name:String, dataTypeStr:String):Seq[ExportedData] = {
    // The date is formatted with the same pattern it announces, so 5 March 2021 at 14:00 becomes
    // "05/03/2021 14:00:00". A missing value still yields a number cell with no content.
    Seq(
      ExportedData(Some(code)),
      ExportedData(Some(name)),
      ExportedData(Some(date.toString("dd/MM/yyyy HH:mm:ss")), Some("dd/MM/yyyy HH:mm:ss"), Some("date")),
      ExportedData(value.map(_.toString), Some("0.00"), Some("number")),
      ExportedData(Some(dataTypeStr))
    )
  }

  /**
   * Returns all 17 fields in constructor order, with the three required ones wrapped in Some so
   * that every element is an Option.
   */
  def toLight() = Seq(Some(this.hydroId), Some(this.dataType), Some(this.date), this.initialValue, this.value,
    this.measureMode, this.status, this.qualification, this.nature, this.initialPoint, this.validator, this.manager,
    this.producer, this.jobExecutionId, this.importDate, this.updateDate, this.updateLogin)

}

object HydroChronicMeasure {

  val parser: RowParser[HydroChronicMeasure] = {
    // Columns are matched to fields by position, so this chain, the pattern below and the
    // constructor must keep the same order. A NULL in codestation, typeid or datemesure makes the
    // row fail, since those getters are not Option.
    SqlParser.get[Int]("codestation") ~
    SqlParser.get[Int]("typeid") ~
    SqlParser.get[DateTime]("datemesure") ~
    SqlParser.get[Option[Double]]("valeurmesure") ~
    SqlParser.get[Option[Double]]("valeur") ~
    SqlParser.get[Option[Int]]("modemesure") ~
    SqlParser.get[Option[Int]]("statutmesure") ~
    SqlParser.get[Option[Int]]("qualificationmesure") ~
    SqlParser.get[Option[String]]("naturemesure") ~
    SqlParser.get[Option[Int]]("pointinitial") ~
    SqlParser.get[Option[Int]]("coderesponsablevalidation") ~
    SqlParser.get[Option[Int]]("codegestionnaire") ~
    SqlParser.get[Option[Int]]("codeproducteur") ~
    SqlParser.get[Option[Int]]("jobexecutionid") ~
    SqlParser.get[Option[DateTime]]("datecreation") ~
    SqlParser.get[Option[DateTime]]("datemaj") ~
    SqlParser.get[Option[String]]("loginmaj")

  } map {
    // valeurmesure fills initialValue, valeur fills value, and datecreation fills importDate.
    case hydroId ~ dataType ~ date ~ initialValue ~ value ~ measureMode ~ status ~ qualification ~ nature ~ initialPoint ~
      validator ~ manager ~ producer ~ jobExecutionId ~ importDate ~ updateDate ~ updateLogin =>
      HydroChronicMeasure(hydroId, dataType, date, initialValue, value, measureMode, status, qualification, nature, initialPoint,
        validator, manager, producer, jobExecutionId, importDate, updateDate, updateLogin)
  }

  // JSON format generated for the 17 fields; null values are left out when writing
  implicit val format: Format[HydroChronicMeasure] = Jsonx.formatCaseClass[HydroChronicMeasure]
}
