/*
 * Contract for reading and replacing an installation's buildings, bound by Guice to the Anorm
 * implementation; each WC variant runs on a caller's open Connection.
 */
package fr.belrabex.daeau.installation.links.building

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormBuildingDao])
trait BuildingDao {
  def getBuildings(idStation: Long): Seq[Building]
  def getBuildingsWC(idStation: Long)(implicit c: Connection): Seq[Building]
  def updateBuildings(idStation: Long, Buildings: Seq[Building]): Int
  def updateBuildingsWC(idStation: Long, Buildings: Seq[Building])(implicit c: Connection): Int
}
