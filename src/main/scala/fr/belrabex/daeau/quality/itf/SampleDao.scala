/*
 * Read-only lookups of the RefMainLabo and NumLabo strings. Each is available as all values for a
 * station, or as an Option for one station and operation.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormSampleDao

@ImplementedBy(classOf[AnormSampleDao])
trait SampleDao {
  def getAllRefMainLabo(idStation: Double): Seq[String]
  def getRefMainLabo(idStation: Double, idOperation: Double): Option[String]
  def getAllNumLabo(idStation: Double): Seq[String]
  def getNumLabo(idStation: Double, idOperation: Double): Option[String]
}
