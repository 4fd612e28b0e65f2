/*
 * Contract for reading and replacing an installation's preventions, bound by Guice to
 * AnormPreventionDao. The WC variants reuse a connection the caller supplies.
 */
package fr.belrabex.daeau.installation.links.prevention

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormPreventionDao])
trait InstallationPreventionDao {
  def getPreventions(idStation: Long): Seq[Prevention]
  def getPreventionsWC(idStation: Long)(implicit c: Connection): Seq[Prevention]
  def updatePreventions(idStation: Long, preventions: Seq[Prevention]): Int
  def updatePreventionsWC(idStation: Long, preventions: Seq[Prevention])
                               (implicit c: Connection): Int
}
