/*
 * Reads and writes a lifting installation's civil engineering and equipment links through the two
 * injected link DAOs, with no table of its own. Each plain method opens a Play Database connection
 * and passes it to its WC twin, so callers can share one transaction. Inserting and updating both
 * go through updateLinksWC, and deleting rewrites both lists as empty.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import fr.belrabex.daeau.installation.domain.lifting.{LiftingLinks, LiftingWithLinks}
import fr.belrabex.daeau.installation.itf.InstallationLiftingDao
import fr.belrabex.daeau.installation.links.lifting.civilGen.LiftingCivilEngDao
import fr.belrabex.daeau.installation.links.lifting.equipments.LiftingEquipmentsDao
import play.api.db.Database

class AnormInstallationLiftingDao @Inject()(database: Database, liftingCivilEng: LiftingCivilEngDao,
                                            liftingEquipments: LiftingEquipmentsDao) extends InstallationLiftingDao {

  override def getWithLinks(id: Int): Option[LiftingWithLinks] = {
    database.withTransaction { c =>
      getWithLinksWC(id)(c)
    }
  }

  /**
   * Always returns Some; whether id exists is not checked here.
   */
  override def getWithLinksWC(id: Int)(implicit c: Connection): Option[LiftingWithLinks] = {
    Some(
      getLiftingWithLinks(id)(c)
    )
  }

  private def getLiftingWithLinks(id: Int)(implicit c: Connection): LiftingWithLinks = {
    // Both lists are read and wrapped in Some, so passing this value to updateLinksWC rewrites
    // both.
    val links = LiftingLinks(
      id,
      Some(liftingCivilEng.getLiftingCivilEngsWC(id)),
      Some(liftingEquipments.getLiftingEquipmentsWC(id))
    )
    new LiftingWithLinks(id, links)
  }

  override def insert(lifting: LiftingWithLinks): Int = {
    database.withTransaction { implicit c =>
      insertWC(lifting)
    }
  }

  /**
   * No lifting row is created: inserting only writes the links, the same as updateWC.
   */
  override def insertWC(lifting: LiftingWithLinks)(implicit c: Connection): Int = {
    updateLinksWC(lifting.getLinks)
  }

  override def update(lifting: LiftingWithLinks): Int = {
    database.withTransaction { implicit c =>
      updateWC(lifting)
    }
  }

  override def updateWC(lifting: LiftingWithLinks)(implicit c: Connection): Int = {
    updateLinksWC(lifting.getLinks)
  }

  override def updateLinks(lifting: LiftingLinks): Int = {
    database.withTransaction {
      c =>
        updateLinksWC(lifting)(c)
    }
  }

  /**
   * A list left as None is skipped rather than cleared. The result sums the counts of the defined
   * updates, e.g. 2 civil-eng plus 3 equipment rows gives 5, and 0 when both are None.
   */
  override def updateLinksWC(lifting: LiftingLinks)(implicit c: Connection): Int = {
    Seq(
      lifting.link_civilEngs.map(liftingCivilEng.updateLiftingCivilEngsWC(lifting.idStation, _)(c)),
      lifting.link_equipments.map(liftingEquipments.updateLiftingEquipmentsWC(lifting.idStation, _)(c))
    ).flatten.sum
  }

  override def delete(id: Int): Int = {
    database.withConnection { c =>
      deleteWC(id)(c)
    }
  }

  /**
   * Clears the links by writing both lists as empty Seq, and returns the sum of the two counts.
   */
  override def deleteWC(installationId: Int)(implicit c: Connection): Int = {
    liftingCivilEng.updateLiftingCivilEngsWC(installationId, Seq())(c) +
      liftingEquipments.updateLiftingEquipmentsWC(installationId, Seq())(c)
  }
}
