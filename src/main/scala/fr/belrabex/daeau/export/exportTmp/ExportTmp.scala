/*
 * Models one export record and converts it both from a positional SQL row, through the anorm
 * parser, and to and from JSON.
 */
package fr.belrabex.daeau.export.exportTmp

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

case class ExportTmp(id: Int, exportType: String, fileType: Option[String], jobExecutionId: Option[Long],
                     login: String, creationDate: DateTime, updateDate: Option[DateTime], status: Int,
                     progress: Option[Double], filePath: Option[String], params: Option[String],
                     stationType: Option[String], notifyNotif: Option[Boolean], notifyEmail: Option[Boolean])

object ExportTmp {

  // Columns are read by position, in the order of the case class fields
  implicit val parser = {
    // Option columns become None on SQL NULL, while NULL in a plain column such as 1, 2, 5, 6 or 8
    // makes the row fail to parse.
    get[Int](1) ~
      get[String](2) ~
      get[Option[String]](3) ~
      get[Option[Long]](4) ~
      get[String](5) ~
      get[DateTime](6) ~
      get[Option[DateTime]](7) ~
      get[Int](8) ~
      get[Option[Double]](9) ~
      get[Option[String]](10) ~
      get[Option[String]](11) ~
      get[Option[String]](12) ~
      get[Option[Boolean]](13) ~
      get[Option[Boolean]](14) map {
      // The ~ chain nests to the left, so this pattern must name exactly fourteen values in the
      // same order as the gets above.
      case id_export ~ export_type ~ file_type ~ job_execution_id ~ login ~ creation_date ~ update_date ~ status ~
          progress ~ file_path ~ params ~ station_type ~ notify_notif ~ notify_email =>
        ExportTmp(id_export, export_type, file_type, job_execution_id, login, creation_date, update_date, status,
          progress, file_path, params, station_type, notify_notif, notify_email)
    }
  }

  /**
   * Derived from the case class fields, so renaming a field also renames its JSON key.
   */
  implicit val format: Format[ExportTmp] = Jsonx.formatCaseClass[ExportTmp]
}
