/*
 * Data-access contract for an installation's security-equipment rows. Guice injects
 * AnormTankSecurityDao by default, and the WC methods reuse a Connection supplied by the caller.
 */
package fr.belrabex.daeau.installation.links.tank.security

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormTankSecurityDao])
trait TankSecurityDao {
  def getTankSecurities(idStation: Long): Seq[TankSecurity]
  def getTankSecuritiesWC(idStation: Long)(implicit c: Connection): Seq[TankSecurity]
  def updateTankSecurities(idStation: Long, TankSecurities: Seq[TankSecurity]): Int
  def updateTankSecuritiesWC(idStation: Long, TankSecurities: Seq[TankSecurity])(implicit c: Connection): Int
}
