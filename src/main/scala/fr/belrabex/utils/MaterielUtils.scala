package fr.belrabex.utils

/**
 * String labels naming each materiel type, shared as constants.
 */
object MaterielUtils {
  val centralTypeLabel = "central"
  val sensorTypeLabel = "sensor"
  val simTypeLabel = "sim"
  val powerSupplyTypeLabel = "powerSupply"
  val telecomTypeLabel = "telecom"
  val variousMaterielTypeLabel = "variousMateriel"
}
