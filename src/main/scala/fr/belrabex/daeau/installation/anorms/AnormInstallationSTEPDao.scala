/*
 * Reads and writes STEP installation records in the inst_step table with Anorm, along with five
 * kinds of linked records kept by separate injected link DAOs. Each operation has a plain form
 * that opens its own connection or transaction and a WC form that takes an implicit connection, so
 * several steps can share one transaction. Reads join aep_installations to inst_step, and the
 * with-links variant then asks each link DAO for rows keyed by the station id. Inserts write the
 * main row and then the links; updates delete the row and its links and then reinsert both. Row
 * counts from every step are summed and returned.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.domain.STEP.{STEPLinks, STEPWithLinks}
import fr.belrabex.daeau.installation.itf.InstallationSTEPDao
import fr.belrabex.daeau.installation.links.STEP.associatedIndustry.STEPAssociatedIndustryDao
import fr.belrabex.daeau.installation.links.STEP.associatedTown.STEPAssociatedTownDao
import fr.belrabex.daeau.installation.links.STEP.civilGen.STEPCivilEngDao
import fr.belrabex.daeau.installation.links.STEP.collectionBasins.STEPCollectionBasinDao
import fr.belrabex.daeau.installation.links.STEP.equipments.STEPEquipmentsDao
import fr.belrabex.daeau.installation.model.InstallationSTEP
import fr.belrabex.utils.AnormStationUtilDao
import javax.inject.Inject
import play.api.db.Database

/**
 * The link DAOs are always called with the caller's implicit connection, so their reads and writes
 * run inside this DAO's connection or transaction.
 */
