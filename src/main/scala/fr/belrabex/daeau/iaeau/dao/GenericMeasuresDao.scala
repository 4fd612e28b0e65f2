/*
 * Reads and writes generic measures keyed by object type, object id and measure type. Each
 * operation is paired with a WC form that runs on an implicit java.sql.Connection supplied by the
 * caller.
 */
package fr.belrabex.daeau.iaeau.dao

import java.sql.Connection
import com.google.inject.ImplementedBy
import fr.belrabex.daeau.iaeau.anorms.AnormGenericMeasuresDao
import fr.belrabex.daeau.iaeau.model.GenericMeasure

@ImplementedBy(classOf[AnormGenericMeasuresDao])
trait GenericMeasuresDao {
  def getMeasures(objectType: Int, objectId: Int, measureType: Int): Seq[GenericMeasure]

  def getMeasuresWC(objectType: Int, objectId: Int, measureType: Int)(implicit c: Connection): Seq[GenericMeasure]

  def setMeasures(objectType: Int, objectId: Int, measureType: Int, measures: Seq[GenericMeasure]): Int

  def setMeasuresWC(objectType: Int, objectId: Int, measureType: Int, measures: Seq[GenericMeasure])(implicit c: Connection): Int
}
