/*
 * Integer codes for object kinds and measure kinds, with values distinct within each group.
 */
package fr.belrabex.daeau.iaeau.constants

object GenericMeasuresConstants {
  val OBJECT_GLOBAL = 1
  val OBJECT_LAND = 2

  val MEASURE_TYPE_RSEAU_LAND_PARAMETERS = 1
  val MEASURE_TYPE_RSEAU_CHRONO_TENSION = 2
  val MEASURE_TYPE_RSEAU_TERRITORY_RESULT = 3
}
