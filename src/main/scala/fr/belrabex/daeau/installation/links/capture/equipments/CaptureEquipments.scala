/*
 * Maps one database row of a station's capture equipment to a case class and to JSON, with an
 * Anorm parser that reads eleven numbered columns and a Play JSON format built from the class
 * fields.
 */
package fr.belrabex.daeau.installation.links.capture.equipments

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~

/**
 * Only idStation is required; every other field is an Option, so a SQL NULL in its column becomes
 * None.
 */
case class CaptureEquipments(idStation: Long,
                             numberPumps: Option[Int],
                             nominalFlow: Option[Double],
                             hmt: Option[Double],
                             pumpType: Option[Long],
                             depthCrepine: Option[Double],
                             dewateringColDiamExt: Option[Double],
                             dewateringColType: Option[Long],
                             dewateringColNature: Option[Long],
                             typeDetectionLevel: Option[Long],
                             depthProbe: Option[Double])

object CaptureEquipments {
  // Columns are read by position, in field order
  implicit val parser = {
    // Anorm column indexes start at 1, and column 1 is read as a plain Long, so a NULL station id
    // makes the row fail to parse.
    get[Long](1) ~
    get[Option[Int]](2) ~
    get[Option[Double]](3) ~
    get[Option[Double]](4) ~
    get[Option[Long]](5) ~
    get[Option[Double]](6) ~
    get[Option[Double]](7) ~
    get[Option[Long]](8) ~
    get[Option[Long]](9) ~
    get[Option[Long]](10) ~
    get[Option[Double]](11) map {
      case
        // The ~ pattern binds in column order, so stationId takes column 1 and depthProbe takes
        // column 11.
        stationId ~ numberPumps ~ nominalFlow ~ hmt ~ pumpType ~ depthCrepine ~ dewateringColDiamExt ~
        dewateringColType ~ dewateringColNature ~ typeDetectionLevel ~ depthProbe
      =>
        CaptureEquipments(stationId, numberPumps, nominalFlow, hmt, pumpType, depthCrepine, dewateringColDiamExt,
          dewateringColType, dewateringColNature, typeDetectionLevel, depthProbe)
    }

  }

  /**
   * Jsonx.formatCaseClass gives a Format that both writes and reads JSON, keyed by the field
   * names.
   */
  implicit val writer = Jsonx.formatCaseClass[CaptureEquipments]
}
