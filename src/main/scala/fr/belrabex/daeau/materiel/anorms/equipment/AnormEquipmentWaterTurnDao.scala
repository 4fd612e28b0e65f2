/*
 * Declares a class with no fields, methods or queries, so it holds no state and reads nothing.
 */
package fr.belrabex.daeau.materiel.anorms.equipment

class AnormEquipmentWaterTurnDao {
}
