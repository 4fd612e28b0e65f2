/*
 * Implements HydrobioDao's list and operation-list methods for qualitometer stations by returning
 * constants. Each read gives an empty Seq, and each create, update or delete gives 0, whatever
 * arguments are passed. None of the method bodies refers to the injected Database. Callers bound
 * to this class therefore see no lists and zero affected rows.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import fr.belrabex.daeau.quality.itf.HydrobioDao
import fr.belrabex.daeau.quality.model.{QualitometerList, QualitometerOperationList}
import play.api.db.Database

class AnormHydrobioDao @Inject()(implicit database: Database) extends HydrobioDao {

	override def getAllList(): Seq[QualitometerList] = Seq()

	override def getAllQualitometerList(idStation: Double): Seq[QualitometerList] = Seq()

	override def createList(list: QualitometerList): Int = 0

	override def updateList(list: QualitometerList): Int = 0

	override def deleteList(idStation: Double, idOperation: Double, idList: Double): Int = 0

	override def getAllQualitometerOperationList(idStation: Double) : Seq[QualitometerOperationList] = Seq()

	override def getQualitometerOperationList(idStation: Double, idOperation: Double): Seq[QualitometerOperationList] = Seq()

	override def createQualitometerOperationList(list: QualitometerOperationList): Int = 0

	override def updateQualitometerOperationList(list: QualitometerOperationList): Int = 0

	override def deleteQualitometerOperationList(idStation: Double, idOperation: Double, idList: Double): Int = 0

}
