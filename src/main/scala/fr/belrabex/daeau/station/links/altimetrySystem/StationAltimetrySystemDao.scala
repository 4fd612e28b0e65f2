/*
 * Declares how altimetry systems linked to stations are read and written, keyed by a station type
 * string. There are three reads (all links, links restricted to a list of ids, links of one
 * station) and one write that replaces a station's systems and returns an (Int, Boolean) pair.
 * Each operation has a WC variant that runs on the caller's implicit Connection, so several calls
 * can share one transaction. Guice binds the trait to AnormStationAltimetrySystemDao unless told
 * otherwise.
 */
package fr.belrabex.daeau.station.links.altimetrySystem

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormStationAltimetrySystemDao])
trait StationAltimetrySystemDao {

  def getAll(stationType : String) : Seq[AltimetrySystem]

  def getAllWC(stationType : String)(implicit c : Connection) : Seq[AltimetrySystem]

  def getWithIds(stationType : String, ids : Seq[Int]) : Seq[AltimetrySystem]

  def getWithIdsWC(stationType : String, ids : Seq[Int])
                  (implicit c : Connection) : Seq[AltimetrySystem]

  def getAltimetrySystems(stationType : String, idStation: Double) : Seq[AltimetrySystem]

  def getAltimetrySystemsWC(stationType : String, idStation : Double)
                           (implicit c : Connection) : Seq[AltimetrySystem]

  def setAltimetrySystems(stationType : String, idStation : Int,
                         altimetrySystems : Seq[AltimetrySystem]) : (Int, Boolean)

  def setAltimetrySystemsWC(stationType : String, idStation : Int,
                            altimetrySystems : Seq[AltimetrySystem])
                           (implicit c : Connection) : (Int, Boolean)
}
