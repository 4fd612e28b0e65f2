/*
 * Contract for reading and replacing an installation's updated materials; Guice binds it to
 * AnormUpdatedMaterialDao unless told otherwise. The WC methods take the caller's connection, so
 * they can join an outer transaction, while the others open their own transaction.
 */
package fr.belrabex.daeau.agri_mobile.links.declaration.installation.updatedMaterial

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormUpdatedMaterialDao])
trait UpdatedMaterialDao {
  def getUpdatedMaterials(idSurvey: Long, idExploitation : Long, idInstallation : Long): Seq[UpdatedMaterial]
  def getUpdatedMaterialsWC(idSurvey: Long, idExploitation : Long, idInstallation : Long)(implicit c: Connection): Seq[UpdatedMaterial]

  def updateUpdatedMaterials(idSurvey: Long, idExploitation : Long, idInstallation : Long, updatedMaterials: Seq[UpdatedMaterial]): Int
  def updateUpdatedMaterialsWC(idSurvey: Long, idExploitation : Long, idInstallation : Long, updatedMaterials: Seq[UpdatedMaterial])(implicit c: Connection): Int
}
