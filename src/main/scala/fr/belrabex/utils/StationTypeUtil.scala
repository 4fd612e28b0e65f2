/*
 * Translates station type identifiers between their forms, and throws on any value it does not
 * recognise. A fixed table maps quality station type codes to French labels, for lookup by number
 * or listing as output records. Aliases, abbreviations and numeric strings are upper-cased and
 * resolved to canonical category names. StationTypeCode runs its input through the String form of
 * StationType before picking a numeric code, so it accepts every alias that method accepts.
 */
package fr.belrabex.utils

import fr.belrabex.daeau.quality.domain.output.StationTypeOutput

object StationTypeUtil {

  // Quality station type codes and their labels
  private val listStationTypesMapped = Map[Int, String](
    0 -> "Point eau souterraine",
    1 -> "Cours d'eau",
    2 -> "Plan d'eau",
    3 -> "Grand cours d'eau",
    4 -> "Milieu marin",
    5 -> "Autre cours d'eau et ravines",
    6 -> "Source",
    7 -> "Eau distribuée",
    8 -> "Eau traitée",
    9 -> "Unité de distribution",
    10 -> "Unité de production",
    11 -> "Réservoir"
  )

  /**
   * The Double is compared with the Int keys, so 3.0 finds key 3 and returns "Grand cours d'eau".
   * A value such as 3.5 or 12 matches no key, and .get then throws NoSuchElementException.
   */
  def getValue(typeStation: Double) : String = {
    val result = listStationTypesMapped.find((s: (Int, String)) => typeStation == s._1).get._2

    result
  }

  /**
   * The records come out in the Map's iteration order, which need not follow the numeric codes.
   */
  def getParams() : Seq[StationTypeOutput] =
    listStationTypesMapped.map(s => StationTypeOutput.toStationTypeOutput(s._1, s._2)).toSeq

  val PIEZOMETRY = "PIEZOMETRY"
  val QUALITY = "QUALITY"
  val HYDROMETRY = "HYDROMETRY"
  val PLUVIOMETRY = "PLUVIOMETRY"
  val INSTALLATION = "INSTALLATION"
  val PRODUCTION = "PRODUCTION"
  val DISTRIBUTION = "DISTRIBUTION"
  val RESOURCE = "RESOURCE"
  val BOREHOLE = "BOREHOLE"

  /**
   * The input is upper-cased before matching, so "piezo" gives PIEZOMETRY. The numeric strings
   * follow the Int overload's numbering, where "8" is unhandled. BOREHOLE has no numeric alias.
   */
  def StationType (stationType: String): String =
    stationType.toUpperCase() match {
      case PIEZOMETRY => PIEZOMETRY
      case "PIEZOMETER" => PIEZOMETRY
      case "PIEZO" => PIEZOMETRY
      case "1" => PIEZOMETRY
      case QUALITY => QUALITY
      case "QUALITOMETER" => QUALITY
      case "QUALITO" => QUALITY
      case "3" => QUALITY
      case HYDROMETRY => HYDROMETRY
      case "HYDROMETER" => HYDROMETRY
      case "HYDRO" => HYDROMETRY
      case "4" => HYDROMETRY
      case PLUVIOMETRY => PLUVIOMETRY
      case "PLUVIO" => PLUVIOMETRY
      case "2" => PLUVIOMETRY
      case INSTALLATION => INSTALLATION
      case "INST" => INSTALLATION
      case "7" => INSTALLATION
      case PRODUCTION => PRODUCTION
      case "PRODUCTIONUNIT" => PRODUCTION
      case "PROD" => PRODUCTION
      case "UP" => PRODUCTION
      case "5" => PRODUCTION
      case DISTRIBUTION => DISTRIBUTION
      case "DISTRIBUTIONUNIT" => DISTRIBUTION
      case "6" => DISTRIBUTION
      case "DISTR" => DISTRIBUTION
      case "UDI" => DISTRIBUTION
      case RESOURCE => RESOURCE
      case "RESOURCE" => RESOURCE
      case "9" => RESOURCE
      case BOREHOLE => BOREHOLE
      case _ => throw new Exception(s"Unhandled stationType: $stationType")
    }

  /**
   * Codes 1 to 7 and 9 are mapped, and 8 or any other value throws.
   */
  def StationType(stationType: Int): String =
    stationType match {
      case 1 => PIEZOMETRY
      case 2 => PLUVIOMETRY
      case 3 => QUALITY
      case 4 => HYDROMETRY
      case 5 => PRODUCTION
      case 6 => DISTRIBUTION
      case 7 => INSTALLATION
      case 9 => RESOURCE
      case _ => throw new Exception(s"Unhandled stationType: $stationType")
    }

  /**
   * Uses the same numbering as StationType(Int) but returns lower camel-case names.
   */
  def StationTypeName(stationType: Int): String =
    stationType match {
      case 1 => "piezometry"
      case 2 => "pluviometry"
      case 3 => "quality"
      case 4 => "hydrometry"
      case 5 => "productionUnit"
      case 6 => "distributionUnit"
      case 7 => "installation"
      case 9 => "resource"
      case _ => throw new Exception(s"Unhandled stationType: $stationType")
    }

  /**
   * Aliases resolve first, so "UDI" gives 6. "BOREHOLE" passes that step but has no code, so it
   * throws here.
   */
  def StationTypeCode(stationType: String): Int =
    StationType(stationType) match {
      case PIEZOMETRY => 1
      case PLUVIOMETRY => 2
      case QUALITY => 3
      case HYDROMETRY => 4
      case DISTRIBUTION => 6
      case PRODUCTION => 5
      case INSTALLATION => 7
      case RESOURCE => 9
      case _ => throw new Exception(s"Unhandled stationType: $stationType")
    }
}
