/*
 * Holds one detailed link from a station to a linked station, with a link count, coordinates,
 * projection and city. Two extra constructors derive records from existing ones: one merges a main
 * record with a link record and adds their counts, the other replaces only the count.
 * toStringLight renders every field, in constructor order, as one bracketed comma-separated line.
 */
package fr.belrabex.daeau.station.links.stationlink

import fr.belrabex.utils.StringUtil._
import ai.x.play.json.Jsonx

case class StationLinkDetailed(
  code                    : String,
  stationType             : Long,
  id                      : Int,
  name                    : Option[String],
  stationLinkedCode       : String,
  stationLinkedType       : Long,
  stationLinkedId         : Int,
  stationLinkedName       : Option[String],
  typeName                : String,
  linkType                : Option[String] = None,
  countType               : Int,
  x                       : Option[Double],
  y                       : Option[Double],
  projection              : Option[Double],
  city                    : Option[String]) {

  /** Main station's identity with the linked station of linkStation, summing both counts */
  def this(mainStation: StationLinkDetailed, linkStation: StationLinkDetailed) {
    // Identity fields come from mainStation and all others from linkStation; counts 3 and 4 give
    // 7, and an Int sum past its maximum wraps.
    this(mainStation.code, mainStation.stationType, mainStation.id, mainStation.name, linkStation.stationLinkedCode,
      linkStation.stationLinkedType, linkStation.stationLinkedId, linkStation.stationLinkedName, linkStation.typeName,
      linkStation.linkType, countType = linkStation.countType + mainStation.countType, linkStation.x, linkStation.y,
      linkStation.projection, linkStation.city)
  }

  /**
    * Copy of stationLinked with the given count
    */
  def this(stationLinked: StationLinkDetailed, count: Int) {
    // Equivalent to copy(countType = count).
    this(stationLinked.code, stationLinked.stationType, stationLinked.id, stationLinked.name,
      stationLinked.stationLinkedCode, stationLinked.stationLinkedType, stationLinked.stationLinkedId,
      stationLinked.stationLinkedName, stationLinked.typeName, stationLinked.linkType, count, stationLinked.x,
      stationLinked.y, stationLinked.projection, stationLinked.city)
  }

  /**
   * Long types become Int here; a missing coordinate or projection prints "null", while Some(1.5)
   * prints 1.5.
   */
  def toStringLight = "[" + Seq(stringify(code), stationType.toInt, id, stringify(name),
    stringify(stationLinkedCode), stationLinkedType.toInt, stationLinkedId, stringify(stationLinkedName),
    stringify(typeName), stringify(linkType), countType, x.getOrElse("null"), y.getOrElse("null"),
    projection.getOrElse("null"),  stringify(city)).mkString(",") + "]"

}

object StationLinkDetailed {
  /**
   * Implicit, so Play JSON reads and writes this class without an explicit format.
   */
  implicit val format = Jsonx.formatCaseClass[StationLinkDetailed]
}
