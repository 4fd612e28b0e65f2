/*
 * Models a power supply record with its site, lifetime and situation date, derives its JSON
 * format, and parses it from SQL rows whose first five columns follow the field order.
 */
package fr.belrabex.daeau.materiel.domain.model.powerSupply

import anorm.SqlParser._
import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class LowPowerSupply(
   powerSupplyId: Int,
   siteCode: Int,
   siteType: Int,
   lifeTime: Double,
   situationDate: DateTime
 )

object LowPowerSupply {
  implicit val format: Format[LowPowerSupply] = Jsonx.formatCaseClassUseDefaults[LowPowerSupply]

  // Columns are read by position, in declaration order
  val parser: RowParser[LowPowerSupply] = {
      // Anorm counts column positions from 1, so this reads the first column.
      get[Int](1) ~
      get[Int](2) ~
      get[Int](3) ~
      get[Double](4) ~
      get[DateTime](5) map {
      // The ~ chain nests to the left, so this pattern unpacks the values in the order they were
      // read.
      case powerSupplyId ~ siteCode ~ siteType ~ lifeTime ~ situationDate =>
        LowPowerSupply(powerSupplyId, siteCode, siteType, lifeTime, situationDate)
    }
  }
}
