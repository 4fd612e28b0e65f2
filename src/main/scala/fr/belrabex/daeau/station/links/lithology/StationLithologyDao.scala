package fr.belrabex.daeau.station.links.lithology

import java.sql.Connection

import com.google.inject.ImplementedBy

/** Access Database for Lithology Query */
@ImplementedBy(classOf[AnormStationLithology])
trait StationLithologyDao {

  /** Get all the lithologies */
  def getAll (stationType : String) : Seq[Lithology]

  /** Get Lithologies linked to a station */
  def getLithologies(stationType : String, idStation: Double) : Seq[Lithology]

  /** Get Lithologies linked to a station with a connection */
  def getLithologiesWC(stationType : String, idStation: Double)(implicit c: Connection) : Seq[Lithology]

  /** Set Lithologies linked to a station */
  def setLithologies(stationType : String, idStation : Int, lithologies: Seq[Lithology]) : Int

  /** Set Lithologies linked to a station with a connection */
  def setLithologiesWC(stationType : String, idStation : Int, lithologies: Seq[Lithology])(implicit c: Connection) : Int
}
