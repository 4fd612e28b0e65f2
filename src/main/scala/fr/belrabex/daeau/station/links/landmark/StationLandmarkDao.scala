package fr.belrabex.daeau.station.links.landmark

import java.sql.Connection

import com.google.inject.ImplementedBy

/**
 * Guice uses AnormStationLandmark as the default binding when no module binds this trait
 * explicitly.
 */
@ImplementedBy(classOf[AnormStationLandmark])
trait StationLandmarkDao {

  /**
    * Get all landmarks for a station type
    * @param stationType Station type
    * @return Landmarks
    */
  def getAll(stationType: String): Seq[Landmark]
  /**
   * Each WC variant runs on the caller's implicit Connection, so several calls can share that
   * connection and any transaction open on it.
   */
  def getAllWC(stationType: String)(implicit c: Connection): Seq[Landmark]

  def getWithIds(stationType: String, ids: Seq[Int]): Seq[Landmark]
  def getWithIdsWC(stationType: String, ids: Seq[Int])(implicit c: Connection): Seq[Landmark]

  /**
    * Get landmarks for a station
    * @param stationType Station type
    * @param idStation ID of the station
    * @return Landmark
    */
  def getLandmarks(stationType: String, idStation: Double): Seq[Landmark]
  def getLandmarksWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[Landmark]

  /**
    * Set all landmarks for a Station
    * @param stationType Station type
    * @param idStation ID of the station
    * @param landmarks Landmarks of the station
    * @return True if the update was successful
    */
  def setLandmarks(stationType: String, idStation: Int, landmarks: Seq[Landmark]): (Int, Boolean)
  def setLandmarksWC(stationType: String, idStation: Int, landmarks: Seq[Landmark])(implicit c: Connection): (Int, Boolean)

  /**
   * Unlike the other lookups, chart landmarks take ids only, with no station type.
   */
  def getChartLandmarks(ids: Seq[Int]): Seq[StationChartLandmarks]
  def getChartLandmarksWC(ids: Seq[Int])(implicit c: Connection): Seq[StationChartLandmarks]
}
