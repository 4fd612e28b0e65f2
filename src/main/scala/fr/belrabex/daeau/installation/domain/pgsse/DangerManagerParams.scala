/*
 * Holds optional filter criteria (installation, contributor, sector, date range, solved flag) and
 * derives their JSON format.
 */
package fr.belrabex.daeau.installation.domain.pgsse

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

case class DangerManagerParams(
  idInstallation: Option[Long],
  idContributor: Option[Long],
  idSector: Option[Long],
  startDate: Option[DateTime],
  endDate: Option[DateTime],
  filterSolved: Option[Boolean])

object DangerManagerParams {
  /**
   * Jsonx derives both reading and writing from the case class fields.
   */
  implicit val format = Jsonx.formatCaseClass[DangerManagerParams]
}
