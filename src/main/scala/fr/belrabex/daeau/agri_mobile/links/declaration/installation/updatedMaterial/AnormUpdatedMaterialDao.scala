/*
 * Stores and reads the updated materials attached to one installation in
 * agri_declarations_mat_maj, keyed by survey, exploitation and installation ids. Each method
 * without the WC suffix opens a transaction on the injected Database and hands its connection to
 * the matching WC method. The WC methods do the SQL work on a connection the caller supplies, so
 * they can run inside a larger transaction.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial

import java.sql.Connection

import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormUpdatedMaterialDao @Inject() (implicit database: Database)
    extends UpdatedMaterialDao {
  /**
   * withTransaction commits when the block returns and rolls back if it throws.
   */
  override def getUpdatedMaterials(idSurvey: Long, idExploitation : Long, idInstallation : Long): Seq[UpdatedMaterial] = database.withTransaction{ implicit c =>
    getUpdatedMaterialsWC(idSurvey, idExploitation, idInstallation)
  }
  override def getUpdatedMaterialsWC(idSurvey: Long, idExploitation : Long, idInstallation : Long)(implicit c: Connection): Seq[UpdatedMaterial] = {
    // Each matching row is mapped through UpdatedMaterial.parser. If no row matches, the result is
    // an empty Seq.
    SQL"Select * from agri_declarations_mat_maj where enqueteid=$idSurvey and codeexploitation=$idExploitation and codeinstallationrattachement=$idInstallation".as(UpdatedMaterial.parser.*)
  }

  override def updateUpdatedMaterials(idSurvey: Long, idExploitation : Long, idInstallation : Long, updatedInstallationupdatedMaterials: Seq[UpdatedMaterial]): Int = database.withTransaction{ implicit  c =>
    updateUpdatedMaterialsWC(idSurvey, idExploitation, idInstallation, updatedInstallationupdatedMaterials)
  }
  // Replaces the installation's materials: deletes the existing rows, then inserts each given one
  override def updateUpdatedMaterialsWC(idSurvey: Long, idExploitation : Long, idInstallation : Long, updatedInstallationMaterials: Seq[UpdatedMaterial])(implicit c: Connection): Int = {
    // The delete has to run before the inserts, or the new rows would be removed too. The result
    // adds the deleted rows to the inserted rows: for example, 3 old rows replaced by 2 new ones
    // returns 5. An empty Seq only clears the existing rows. Absent dates are bound as None.
    SQL"delete from agri_declarations_mat_maj where enqueteid=$idSurvey and codeexploitation=$idExploitation and codeinstallationrattachement=$idInstallation".executeUpdate() +
      updatedInstallationMaterials.map(updatedInstallationMaterial =>
        SQL"""INSERT INTO agri_declarations_mat_maj (enqueteid, codeexploitation, codeinstallationrattachement,
					  codematerielrattachement, codemateriel, mode, tauxaffectation, datedebut, datefin)
                  VALUES (
                     $idSurvey,
                     $idExploitation,
                     $idInstallation,
                     ${updatedInstallationMaterial.idMatAttachment},
                     ${updatedInstallationMaterial.idMat},
                     ${updatedInstallationMaterial.mode},
                     ${updatedInstallationMaterial.assignmentRate},
                     ${updatedInstallationMaterial.startDate.map(_.toDate())},
                     ${updatedInstallationMaterial.endDate.map(_.toDate())}
              )""".executeUpdate()).sum
  }
}
