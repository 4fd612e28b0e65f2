/*
 * Declares lookup and update of a station's buffer tank records; Guice binds it to
 * AnormSTEPCivilEngDao unless another binding is given.
 */
package fr.belrabex.daeau.installation.links.STEP.civilGen

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormSTEPCivilEngDao])
trait STEPCivilEngDao {
  def getSTEPCivilEngs(idStation: Long): Seq[STEPCivilEng]
  /**
   * The WC variants take the caller's Connection from implicit scope.
   */
  def getSTEPCivilEngsWC(idStation: Long)(implicit c: Connection): Seq[STEPCivilEng]
  def updateSTEPCivilEngs(idStation: Long, STEPCivilEngs: Seq[STEPCivilEng]): Int
  def updateSTEPCivilEngsWC(idStation: Long, STEPCivilEngs: Seq[STEPCivilEng])(implicit c: Connection): Int
}
