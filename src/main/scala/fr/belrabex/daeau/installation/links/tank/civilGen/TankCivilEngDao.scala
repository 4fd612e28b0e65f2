/*
 * Contract for reading and replacing an installation's civil-engineering tank rows; Guice binds it
 * to the Anorm class by default, and the WC variants reuse the caller's connection.
 */
package fr.belrabex.daeau.installation.links.tank.civilGen

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormTankCivilEngDao])
trait TankCivilEngDao {
  def getTankCivilEngs(idStation: Long): Seq[TankCivilEng]
  def getTankCivilEngsWC(idStation: Long)(implicit c:Connection): Seq[TankCivilEng]
  def updateTankCivilEngs(idStation: Long, TankCivilEngs: Seq[TankCivilEng]): Int
  def updateTankCivilEngsWC(idStation: Long, TankCivilEngs: Seq[TankCivilEng])(implicit c: Connection): Int
}
