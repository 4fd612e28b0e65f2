/*
 * Declares reading and replacing one station's rows, each with a WC variant that takes the
 * caller's Connection; Guice binds the trait to the Anorm implementation by default.
 */
package fr.belrabex.daeau.installation.links.lifting.civilGen

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormLiftingCivilEngDao])
trait LiftingCivilEngDao {
  def getLiftingCivilEngs(idStation: Long): Seq[LiftingCivilEng]
  def getLiftingCivilEngsWC(idStation: Long)(implicit c:Connection): Seq[LiftingCivilEng]
  def updateLiftingCivilEngs(idStation: Long, liftingCivilEngs: Seq[LiftingCivilEng]): Int
  def updateLiftingCivilEngsWC(idStation: Long, liftingCivilEngs: Seq[LiftingCivilEng])(implicit c:Connection): Int
}
