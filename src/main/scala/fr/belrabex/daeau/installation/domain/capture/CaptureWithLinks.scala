/*
 * Merges one capture's own fields with its civil-engineering and equipment link lists into a
 * single JSON-serializable record. It can be built from an InstallationCapture plus a
 * CaptureLinks, and getLinks splits the links back out.
 */
package fr.belrabex.daeau.installation.domain.capture

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.installation.links.capture.civilEng.CaptureCivilEng
import fr.belrabex.daeau.installation.links.capture.equipments.CaptureEquipments
import fr.belrabex.daeau.installation.model.InstallationCapture
import play.api.libs.json.Format

case class CaptureWithLinks (
    idStation: Int = 0,
    prodSite: Option[Long],
    aacCode: Option[Long],
    sampleOrigin: Option[String],
    qMoyJ: Option[Double],
    waterNature: Option[Int],
    hydroEntityCode: Option[Int],
    link_civilEngs: Option[Seq[CaptureCivilEng ]] = None,
    link_equipments: Option[Seq[CaptureEquipments ]] = None) {
  def this(capture: InstallationCapture, links: CaptureLinks) = this(capture.idStation.toInt, capture.prodSite,
    capture.aacCode, capture.sampleOrigin, capture.qMoyJ, capture.waterNature, capture.hydroEntityCode,
    links.link_civilEngs, links.link_equipments)
  /**
   * Without explicit links, the link fields take whatever a new CaptureLinks holds.
   */
  def this(capture: InstallationCapture) = this(capture, new CaptureLinks)

  /**
   * Repackages the two link lists under this record's idStation.
   */
  def getLinks: CaptureLinks = {
    new CaptureLinks(this.idStation, this.link_civilEngs, this.link_equipments)
  }
}

/**
 * Derived JSON format; the link fields are optional.
 */
object CaptureWithLinks {implicit val format: Format[CaptureWithLinks] = Jsonx.formatCaseClass[CaptureWithLinks]}
