/*
 * Holds the pump, dewatering column and level-probe figures of one borehole station. The Anorm
 * parser builds it from a SQL row, and the companion's JSON format converts it to and from JSON.
 * Every value except the station id may be absent.
 */
package fr.belrabex.daeau.installation.links.capture.equipments

import anorm.SqlParser.get
import anorm.~
import play.api.libs.json._
import play.api.libs.json.Reads.{DoubleReads, IntReads, LongReads}
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx
import anorm.RowParser

case class BoreholeEquipments (idStation: Long,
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

object BoreholeEquipments {

  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[BoreholeEquipments] = {
    // Anorm numbers columns from 1, so index 1 holds idStation; a NULL there fails the row, while
    // the Option getters yield None for NULL.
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
      // The ~ chain nests left to right, so a new field needs a get at the next index and a
      // matching slot here and in the constructor.
      case idStation ~ numberPumps ~ nominalFlow ~ hmt ~ pumpType ~ depthCrepine ~ dewateringColDiamExt ~
        dewateringColType ~ dewateringColNature ~ typeDetectionLevel ~ depthProbe =>
        BoreholeEquipments(idStation, numberPumps, nominalFlow, hmt, pumpType, depthCrepine, dewateringColDiamExt,
          dewateringColType, dewateringColNature, typeDetectionLevel, depthProbe)
    }
  }

  /**
   * This is a full Format, so the same value serves both writing the case class to JSON and
   * reading it back.
   */
  implicit val writer: Format[BoreholeEquipments] = Jsonx.formatCaseClass[BoreholeEquipments]
}
