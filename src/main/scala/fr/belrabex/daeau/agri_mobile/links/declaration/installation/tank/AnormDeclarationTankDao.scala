/*
 * Reads and replaces the updated-tank declarations stored for one survey, exploitation and
 * installation, attaching each tank's filling periods from the period DAO. Each operation has two
 * forms: the plain one opens a transaction on the injected database, and the WC one runs on a
 * connection the caller supplies. A read fetches the tank rows, loads every period of the survey
 * once, and matches the periods to tanks in memory by tank id. A write deletes the installation's
 * rows, then inserts each tank and hands its periods to the period DAO on the same connection.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank.periodes.DeclarationSampleTankPeriodeDao
import play.api.db.Database

class AnormDeclarationTankDao @Inject()(implicit database: Database, declarationSampleTankPeriodeDao: DeclarationSampleTankPeriodeDao)
  extends DeclarationTankDao {

  /**
   * Because Play's withTransaction commits when the block returns and rolls back if it throws, a
   * failure anywhere in the read leaves no open transaction.
   */
  override def getUpdatedTanks(idSurvey: Long, idExploitation: Long, idInstallation: Long): Seq[DeclarationTankWithLinks] = {
    database.withTransaction { implicit c =>
      getUpdatedTanksWC(idSurvey, idExploitation, idInstallation)
    }
  }

  override def getUpdatedTanksWC(idSurvey: Long, idExploitation: Long, idInstallation: Long)(implicit c: Connection): Seq[DeclarationTankWithLinks] = {
    val tanks =
      SQL"""
				 SELECT * FROM agri_declarations_reservoirs_maj WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation and codeinstallation = $idInstallation
             """.as(DeclarationTank.parser.*)

    // Fetched once per call rather than once per tank, so each tank's list is a filter over the
    // whole survey's periods.
    val links_periods = declarationSampleTankPeriodeDao.getAllBySurvey(idSurvey)

    // Every tank row must carry an idTank, because .get throws on None. A tank with no matching
    // periods gets Some of an empty list.
    tanks.map(t => new DeclarationTankWithLinks(t, Some(links_periods.filter(l => l.idTank == t.idTank.get))))
  }
  override def updateUpdatedTanks(idSurvey: Long, idExploitation: Long, idInstallation: Long,
                         updatedTanks: Seq[DeclarationTankWithLinks]): Int = {
    // Running the delete and every insert in one transaction means a failed insert also undoes the
    // delete.
    database.withTransaction { implicit c =>
      updateUpdatedTanksWC(idSurvey, idExploitation, idInstallation, updatedTanks)
    }
  }

  // Replaces the installation's updated tanks: deletes the existing rows, then inserts each tank with its periods
  override def updateUpdatedTanksWC(idSurvey: Long, idExploitation: Long, idInstallation: Long,
                           updatedTanks: Seq[DeclarationTankWithLinks])(implicit c: Connection): Int = {
    // The result is the deleted count plus, for each tank, one insert plus the period DAO's count.
    // For example, 2 old rows and 3 new tanks give 2 + 3, plus the period counts.
    SQL"""DELETE FROM agri_declarations_reservoirs_maj
                 WHERE enqueteid = $idSurvey
                    and codeexploitation = $idExploitation
                    and codeinstallation = $idInstallation
        """.executeUpdate() +
      updatedTanks.map {updatedTank =>
        // A tank with link_periodes None hands the period DAO an empty list.
        SQL"""INSERT INTO agri_declarations_reservoirs_maj (enqueteid, codeexploitation, codeinstallation, capacite, moderemplissage,
                                                        typeremplissage, debitreprise, retenuepartagee, pourcentageutilisation, idreservoir,
                                                        commentaireouvrage, perioderemplissage, debitreserve, typereservoir)
              VALUES (
                 $idSurvey,
                 $idExploitation,
                 $idInstallation,
                 ${updatedTank.capacity},
                 ${updatedTank.fillingMode},
                 ${updatedTank.fillingType},
                 ${updatedTank.recoveryFlow},
                 ${updatedTank.sharedRetention},
                 ${updatedTank.usedPercentage},
                 ${updatedTank.idTank},
                 ${updatedTank.comment},
                 ${updatedTank.fillingPeriod},
                 ${updatedTank.reserveFlow},
                 ${updatedTank.tankType}
            )""".executeUpdate() +
        declarationSampleTankPeriodeDao.updateSampleTankPeriodesWC(updatedTank.idTank.get, idSurvey, updatedTank.link_periodes.getOrElse(Seq()))
      }.sum
  }
}
