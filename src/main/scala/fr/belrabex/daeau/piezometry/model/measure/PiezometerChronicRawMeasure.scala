/*
 * Holds one raw measurement of a piezometer chronicle and moves it between the database, JSON and
 * tabular export. The companion's row parser reads a query row by column name into the case class,
 * and its JSON format reads and writes the same class. toExportData turns one record into a fixed
 * five-cell export row. The caller supplies the station labels for that row.
 */
package fr.belrabex.daeau.piezometry.model.measure

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import fr.belrabex.daeau.export.ExportedData
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only piezoId, dataType and date must be given. Every other field defaults to None, so a partial
 * record can be built with named arguments.
 */
case class PiezometerChronicRawMeasure (piezoId: Int, dataType: Int, date: DateTime,
                                        initialValue: Option[Double] = None, initialNGF: Option[Double] = None,
                                        cote: Option[Double] = None, value: Option[Double] = None,
                                        NGF: Option[Double] = None, measureMode: Option[Int] = None,
                                        status: Option[Int] = None, qualification: Option[Int] = None,
                                        nature: Option[String] = None, initialPoint: Option[Int] = None,
                                        refAlti: Option[Double] = None, landmark: Option[Double] = None,
                                        validator: Option[Int] = None, manager: Option[Int] = None,
                                        producer: Option[Int] = None, jobExecutionId: Option[Int] = None,
                                        importDate: Option[DateTime] = None, updateDate: Option[DateTime] = None,
                                        updateLogin: Option[String] = None) {
  /**
   * Of the record's own fields, only date and value appear in the row. code, name and dataTypeStr
   * come from the caller. The cell order is always code, name, date, value, type. For example,
   * value Some(12.5) becomes the text "12.5" with display format "0.00", and a None value passes
   * None as the cell content.
   */
  def toExportData(code: String, name: String, dataTypeStr: String): Seq[ExportedData] = {
    Seq(
      new ExportedData(Some(code)),
      new ExportedData(Some(name)),
      new ExportedData(Some(this.date.toString("dd/MM/yyyy HH:mm:ss")),
        Some("dd/MM/yyyy HH:mm:ss"), Some("date")),
      new ExportedData(this.value.map(fs => fs.toString), Some("0.00"), Some("number")),
      new ExportedData(Some(dataTypeStr))
    )
  }
}

object PiezometerChronicRawMeasure {
  // 22 fields: built with Jsonx, which drops null fields when writing
  implicit val format: Format[PiezometerChronicRawMeasure] = Jsonx.formatCaseClass[PiezometerChronicRawMeasure]

  val parser: RowParser[PiezometerChronicRawMeasure] = {
    // The first three columns are read as plain Int and DateTime, so a NULL in any of them fails
    // the row. Every other column is read as an Option, where NULL becomes None.
    SqlParser.get[Int]("codepiezometre") ~
      SqlParser.get[Int]("typeid") ~
      SqlParser.get[org.joda.time.DateTime]("datemesure") ~
      SqlParser.get[Option[Double]]("valeurmesure") ~
      SqlParser.get[Option[Double]]("valeurngf") ~
      SqlParser.get[Option[Double]]("cotechronique") ~
      SqlParser.get[Option[Double]]("valeur") ~
      SqlParser.get[Option[Double]]("ngf") ~
      SqlParser.get[Option[Int]]("modemesure") ~
      SqlParser.get[Option[Int]]("statutmesure") ~
      SqlParser.get[Option[Int]]("qualificationmesure") ~
      SqlParser.get[Option[String]]("naturemesure") ~
      SqlParser.get[Option[Int]]("pointinitial") ~
      SqlParser.get[Option[Double]]("referencealtimetrique") ~
      SqlParser.get[Option[Double]]("repere") ~
      SqlParser.get[Option[Int]]("coderesponsablevalidation") ~
      SqlParser.get[Option[Int]]("codegestionnaire") ~
      SqlParser.get[Option[Int]]("codeproducteur") ~
      SqlParser.get[Option[Int]]("jobexecutionid") ~
      SqlParser.get[Option[org.joda.time.DateTime]]("datecreation") ~
      SqlParser.get[Option[org.joda.time.DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") map {
      // This pattern must list the same number of values, in the same order, as the ~ chain above,
      // or values shift into the wrong names.
      case piezoId ~ dataType ~ date ~ initialValue ~ initialNgf ~ cote ~ value ~ ngf ~ measureMode ~ status ~
        qualification ~ nature ~ initialPoint ~ refAlti ~ landmark ~ validator ~ manager ~ producer ~ jobExecutionId ~
        importDate ~ updateDate ~ updateLogin =>
        // Each value's position maps its column to a field. For example, valeurmesure fills
        // initialValue, valeur fills value, and datecreation fills importDate.
        PiezometerChronicRawMeasure(piezoId, dataType, date, initialValue, initialNgf, cote, value, ngf,
          measureMode, status, qualification, nature, initialPoint, refAlti, landmark, validator, manager, producer,
          jobExecutionId, importDate, updateDate, updateLogin)
    }
  }
}
