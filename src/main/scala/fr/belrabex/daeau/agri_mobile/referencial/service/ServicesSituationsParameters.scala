/*
 * Carries optional exploitation ids and a calculation date, both None by default, with a Play JSON
 * format.
 */
package fr.belrabex.daeau.agri_mobile.referencial.service

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class ServicesSituationsParameters(idExploitations: Option[Seq[Int]] = None, dateCalculus : Option[DateTime] = None)

object ServicesSituationsParameters {
  /**
   * Jsonx builds the Format from the case class's fields.
   */
  implicit val format: Format[ServicesSituationsParameters] = Jsonx.formatCaseClass[ServicesSituationsParameters]
}
