/*
 * Declares the station and hydrological-entity link operations, which Guice binds to the Anorm
 * implementation by default. The WC variants take a caller's connection so they can join an outer
 * transaction.
 */
package fr.belrabex.daeau.station.links.hydroEntity

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationHydroEntity])
trait StationHydroEntityDao {
  def getAll(stationType : String) : Seq[StationHydroEntity]
  def getHydroEntities(stationType : String, idStation: Double): Seq[StationHydroEntity]
  def getHydroEntitiesWC(stationType : String, idStation: Double)(implicit c: Connection): Seq[StationHydroEntity]
  def setHydroEntities(stationType : String, idStation: Int, entities: Seq[StationHydroEntity]) : Int
  def setHydroEntitiesWC(stationType : String, idStation: Int, entities: Seq[StationHydroEntity])
                        (implicit c: Connection): Int
}