class AnormInstallationSTEPDao @Inject()(database: Database, STEPCivilEngDao: STEPCivilEngDao,
                                         STEPEquipmentsDao: STEPEquipmentsDao, STEPAssociatedIndustryDao: STEPAssociatedIndustryDao,
                                         STEPAssociatedTownDao: STEPAssociatedTownDao, STEPCollectionBasinDao: STEPCollectionBasinDao) extends InstallationSTEPDao {

  /** get a STEP
    *
    * @param id of the STEP
    * @return an optional STEP
    */
  override def get(id: Int): Option[InstallationSTEP] = {
    database.withConnection { implicit connection =>
      getWC(id)
    }
  }

  /** get a STEP
    *
    * @param id of the STEP
    * @param c connection to the database
    * @return an optional STEP
    */
  override def getWC(id: Int)(implicit c: Connection): Option[InstallationSTEP] = {
    // The left join returns a row for an installation in aep_installations even when inst_step has
    // none, leaving the STEP columns null; singleOpt yields None when no row matches and fails on
    // more than one.
    SQL"""select inst.codeinstallation, arreteautorisation, numarrete, datearrete, dureearrete,
                                  capacitetraitement, filieretraitementeauxusees, filieretraitementboues, traitementboues,
                                  lagunefinition, typerejet, reutilisationeauusee, unitecurage, unitegraisse,
                                  unitevidange, filiereeliminationboues, milieurecepteur, equivalenthab, icpe
              from aep_installations as inst
                left join inst_step as step on (inst.codeinstallation = step.codeinstallation)
                    where inst.codeinstallation = $id""".as(InstallationSTEP.parser.singleOpt)
  }

  /**
    * Retrieve an Installation STEP with links
    *
    * @param id of the STEP
    * @return an optional STEP with its links
    */
  override def getWithLinks(id: Int): Option[STEPWithLinks] =
    // A transaction, unlike the plain connection in get, makes the main select and the five link
    // reads run as one unit.
    database.withTransaction { implicit c =>
      getWithLinksWC(id)
    }

  /**
    * Retrieve an Installation STEP with links
    *
    * @param id of the STEP
    * @return an optional STEP with its links
    */
  override def getWithLinksWC(id: Int)(implicit c: Connection): Option[STEPWithLinks] =
    // Links are fetched only when the base row exists; a missing installation stays None and no
    // link DAO is called.
    getWC(id).map { STEP =>
      getSTEPWithLinks(STEP)
    }

  private def getSTEPWithLinks(STEP: InstallationSTEP)(implicit c: Connection): STEPWithLinks = {
    // Every link list is wrapped in Some, even when empty, so the result marks all five kinds as
    // loaded.
    new STEPWithLinks(STEP, STEPLinks(STEP.idStation.toInt, Some(STEPEquipmentsDao.getSTEPEquipmentsWC(STEP.idStation)),Some(STEPCivilEngDao.getSTEPCivilEngsWC(STEP.idStation)),
      Some(STEPAssociatedTownDao.getSTEPAssociatedTownsWC(STEP.idStation)),
      Some(STEPAssociatedIndustryDao.getSTEPAssociatedIndustriesWC(STEP.idStation)),
      Some(STEPCollectionBasinDao.getSTEPCollectionBasinsWC(STEP.idStation))))
  }

  override def insert(STEP: STEPWithLinks): Int = {
    database.withTransaction { implicit c =>
      insertWC(STEP)
    }
  }

  override def insert(STEP: STEPWithLinks, user:String): Int = {
    database.withTransaction { implicit c =>
      val res = insertWC(STEP)

      // The update date is set in the same transaction after the insert, and its count is not
      // added to res.
      AnormStationUtilDao.setInstallationUpdateDate(STEP.idStation, user)
      res
    }
  }

  override def insertWC(STEP: STEPWithLinks)(implicit c: Connection): Int = {
    // Anorm binds each interpolated value as a parameter; the optional decree date is converted
    // with toDate inside the Option. The insert's count is added to the counts returned by the
    // link writes.
    SQL"""INSERT INTO inst_step (codeinstallation, arreteautorisation, numarrete, datearrete, dureearrete,
                                  capacitetraitement, filieretraitementeauxusees, filieretraitementboues, traitementboues,
                                  lagunefinition, typerejet, reutilisationeauusee, unitecurage, unitegraisse,
                                  unitevidange, filiereeliminationboues, milieurecepteur, equivalenthab, icpe)
        VALUES (
           ${STEP.idStation},
           ${STEP.autorisationDecree},
           ${STEP.numDecree},
           ${STEP.autorisationDecreeDate.map(date => date.toDate)},
           ${STEP.decreeDuration},
           ${STEP.treatmentCapacity},
           ${STEP.wastewaterTreatmentSector},
           ${STEP.sludgeTreatmentSector},
           ${STEP.sludgeTreatment},
           ${STEP.finishingLagoon},
           ${STEP.rejectType},
           ${STEP.reuseTreatedWastedwater},
           ${STEP.sandCleaningMaterialsIUnit},
           ${STEP.fatsUnit},
           ${STEP.drainMaterialUnit},
           ${STEP.sludgeDisposalSystem},
           ${STEP.receivingMedium},
           ${STEP.populationEquivalent},
           ${STEP.icpe}
        )""".executeUpdate() +
      updateLinksWC(STEP.getLinks())
  }

  override def update(STEP: STEPWithLinks, user:String): Int = {
    database.withTransaction { implicit c =>
      val res = updateWC(STEP)

      // As in insert, the date stamp shares the transaction, so a failure in either step rolls
      // back both.
      AnormStationUtilDao.setInstallationUpdateDate(STEP.idStation, user)
      res
    }
  }

  override def update(STEP: STEPWithLinks): Int = {
    database.withTransaction { implicit c =>
      updateWC(STEP)
    }
  }

  override def updateWC(STEP: STEPWithLinks)(implicit c: Connection): Int = {
    // Replace rather than patch: the row and all five link kinds are cleared, then rewritten by
    // insertWC, which already writes the links; the final updateLinksWC writes them once more.
    deleteWC(STEP.idStation) +
      insertWC(STEP) +
      updateLinksWC(STEP.getLinks())
  }

  override def updateLinks(STEP: STEPLinks): Int = {
    database.withTransaction { implicit c =>
      updateLinksWC(STEP)
    }
  }

  override def updateLinksWC(STEP: STEPLinks)(implicit c: Connection): Int = {
    // A None kind is skipped and its stored links are left unchanged, while Some(Seq()) clears
    // them; for example, with only link_equipments set, only the equipments DAO runs and its count
    // is the result. flatten drops the Nones, and an all-None input sums to 0.
    Seq(
      STEP.link_equipments.map(STEPEquipmentsDao.updateSTEPEquipmentsWC(STEP.idStation, _)),
      STEP.link_civilEngs.map(STEPCivilEngDao.updateSTEPCivilEngsWC(STEP.idStation, _)),
      STEP.link_associatedTowns.map(STEPAssociatedTownDao.updateSTEPAssociatedTownsWC(STEP.idStation, _)),
      STEP.link_associatedIndustries.map(STEPAssociatedIndustryDao.updateSTEPAssociatedIndustriesWC(STEP.idStation, _)),
      STEP.link_basins.map(STEPCollectionBasinDao.updateSTEPCollectionBasinsWC(STEP.idStation, _))
    ).flatten.sum
  }

  override def delete(id: Int): Int = {
    // Unlike insert and update, this uses a plain connection, so the six statements in deleteWC
    // are not wrapped in a transaction here.
    database.withConnection { implicit connection =>
      deleteWC(id)
    }
  }

  override def deleteWC(installationId: Int)(implicit c: Connection): Int = {
     // Passing an empty Seq to each link DAO's update removes that kind's links; when no inst_step
     // row exists, the DELETE adds 0 to the total.
     SQL"""DELETE FROM inst_step WHERE codeinstallation = ${installationId}""".executeUpdate +
       STEPEquipmentsDao.updateSTEPEquipmentsWC(installationId, Seq()) +
       STEPCivilEngDao.updateSTEPCivilEngsWC(installationId, Seq()) +
       STEPAssociatedTownDao.updateSTEPAssociatedTownsWC(installationId, Seq()) +
       STEPAssociatedIndustryDao.updateSTEPAssociatedIndustriesWC(installationId, Seq()) +
       STEPCollectionBasinDao.updateSTEPCollectionBasinsWC(installationId, Seq())
  }

}
