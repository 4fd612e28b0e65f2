/*
 * Converts one pumping-installation record between a database row and JSON. The case class holds a
 * required station id plus eighteen optional attributes. Its companion provides an implicit Play
 * JSON Format and an implicit anorm RowParser, which reads nineteen positional columns into the
 * case class.
 */
package fr.belrabex.daeau.installation.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class InstallationPumping(idStation: Long, building: Option[Boolean], description: Option[Long],
                               aream2: Option[Double], nominalCapacity: Option[Double],
                               nominalHourlyCapacity: Option[Double], treatedParams: Option[String],
                               processingSector: Option[Long], autorisationDecree: Option[Boolean],
                               numDecree: Option[String], autorisationDecreeDate: Option[DateTime],
                               decreeDuration: Option[Int], rejectAutorisation: Option[Boolean],
                               rejectAutorisationDate: Option[DateTime], TNLevel: Option[Double],
                               casingType: Option[Long], nominalFlow: Option[Double], potentialVolume: Option[Double],
                               sampledVolume: Option[Double])

object InstallationPumping {
  /**
   * The JSON keys come from the field names as written, so the key for TNLevel keeps its capital
   * letters.
   */
  implicit val format: Format[InstallationPumping] = Jsonx.formatCaseClass[InstallationPumping]
  // Columns are read by position, in field order
  implicit val parser: RowParser[InstallationPumping] = {
    // Anorm counts columns from 1. This column is not optional, so a NULL here fails the row,
    // while a NULL in any later column becomes None.
    get[Long](1) ~
      get[Option[Boolean]](2)~
      get[Option[Long]](3)~
      get[Option[Double]](4)~
      get[Option[Double]](5)~
      get[Option[Double]](6)~
      get[Option[String]](7)~
      get[Option[Long]](8)~
      get[Option[Boolean]](9)~
      get[Option[String]](10)~
      get[Option[DateTime]](11)~
      get[Option[Int]](12)~
      get[Option[Boolean]](13)~
      get[Option[DateTime]](14)~
      get[Option[Double]](15)~
      get[Option[Long]](16)~
      get[Option[Double]](17)~
      get[Option[Double]](18)~
      get[Option[Double]](19) map {
      // The extractor pattern must have exactly as many names as the chain has gets. Adding a
      // field means adding a get, a pattern name and a constructor argument, all in the same
      // position.
      case idStation~building~description~aream2~nominalCapacity~nominalHourlyCapacity~treatedParams~
        processingSector~autorisationDecree~numDecree~autorisationDecreeDate~decreeDuration~rejectAutorisation~
        rejectAutorisationDate~tnLevel~casingType~nominalFlow~potentialVolume~sampledVolume =>
        InstallationPumping(idStation, building, description, aream2, nominalCapacity, nominalHourlyCapacity,
          treatedParams, processingSector, autorisationDecree, numDecree, autorisationDecreeDate, decreeDuration,
          rejectAutorisation, rejectAutorisationDate, tnLevel, casingType, nominalFlow, potentialVolume, sampledVolume)
    }
  }
}
