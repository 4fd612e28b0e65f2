/*
 * Declares storage for hydrobiology lists in two groups: the list elements themselves and the
 * links between a station's operations and lists. In both groups, create and update take a whole
 * record and return an Int, while delete needs the station, operation and list ids as Doubles.
 * Guice falls back to the Anorm implementation named in the annotation.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormHydrobioDao
import fr.belrabex.daeau.quality.model.{QualitometerList, QualitometerOperationList}

@ImplementedBy(classOf[AnormHydrobioDao])
trait HydrobioDao {
  /* List Element */
  def getAllList(): Seq[QualitometerList]
  /**
   * Station-scoped, unlike getAllList, which takes no filter.
   */
  def getAllQualitometerList(idStation: Double): Seq[QualitometerList]
  def createList(list: QualitometerList): Int
  def updateList(list: QualitometerList): Int
  def deleteList(idStation: Double, idOperation: Double, idList: Double): Int

  /* List Operation Link */
  def getAllQualitometerOperationList(idStation: Double): Seq[QualitometerOperationList]
  /**
   * Narrows the station's links to one operation, but still returns a sequence.
   */
  def getQualitometerOperationList(idStation: Double, idOperation: Double): Seq[QualitometerOperationList]
  def createQualitometerOperationList(list: QualitometerOperationList): Int
  def updateQualitometerOperationList(list: QualitometerOperationList): Int
  def deleteQualitometerOperationList(idStation: Double, idOperation: Double, idList: Double): Int
}
