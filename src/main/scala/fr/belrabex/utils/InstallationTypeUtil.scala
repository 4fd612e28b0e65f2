/*
 * Fixed integer codes for installation categories, exposed as named constants so callers compare
 * against names instead of raw numbers; the values are not contiguous.
 */
package fr.belrabex.utils

object InstallationTypeUtil {
  val BOREHOLE = 0
  val INDUSTRIAL_SITE = 1
  val STEP = 2
  val FLOW_OBSTRUCTION = 3
  val POLLUTED_SOIL = 4
  val FISHING_SPOT = 5
  val CAVITY = 6
  val SAMPLE_WORK = 7
  val CAPTURE = 8
  val LIFTING_STATION = 9
  val PUMPING = 10
  val TREATMENT = 11
  val TANK = 12
  val OTHERS = 13
  val AEP_PRODUCTION = 14
  val AEP_DISINFECTION = 16
  val AEP_OVERPRESSURE = 17
  val AGRI_PREL = 18
  val INDUS_PREL = 19
  val SECTOR_COUNT = 20
  val DOM_SUB = 21
  val ELEC_COUNTER = 22
  val NETWORK = 23
}
