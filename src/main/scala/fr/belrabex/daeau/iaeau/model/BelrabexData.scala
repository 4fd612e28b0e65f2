/*
 * Turns a dataset of numbered columns and rows of values into a grid of export cells, with a
 * header row of column names followed by one row per data row. The companion object supplies the
 * JSON format for the case class and a helper that trims zero-only decimals. Each cell is
 * formatted according to its column's dataFormat. Any failing cell aborts the whole export with a
 * message naming the file and the column.
 */
package fr.belrabex.daeau.iaeau.model

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.export.ExportedData
import org.joda.time.DateTime

import scala.util.{Failure, Success, Try}

case class BelrabexData(id: Int, idColumn: Option[Int] = None, dataColumns: Seq[BelrabexDataColumn] = Seq(), name: Option[String] = None,
                       station: Option[Int] = None, data: Seq[Seq[IAVal]] = Seq(), error : Option[Seq[String]] = None,
                       filePath: Option[String] = None, learningId: Option[String] = None) {
  def toExportFile: Seq[Seq[ExportedData]] = {
    // Sorting once by column number gives the header and every row the same order, so each cell
    // lines up under its header.
    val columnsOrder = dataColumns.sortBy(_.column)
    val header: Seq[ExportedData] = columnsOrder.map(c => ExportedData(value = Some(c.name)))
    val rest: Seq[Seq[ExportedData]] = data.map { d =>
      columnsOrder.map { fileColumn =>
        Try {
          // Column numbers are 1-based: column 3 reads d(2), and a row that is too short throws
          // here.
          val dataValue = d(fileColumn.column-1)
          fileColumn.dataFormat match {
            case "integer" =>
              // toInt truncates, so 4.7 is exported as "4".
              ExportedData(value = dataValue.value.map(_.toInt.toString), format = Some("number"))
            case "number" =>
              val numValue = dataValue.value.map(_.toString).getOrElse("")
              // For example, 12.0 becomes "12" and 3.25 becomes "3,25"; a missing value yields an
              // empty cell.
              ExportedData(value = Some(BelrabexData.toDecimalCSV(numValue).replace(".", ",")), format = Some("number"), cellType = Some("0.00"))
            case "date" | "timestamp" =>
              // The value is read as epoch milliseconds in the default time zone.
              ExportedData(value = dataValue.value.map(d => new DateTime(d.toLong).toString("dd/MM/YYYY HH:mm:ss")),
                format = Some("DD/MM/YYYY HH:mm:ss"),
                cellType = Some("date")
              )
            case "text" =>
              ExportedData(value = dataValue.text.map(t => if (t == "NA") "" else t))
            case _ =>
              throw new Exception(s"Unhandled dataFormat : ${fileColumn.dataFormat}")
          }
        } match {
          case Success(res) => res
          case Failure(e) => {
            e.printStackTrace()
            println(e.getMessage)
            throw new Exception(s"Error while constructing File from IAEau output ${name.getOrElse("")}, reading BelrabexData column ${fileColumn.column}\n${e.getMessage}", e)
          }
        }
      }
    }
    header +: rest
  }
}

object BelrabexData {
  implicit val formatBelrabexData = Jsonx.formatCaseClass[BelrabexData]

  // Drops the decimal part when it is only zeros
  def toDecimalCSV(v: String): String = {
    // For "7.00" the part after the dot parses to 0, giving "7". For "7.5", or for "7" with no
    // dot, the value is returned unchanged.
    Try(v.split("\\.")(1).toInt).toOption match {
      case Some(0) => v.split("\\.").head
      case _ => v
    }
  }
}
