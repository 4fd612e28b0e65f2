/*
 * Holds one measurement record, identified by an integer id, a data type and a date, with optional
 * values and metadata. The anorm `parser` builds records from SQL rows, and the implicit `format`
 * reads and writes them as JSON. Each record can be flattened into five spreadsheet export cells
 * or into a positional list of all its fields.
 */
package fr.belrabex.daeau.pluviometry.model.chronic

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.daeau.export.ExportedData
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the first three fields are required; every other field defaults to None, so a record can be
 * built from an id, a type and a date alone.
 */
case class PluvioChronicMeasure(pluvioId : Int,
                                dataType : Int,
                                date : DateTime,
                                initialValue : Option[Double] = None,
                                value        : Option[Double] = None,
                                measureMode  : Option[Int] = None,
                                status       : Option[Int] = None,
                                qualification: Option[Int] = None,
                                nature       : Option[String] = None,
                                initialPoint : Option[Int] = None,
                                validator    : Option[Int] = None,
                                manager      : Option[Int] = None,
                                producer     : Option[Int] = None,
                                jobExecutionId : Option[Int] = None,
                                importDate: Option[DateTime] = None,
                                updateDate: Option[DateTime] = None,
                                updateLogin : Option[String] = None){

  /**
   * Builds exactly five cells in a fixed order: code, name, date, value and type label; a missing
   * value gives a cell holding None. For example, a value of Some(3.5) becomes the text "3.5" with
   * display format "0.00".
   */
  def toExportData(code : String, name : String, dataTypeStr : String) : Seq[ExportedData] ={
    Seq[ExportedData](
      ExportedData(Some(code)),
      ExportedData(Some(name)),
      ExportedData(Some(date.toString("dd/MM/yyyy HH:mm:ss")), format = Some("dd/MM/yyyy HH:mm:ss"), cellType = Some("date")),
      ExportedData(value.map(_.toString), format = Some("0.00"), cellType = Some("number")),
      ExportedData(Some(dataTypeStr))
    )
  }

  /**
   * Returns all seventeen fields in declaration order, with the required ones wrapped in Some so
   * every element is an Option; consumers that read by position depend on this order.
   */
  def toLight() = Seq[Option[Any]](
    Some(pluvioId),
    Some(dataType),
    Some(date),
    initialValue,
    value,
    measureMode,
    status,
    qualification,
    nature,
    initialPoint,
    validator,
    manager,
    producer,
    jobExecutionId,
    importDate,
    updateDate,
    updateLogin
  )

}

object PluvioChronicMeasure {
  implicit val format: Format[PluvioChronicMeasure] = Jsonx.formatCaseClass[PluvioChronicMeasure]

  val parser: RowParser[PluvioChronicMeasure] = {
      // A null in any of the three non-Option columns makes the row fail to parse; nulls in the
      // other columns become None.
      SqlParser.get[Int]("codepluviometre") ~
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
      SqlParser.get[Option[String]]("loginmaj") map {
      // The pattern must match the chain in count and order; note that "valeurmesure" maps to
      // initialValue and "valeur" maps to value.
      case pluvioId ~ dataType ~ date ~ initialValue ~ value ~ measureMode ~ status ~
        qualification ~ nature ~ initialPoint ~ validator ~ manager ~ producer ~ jobExecutionId ~
        importDate ~ updateDate ~ updateLogin =>
        PluvioChronicMeasure(pluvioId, dataType, date, initialValue, value,
          measureMode, status, qualification, nature, initialPoint,
          validator, manager, producer, jobExecutionId, importDate, updateDate, updateLogin)
    }
  }

}
