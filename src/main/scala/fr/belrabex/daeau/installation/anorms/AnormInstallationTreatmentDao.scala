/*
 * Stores and reads an installation's treatment record in the inst_st_traitement_gestion table,
 * keyed by installation code. Each public method opens a connection or transaction from the
 * injected Database and delegates to a WC form that runs on a caller-supplied Connection, so
 * several statements can share one transaction. The variants that take a user also stamp the
 * installation's update date inside that same transaction.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.installation.itf.InstallationTreatmentDao
import fr.belrabex.daeau.installation.model.InstallationTreatment
import fr.belrabex.utils.AnormStationUtilDao
import play.api.db.Database

class AnormInstallationTreatmentDao @Inject()(database: Database) extends InstallationTreatmentDao {
  override def get(id: Int): Option[InstallationTreatment] = database.withConnection { implicit c =>
    getWC(id)(c)
  }

  override def getWC(id: Int)(implicit c: Connection): Option[InstallationTreatment] = {
    // singleOpt yields None when no row matches and fails if more than one row has the code.
    SQL"""select * from inst_st_traitement_gestion where codeinstallation = $id""".as(InstallationTreatment.parser.singleOpt)
  }

  override def insert(treatment: InstallationTreatment): Int = database.withTransaction { implicit c =>
    insertWC(treatment)(c)
  }

  /**
   * The insert and the update-date stamp share one transaction, so a failure in either rolls back
   * both; only the insert's row count is returned.
   */
  override def insert(treatment: InstallationTreatment, user: String): Int = database.withTransaction { implicit c =>
    val res = insertWC(treatment)(c)
    AnormStationUtilDao.setInstallationUpdateDate(treatment.idStation.toInt, user)(c)
    res
  }

  override def insertWC(treatment: InstallationTreatment)(implicit c: Connection): Int = {
    // Optional dates are converted with toDate, and None is bound as SQL NULL.
    SQL"""INSERT INTO inst_st_traitement_gestion (codeinstallation, programmesurveillanceprpde, arretederogation, capacitenominale,
                                                       capacitehoraire, parametrestraites, filieretraitement, arreteautorisation, numarrete,
                                                       datearrete, dureearrete, autorisationrejet, dateautorisationrejet, batiment)
        VALUES (
           ${treatment.idStation},
           ${treatment.monitoringProgram},
           ${treatment.exemptionOrder},
           ${treatment.nominalCapacity},
           ${treatment.nominalHourlyCapacity},
           ${treatment.treatedParams},
           ${treatment.processingSector},
           ${treatment.autorisationDecree},
           ${treatment.numDecree},
           ${treatment.autorisationDecreeDate.map(_.toDate)},
           ${treatment.decreeDuration},
           ${treatment.rejectAutorisation},
           ${treatment.rejectAutorisationDate.map(_.toDate)},
           ${treatment.building}
        )""".executeUpdate()
  }

  override def update(treatment: InstallationTreatment, user: String): Int = database.withTransaction { implicit c =>
    val res = this.updateWC(treatment)(c)
    AnormStationUtilDao.setInstallationUpdateDate(treatment.idStation.toInt, user)
    res
  }

  override def update(treatment: InstallationTreatment): Int = database.withTransaction { implicit c =>
    updateWC(treatment)(c)
  }
  // Replaces the installation's row: delete, then insert again
  override def updateWC(treatment: InstallationTreatment)(implicit c: Connection): Int =
    // The result sums both counts: with one existing row it is 1 + 1 = 2, with none it is 0 + 1 =
    // 1.
    deleteWC(treatment.idStation.toInt)(c) + insertWC(treatment)(c)

  /**
   * This is a single DELETE statement, run on a plain connection rather than a transaction.
   */
  override def delete(id: Int): Int = database.withConnection{implicit  c =>
    deleteWC(id)
  }

  override def deleteWC(installationId: Int)(implicit c: Connection): Int = {
    SQL"""DELETE FROM inst_st_traitement_gestion WHERE codeinstallation = $installationId""".executeUpdate()
  }
}
