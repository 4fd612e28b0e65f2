/*
 * Contract for reading and writing station thresholds, keyed by station code and station type. The
 * WC read runs on a caller-supplied implicit Connection, so it can join the caller's work; the
 * other methods take no connection.
 */
package fr.belrabex.daeau.station.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.station.anorms.AnormStationThresholdDao
import fr.belrabex.daeau.station.threshold.StationThreshold

/**
 * Guice injects AnormStationThresholdDao unless another binding is given.
 */
@ImplementedBy(classOf[AnormStationThresholdDao])
trait StationThresholdDao {
  def getAllStationThresholds(stationType: String): Seq[StationThreshold]
  def get(stationCode: String, stationType: String): Seq[StationThreshold]
  def getWC(stationCode: String, stationType: String)(implicit c: Connection): Seq[StationThreshold]
  def update(stationCode: String, stationType: String, thresholds: Seq[StationThreshold]): Int
  /**
   * Like update, but also takes a numeric data type along with the thresholds.
   */
  def updateWithDataType(stationCode: String, stationType: String, dataType: Int, thresholds: Seq[StationThreshold]): Int
}
