/*
 * Reads, writes and deletes an installation's pumping-station details in inst_st_pompage_aep,
 * along with two lists of linked equipment handled by separate link DAOs. Each public method gets
 * a connection or transaction from the Play Database and delegates to a WC variant taking an
 * implicit Connection, so combined steps run on one connection. Reads join the installation row to
 * its pumping row. Writes return the summed count of affected rows across the main and link
 * tables, and an update is a delete followed by a fresh insert.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.installation.domain.pumping.{PumpingLinks, PumpingWithLinks}
import fr.belrabex.daeau.installation.itf.InstallationPumpingDao
import fr.belrabex.daeau.installation.links.pumping.elecmecEquipments.PumpingElecmecEquipmentsDao
import fr.belrabex.daeau.installation.links.pumping.equipments.PumpingEquipmentsDao
import fr.belrabex.daeau.installation.model.InstallationPumping
import fr.belrabex.utils.AnormStationUtilDao
import play.api.db.Database

class AnormInstallationPumpingDao @Inject() (database: Database, pumpingElecmecEquipmentsDao: PumpingElecmecEquipmentsDao,
                                             pumpingEquipmentsDao: PumpingEquipmentsDao) extends InstallationPumpingDao {

  override def get(id: Int): Option[InstallationPumping] = database.withConnection { implicit c => getWC(id)}

  /**
   * Because of the left join, an installation with no pumping row still yields a row whose pumping
   * columns are null; singleOpt gives None when no installation matches and throws if several rows
   * match.
   */
  override def getWC(id: Int)(implicit c: Connection): Option[InstallationPumping] = {
    SQL"""select inst.codeinstallation, batiment, descriptionbatiment, surface, capacitenominale,
                     capacitehoraire, parametrestraites, filieretraitement, arreteautorisation, numarrete, datearrete, dureearrete,
                     autorisationrejet, dateautorisationrejet, cotetn, typeOuvrage, debitnominal, volumepotentiel, volumepreleve
            from aep_installations as inst
             	left join inst_st_pompage_aep as pomp on (inst.codeinstallation = pomp.codeinstallation)
             		where inst.codeinstallation = $id""".as(InstallationPumping.parser.singleOpt)
  }

  override def getWithLinks(id: Int): Option[PumpingWithLinks] = {
    database.withTransaction { implicit c =>
      getWithLinksWC(id)
    }
  }

  override def getWithLinksWC(id: Int)(implicit c: Connection): Option[PumpingWithLinks] = {
    // A None from getWC short-circuits, so the link DAOs are queried only for an existing
    // installation.
    getWC(id).map(pumping => getPumpingWithLinks(pumping))
  }

  private def getPumpingWithLinks(pumping: InstallationPumping)(implicit c: Connection): PumpingWithLinks =
    // Both link lists are wrapped in Some even when empty, so a later updateLinksWC on this value
    // rewrites both tables.
    new PumpingWithLinks(pumping, PumpingLinks(pumping.idStation.toInt,
      Some(pumpingElecmecEquipmentsDao.getPumpingElecmecEquipmentsWC(pumping.idStation)),
      Some(pumpingEquipmentsDao.getPumpingEquipmentsWC(pumping.idStation))
    ))

  override def insert(pumping: PumpingWithLinks): Int = {
    database.withTransaction { implicit c =>
      insertWC(pumping)
    }
  }

  override def insert(pumping: PumpingWithLinks, user: String): Int = {
    database.withTransaction { implicit c =>
      val result = insertWC(pumping)
      // Runs in the same transaction after the insert, so a failure here rolls the insert back
      // too.
      AnormStationUtilDao.setInstallationUpdateDate(pumping.idStation, user)
      result
    }
  }

  /**
   * Optional dates become null when absent; the result is the inserted row (1) plus whatever
   * updateLinksWC reports, e.g. 1 + 2 + 3 = 6.
   */
  override def insertWC(pumping: PumpingWithLinks)(implicit c: Connection): Int =
    SQL"""INSERT INTO inst_st_pompage_aep (codeinstallation, batiment, descriptionbatiment, surface, capacitenominale,
           capacitehoraire, parametrestraites, filieretraitement, arreteautorisation, numarrete, datearrete, dureearrete,
           autorisationrejet, dateautorisationrejet, cotetn, typeouvrage, debitnominal, volumepotentiel, volumepreleve)
        VALUES (
           ${pumping.idStation},
           ${pumping.building},
           ${pumping.description},
           ${pumping.aream2},
           ${pumping.nominalCapacity},
           ${pumping.nominalHourlyCapacity},
           ${pumping.treatedParams},
           ${pumping.processingSector},
           ${pumping.autorisationDecree},
           ${pumping.numDecree},
           ${pumping.autorisationDecreeDate.map(date => date.toDate)},
           ${pumping.decreeDuration},
           ${pumping.rejectAutorisation},
           ${pumping.rejectAutorisationDate.map(date => date.toDate)},
           ${pumping.TNLevel},
           ${pumping.casingType},
           ${pumping.nominalFlow},
           ${pumping.potentialVolume},
           ${pumping.sampledVolume}
        )""".executeUpdate() + updateLinksWC(pumping.getLinks())


  override def update(pumping: PumpingWithLinks, user: String): Int = {
    database.withTransaction { implicit c =>
      val result = updateWC(pumping)
      AnormStationUtilDao.setInstallationUpdateDate(pumping.idStation, user)
      result
    }
  }
  
  override def update(pumping: PumpingWithLinks): Int = {
    database.withTransaction { implicit c =>
      updateWC(pumping)
    }
  }

  override def updateWC(pumping: PumpingWithLinks)(implicit c: Connection): Int =
      // deleteWC removes the row and empties both link lists, insertWC rewrites them, then this
      // last call writes the links again, so link counts enter the sum twice.
      deleteWC(pumping.idStation) + insertWC(pumping) + updateLinksWC(pumping.getLinks())


  override def updateLinks(pumping: PumpingLinks): Int = {
    database.withTransaction { implicit c =>
      updateLinksWC(pumping)
    }
  }

  /**
   * A None list leaves its table untouched and adds nothing; Some(Seq()) is still passed on to the
   * DAO. With counts 2 and 3 the result is 5.
   */
  override def updateLinksWC(pumping: PumpingLinks)(implicit c: Connection): Int =
    Seq(
      pumping.link_elecmecEquipments map (links =>
        pumpingElecmecEquipmentsDao.updatePumpingElecmecEquipmentsWC(pumping.idStation, links)),
      pumping.link_equipments map (links =>
        pumpingEquipmentsDao.updatePumpingEquipmentsWC(pumping.idStation, links))
    ).flatten.sum

  override def delete(id: Int): Int = {
    // Uses a plain connection rather than a transaction, so the three deletes in deleteWC are not
    // grouped into one transaction.
    database.withConnection { implicit c =>
      deleteWC(id)
    }
  }

  /**
   * Passing an empty Seq to each link update clears that installation's equipment links; the
   * result counts the deleted pumping row plus the link rows changed.
   */
  override def deleteWC(installationId: Int)(implicit c: Connection): Int =
    SQL"DELETE FROM inst_st_pompage_aep WHERE codeinstallation = $installationId".executeUpdate() +
      pumpingElecmecEquipmentsDao.updatePumpingElecmecEquipmentsWC(installationId, Seq()) +
      pumpingEquipmentsDao.updatePumpingEquipmentsWC(installationId, Seq())
}
