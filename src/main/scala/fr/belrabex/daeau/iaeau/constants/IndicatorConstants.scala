/*
 * Integer codes for indicator kinds and trend directions; values repeat across groups.
 */
package fr.belrabex.daeau.iaeau.constants

object IndicatorConstants {

  val IPS = 1
  val THRESHOLD = 2
  val MAP_SITUATION = 3
  val MAP_ONDES = 4

  val TREND_STABLE = 2
  val TREND_RISE = 0
  val TREND_FALL = 1

}
