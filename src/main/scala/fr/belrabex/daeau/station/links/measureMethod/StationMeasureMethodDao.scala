/*
 * Declares reads and writes of the measure methods for a station type, each as a pair where the WC
 * form runs on a Connection the caller supplies implicitly and the other form takes none.
 */
package fr.belrabex.daeau.station.links.measureMethod

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice injects AnormStationMeasureMethod wherever this trait is requested and no explicit binding
 * overrides it.
 */
@ImplementedBy(classOf[AnormStationMeasureMethod])
trait StationMeasureMethodDao {

  def getAll(stationType: String): Seq[MeasureMethod]
  def getAllWC(stationType: String)(implicit c: Connection): Seq[MeasureMethod]

  def getWithIds(stationType: String, ids: Seq[Int]): Seq[MeasureMethod]
  def getWithIdsWC(stationType: String, ids: Seq[Int])(implicit c: Connection): Seq[MeasureMethod]
  def getMeasureMethods(stationType : String, idStation : Double) : Seq[MeasureMethod]
  def getMeasureMethodsWC(stationType : String, idStation : Double)(implicit c: Connection) : Seq[MeasureMethod]
  def setMeasureMethods(stationType: String, idStation : Int, measureMethods: Seq[MeasureMethod]): Int
  def setMeasureMethodsWC(stationType: String, idStation : Int, measureMethods: Seq[MeasureMethod])(implicit c: Connection): Int

}
