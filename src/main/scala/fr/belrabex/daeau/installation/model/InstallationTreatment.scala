/*
 * Converts one station's treatment data between a SQL result row and JSON. The anorm row parser
 * builds the case class from positional columns, and a generated Format reads and writes it as a
 * JSON object. Every field but the station id is optional, so a SQL NULL in those columns becomes
 * None.
 */
package fr.belrabex.daeau.installation.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.json._

case class InstallationTreatment(idStation: Long,
                                 monitoringProgram: Option[Boolean],
                                 exemptionOrder: Option[String],
                                 nominalCapacity: Option[Double],
                                 nominalHourlyCapacity: Option[Double],
                                 treatedParams: Option[String],
                                 processingSector: Option[Long],
                                 autorisationDecree: Option[Boolean],
                                 numDecree: Option[String],
                                 autorisationDecreeDate: Option[DateTime],
                                 decreeDuration: Option[Int],
                                 rejectAutorisation: Option[Boolean],
                                 rejectAutorisationDate: Option[DateTime],
                                 building: Option[Boolean]
                                )

object InstallationTreatment {

  // Columns are read by position, in the order of the case class fields
  implicit val parser: RowParser[InstallationTreatment] = {
    // Anorm column positions start at 1, so column 1 is idStation. Because it is a plain Long, a
    // NULL there makes the whole row fail to parse instead of giving None.
    get[Long](1) ~
      get[Option[Boolean]](2) ~
      get[Option[String]](3) ~
      get[Option[Double]](4) ~
      get[Option[Double]](5) ~
      get[Option[String]](6) ~
      get[Option[Long]](7) ~
      get[Option[Boolean]](8) ~
      get[Option[String]](9) ~
      get[Option[DateTime]](10) ~
      get[Option[Int]](11) ~
      get[Option[Boolean]](12) ~
      get[Option[DateTime]](13) ~
      get[Option[Boolean]](14) map {
      // The ~ pattern nests left to right, so these fourteen names bind in the order the columns
      // were chained. Swapping two columns of the same type would still compile but would mix up
      // the values.
      case idStation ~ monitoringProgram ~ exemptionOrder ~ nominalCapacity ~ nominalHourlyCapacity ~ treatedParams ~
        processingSector ~ autorisationDecree ~ numDecree ~ autorisationDecreeDate ~ decreeDuration ~ rejectAutorisation ~
        rejectAutorisationDate ~ building =>
        InstallationTreatment(idStation, monitoringProgram, exemptionOrder, nominalCapacity, nominalHourlyCapacity,
          treatedParams, processingSector, autorisationDecree, numDecree, autorisationDecreeDate, decreeDuration,
          rejectAutorisation, rejectAutorisationDate, building)
    }
  }

  /**
   * The case class field names become the JSON keys, so renaming a field changes the JSON shape
   * that clients see.
   */
  implicit val format: Format[InstallationTreatment] = Jsonx.formatCaseClass[InstallationTreatment]
}
