/*
 * Declares reads and replacements of updated tanks per survey, exploitation and installation.
 * Guice binds it to the Anorm implementation by default. Methods without the WC suffix manage
 * their own transaction, and WC methods use the caller's connection.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.tank

import java.sql.Connection
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormDeclarationTankDao])
trait DeclarationTankDao {
  def getUpdatedTanks(idSurvey: Long, idDeclaration: Long, idInstallation: Long): Seq[DeclarationTankWithLinks]
  def getUpdatedTanksWC(idSurvey: Long, idDeclaration: Long, idInstallation: Long)(implicit c: Connection): Seq[DeclarationTankWithLinks]
  def updateUpdatedTanks(idSurvey: Long, idExploitation: Long, idInstallation: Long,
                         updatedTanks: Seq[DeclarationTankWithLinks]): Int
  def updateUpdatedTanksWC(idSurvey: Long, idExploitation: Long, idInstallation: Long,
                           updatedTanks: Seq[DeclarationTankWithLinks])(implicit c: Connection): Int
}
