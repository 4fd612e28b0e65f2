/*
 * Turns a five-column SQL row, read by position with Anorm, into a usage period record, and gives
 * that record a Play JSON format.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.usage.periodes

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.json._

case class UsageProvisionalPeriode(idInstallation: Long,
                                   idSurvey: Option[Long],
                                   idUsage: Long,
                                   idPeriode: Option[Long],
                                   idNbPeriode: Option[Long])

object UsageProvisionalPeriode {
  // Columns are read by position
  implicit val parser = {
    // Anorm column positions start at 1, so the select list must keep this exact column order.
    get[Long](1) ~
    get[Option[Long]](2) ~
    get[Long](3) ~
    get[Option[Long]](4) ~
    get[Option[Long]](5) map {
      case idInstallation ~ idSurvey ~ idUsage ~ idPeriode ~ idNbPeriodes =>
        UsageProvisionalPeriode(idInstallation, idSurvey, idUsage, idPeriode, idNbPeriodes)
    }
  }
  /**
   * A Format both reads and writes JSON for the whole case class.
   */
  implicit val accessibilitesWrites: Format[UsageProvisionalPeriode] = Jsonx.formatCaseClass[UsageProvisionalPeriode]

}
