/*
 * Guice-bound contract for reading and replacing the updated casings of one installation within a
 * survey. Plain methods get their own connection, while WC methods run on the caller's connection.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.casing

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormDeclarationCasingDao])
trait DeclarationCasingDao {
  /**
   * The Anorm implementation matches the second id against the codeexploitation column.
   */
  def getUpdatedCasings(idSurvey: Long, idDeclaration: Long, idInstallation: Long): Seq[DeclarationCasing]

  def getUpdatedCasingsWC(idSurvey: Long, idDeclaration: Long, idInstallation: Long)(implicit c: Connection): Seq[DeclarationCasing]

  def updateUpdatedCasings(idSurvey: Long, idExploitation: Long, idInstallation: Long, updatedCasings: Seq[DeclarationCasing]): Int

  def updateUpdatedCasingsWC(idSurvey: Long, idExploitation: Long, idInstallation: Long,
                             updatedCasings: Seq[DeclarationCasing])(implicit c: Connection): Int
}
