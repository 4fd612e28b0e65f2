/*
 * Immutable value with structural equality, holding an integer type code and three name strings.
 */
package fr.belrabex.daeau.materiel.domain.model

case class MaterielAttachment(materielType : Int, tableName : String,
                              idName : String, idMaterielName : String)

object MaterielAttachment
