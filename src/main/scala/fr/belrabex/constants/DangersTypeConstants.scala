/*
 * Holds three Long codes for installation, contributor and sector danger types.
 */
package fr.belrabex.constants

object DangersTypeConstants {
  val TYPE_DANGER_INSTALLATION = 1L
  val TYPE_DANGER_CONTRIBUTOR = 2L
  val TYPE_DANGER_SECTOR = 3L

}
