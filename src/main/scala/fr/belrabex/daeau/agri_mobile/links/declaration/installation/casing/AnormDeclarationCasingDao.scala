/*
 * Anorm-backed store for the updated casing declarations in AGRI_DECLARATIONS_OUVRAGES_MAJ, where
 * each set is identified by survey, exploitation and installation ids. The methods without a
 * connection open a transaction with database.withTransaction and delegate to their WC
 * counterparts, which run the SQL on the caller's connection. Writing replaces the whole set for
 * the three ids rather than merging into it.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database

class AnormDeclarationCasingDao @Inject()(implicit database: Database) extends DeclarationCasingDao {

  override def getUpdatedCasings(idSurvey: Long, idExploitation: Long, idInstallation: Long): Seq[DeclarationCasing] = {
    database.withTransaction { implicit c =>
      getUpdatedCasingsWC(idSurvey, idExploitation, idInstallation)
    }
  }

  override def getUpdatedCasingsWC(idSurvey: Long, idExploitation: Long, idInstallation: Long)(implicit c: Connection): Seq[DeclarationCasing] = {
    // The SQL interpolator binds the ids as parameters, and when no rows match the result is an
    // empty Seq.
    SQL"""SELECT * FROM AGRI_DECLARATIONS_OUVRAGES_MAJ WHERE enqueteid = $idSurvey and codeexploitation = $idExploitation and codeinstallation = $idInstallation"""
      .as(DeclarationCasing.parser.*)
  }

  override def updateUpdatedCasings(idSurvey: Long, idExploitation: Long, idInstallation: Long, updatedCasings: Seq[DeclarationCasing]): Int = {
    database.withTransaction { implicit c =>
      updateUpdatedCasingsWC(idSurvey, idExploitation, idInstallation, updatedCasings)(c)
    }
  }

  override def updateUpdatedCasingsWC(idSurvey: Long, idExploitation: Long, idInstallation: Long, updatedCasings: Seq[DeclarationCasing])
                                     (implicit c: Connection): Int = {
    // The delete must run before the inserts, or saving the same set twice would duplicate rows.
    // The result adds deleted and inserted rows: 2 old rows and 3 casings give 2 + 3 = 5, and an
    // empty Seq only clears the set.
    SQL"""DELETE FROM AGRI_DECLARATIONS_OUVRAGES_MAJ
                 WHERE enqueteid = $idSurvey
                    and codeexploitation = $idExploitation
                    and codeinstallation = $idInstallation """
      .executeUpdate() +
      updatedCasings.map {
        updatedCasing => SQL"""INSERT INTO AGRI_DECLARATIONS_OUVRAGES_MAJ (enqueteid, codeexploitation, codeinstallation, cimentation,
                                                            margellebeton, teteprotection, commentaireouvrage, hauteurmargelle)
              VALUES (
                 $idSurvey,
                 $idExploitation,
                 $idInstallation,
                 ${updatedCasing.cementing},
                 ${updatedCasing.concreteCoping},
                 ${updatedCasing.protectionHead},
                 ${updatedCasing.comment},
                 ${updatedCasing.copingHeight}
              )"""
          .executeUpdate()
      }.sum
  }

}
