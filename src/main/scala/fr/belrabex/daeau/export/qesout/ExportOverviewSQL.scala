/*
 * Holds one row of an export overview query: a station's identifier and period, plus the execution
 * id, date and status for the export, the acknowledgement and the last execution. The companion
 * converts SQL result rows into this class and converts it to and from JSON. The row parser fixes
 * the column order that the query must follow.
 */
package fr.belrabex.daeau.export.qesout

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only stationId is required; SQL NULL in any other column becomes None.
 */
case class ExportOverviewSQL(stationId: Int,
                             code: Option[String],
                             name: Option[String],
                             city: Option[String],
                             num: Option[Int],
                             startDate: Option[DateTime],
                             endDate: Option[DateTime],
                             exportExecId: Option[Long],
                             exportDate: Option[DateTime],
                             exportStatus: Option[Int],
                             ackExecId: Option[Long],
                             ackDate: Option[DateTime],
                             ackStatus: Option[Int],
                             lastExecId: Option[Long],
                             lastExecDate: Option[DateTime],
                             lastExecStatus: Option[Int])

object ExportOverviewSQL {

  implicit val parser = {
    // Columns are read by position, 1 to 16, not by name, so the SELECT must list them in exactly
    // this order; a NULL in column 1 makes the row fail to parse.
    get[Int](1) ~ get[Option[String]](2) ~ get[Option[String]](3) ~ get[Option[String]](4) ~ get[Option[Int]](5) ~
      get[Option[DateTime]](6) ~ get[Option[DateTime]](7) ~ get[Option[Long]](8) ~ get[Option[DateTime]](9) ~
      get[Option[Int]](10) ~ get[Option[Long]](11) ~
      get[Option[DateTime]](12) ~ get[Option[Int]](13) ~ get[Option[Long]](14) ~ get[Option[DateTime]](15) ~
      get[Option[Int]](16) map {
      case stationId ~ code ~ name ~ city ~ num ~ startDate ~ endDate ~ exportExecId ~ exportDate ~ exportStatus ~
        ackExecId ~ ackDate ~ ackStatus ~ lastExecId ~ lastExecDate ~ lastExecStatus
      => new ExportOverviewSQL(stationId, code, name, city, num, startDate, endDate, exportExecId, exportDate,
        exportStatus, ackExecId, ackDate, ackStatus, lastExecId, lastExecDate, lastExecStatus)
    }
  }

  /**
   * Jsonx builds a Format that can both read and write JSON, keyed by the case class parameter
   * names.
   */
  implicit val writer: Format[ExportOverviewSQL] = Jsonx.formatCaseClass[ExportOverviewSQL]

}
