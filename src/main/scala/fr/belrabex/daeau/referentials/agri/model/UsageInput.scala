/*
 * Holds a set of usage attributes in which every field is optional, together with the Play JSON
 * format that reads and writes them.
 */
package fr.belrabex.daeau.referentials.agri.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class UsageInput(description: Option[String], order: Option[Int], eligibility: Option[Boolean],
                      isCulture: Option[Boolean], status: Option[Long], startDate: Option[DateTime],
                      endDate: Option[DateTime], updateDate: Option[DateTime], updateLogin: Option[String],
                      category: Option[Int], comment: Option[String], multipleEntry: Option[Boolean],
                      calculAuto: Option[Boolean], volumeRealEntry: Option[Boolean],
                      showVolumeIfCounter: Option[Boolean])

object UsageInput {
  /**
   * Declared implicit in the companion, so Play JSON finds this format without an import wherever
   * a UsageInput is read from or written to JSON.
   */
  implicit val accessibilitesWrites: Format[UsageInput] = Jsonx.formatCaseClass[UsageInput]
}
