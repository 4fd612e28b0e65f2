/*
 * Reads and writes an installation's surface water intake row in inst_prise_eau_sup, together with
 * its civil engineering and equipment links, which are handled by the two injected DAOs. Each
 * public method opens a connection or transaction and delegates to its WC variant. The WC variants
 * take an implicit Connection, so several steps can share one transaction. Write methods return
 * the sum of affected-row counts from the main table and the link DAOs.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.domain.capture.{CaptureLinks, CaptureWithLinks}
import fr.belrabex.daeau.installation.itf.InstallationCaptureDao
import fr.belrabex.daeau.installation.links.capture.civilEng.CaptureCivilEngDao
import fr.belrabex.daeau.installation.links.capture.equipments.CaptureEquipmentsDao
import fr.belrabex.daeau.installation.model.InstallationCapture
import fr.belrabex.utils.AnormStationUtilDao
import javax.inject.Inject
import play.api.db.Database

class AnormInstallationCaptureDao @Inject() (database : Database, captureCivilEng: CaptureCivilEngDao,
                                             captureEquipments: CaptureEquipmentsDao) extends InstallationCaptureDao{

  /**
   * Read-only, so it uses a plain connection rather than a transaction.
   */
  override def get(id : Int) : Option[InstallationCapture] = database.withConnection { implicit c =>
    getWC(id)
  }

  override def getWC(id : Int)(implicit c: Connection) : Option[InstallationCapture] = {
    // The left join still yields a row, with null intake columns, for an installation that has no
    // intake record. singleOpt gives None when the installation is absent and fails if more than
    // one row matches.
    SQL"""select inst.codeinstallation, siteproduction, codeaac, origineprelevement, qmoyj,natureeau, codeentitehydro
            from aep_installations as inst
                left join inst_prise_eau_sup as capt on (inst.codeinstallation = capt.codeinstallation)
             		where inst.codeinstallation = $id""".as(InstallationCapture.parser.singleOpt)
  }

  override def getWithLinks(id: Int) : Option[CaptureWithLinks] = database.withTransaction { implicit c =>
    getWithLinksWC(id)
  }

  override def getWithLinksWC(id: Int)(implicit c: Connection) : Option[CaptureWithLinks] = {
    getWC(id).map(capture => getCaptureWithLinks(capture))
  }

  /**
   * Both link lists are loaded through the WC variants on the caller's connection and always
   * wrapped in Some.
   */
  private  def getCaptureWithLinks(capture : InstallationCapture)(implicit c: Connection) : CaptureWithLinks =
    new CaptureWithLinks(capture, CaptureLinks(
      capture.idStation.toInt,
      Some(captureCivilEng.getCaptureCivilEngsWC(capture.idStation)),
      Some(captureEquipments.getCaptureEquipmentsWC(capture.idStation))
    ))

  override def insert(capture : CaptureWithLinks) : Int = database.withTransaction { implicit c =>
    insertWC(capture)
  }

  /**
   * The update date is written inside the same transaction, so a failing insert leaves it
   * unchanged.
   */
  override def insert(capture : CaptureWithLinks, user : String) : Int = database.withTransaction { implicit c =>
    val result = insertWC(capture)
    AnormStationUtilDao.setInstallationUpdateDate(capture.idStation, user)
    result
  }

  /**
   * The result adds the inserted row to whatever the link updates report, e.g. 1 + 3 civil + 2
   * equipment = 6.
   */
  override def insertWC(capture: CaptureWithLinks)(implicit c: Connection): Int = SQL"""INSERT INTO inst_prise_eau_sup (codeinstallation, siteproduction, codeaac, origineprelevement, qmoyj,
           natureeau, codeentitehydro)
        VALUES (
           ${capture.idStation},
           ${capture.prodSite},
           ${capture.aacCode},
           ${capture.sampleOrigin},
           ${capture.qMoyJ},
           ${capture.waterNature},
           ${capture.hydroEntityCode}
        )""".executeUpdate() +
    updateLinksWC(capture.getLinks)



  override def update(capture : CaptureWithLinks, user : String) : Int = database.withTransaction { implicit c =>
    val result = updateWC(capture)
    AnormStationUtilDao.setInstallationUpdateDate(capture.idStation, user)
    result
  }

  override def update(capture : CaptureWithLinks) : Int = database.withTransaction { implicit c =>
    updateWC(capture)
  }

  /**
   * A row is replaced by deleting it, along with its links, and then inserting it again.
   */
  override def updateWC(capture: CaptureWithLinks)(implicit c: Connection): Int = deleteWC(capture.idStation) +
      insertWC(capture) +
      updateLinksWC(capture.getLinks)

  override def updateLinks(capture : CaptureLinks) : Int = database.withTransaction { implicit c =>
    updateLinksWC(capture)
  }

  /**
   * A link list that is None is left untouched; when both are None, the empty sum gives 0.
   */
  override def updateLinksWC(capture: CaptureLinks)(implicit c: Connection): Int = Seq(
    capture.link_civilEngs.map(captureCivilEng.updateCaptureCivilEngsWC(capture.idStation, _)),
    capture.link_equipments.map(captureEquipments.updateCaptureEquipmentsWC(capture.idStation, _))
  ).flatten.sum

  override def delete(id : Int) : Int  = database.withConnection { implicit c =>
    deleteWC(id)
  }

  /**
   * Removes the intake row and clears both link sets by replacing each with an empty sequence.
   */
  override def deleteWC(installationId: Int)(implicit c: Connection) : Int  =
    SQL"""DELETE FROM inst_prise_eau_sup WHERE codeinstallation = $installationId""".executeUpdate() +
      captureCivilEng.updateCaptureCivilEngs(installationId, Seq()) +
      captureEquipments.updateCaptureEquipments(installationId, Seq())
}
