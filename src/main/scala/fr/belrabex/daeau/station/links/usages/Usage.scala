/*
 * Models a station usage record that can be built three ways: from a UsageInput bound to an
 * installation id, from JSON through the derived format, or from a SQL row through the Anorm
 * parser.
 */
package fr.belrabex.daeau.station.links.usages

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.daeau.installation.domain.input.UsageInput
import org.joda.time.DateTime
import play.api.libs.json._

case class Usage(idStation: Int,
                startDate: Option[DateTime],
                endDate: Option[DateTime],
                usageCode: Option[Int],
                descriptive: Option[String])

object Usage {
  /**
   * installationId fills idStation, and the input's other four fields pass through unchanged.
   */
  def toUsage(input : UsageInput, installationId : Int) = Usage(installationId, input.startDate, input.endDate, input.usageCode, input.descriptive)

  implicit val format: Format[Usage] = Jsonx.formatCaseClass[Usage]

  // columns are read by position: idStation, startDate, endDate, usageCode, descriptive
  implicit val parser: RowParser[Usage] = {
    // Anorm column indexes start at 1; the Option columns turn SQL NULL into None, while a NULL
    // first column fails the parse.
    get[Int](1) ~
      get[Option[DateTime]](2) ~
      get[Option[DateTime]](3) ~
      get[Option[Int]](4) ~
      get[Option[String]](5) map {
      case idStation ~ startDate ~ endDate ~ usageCode ~descriptive => Usage(idStation, startDate, endDate, usageCode, descriptive)
    }
  }
}
