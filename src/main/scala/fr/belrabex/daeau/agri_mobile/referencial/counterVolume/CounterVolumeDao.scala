/*
 * Declares reads of metered volume for a sampling point, either as a single Option[Double] total
 * or as a Seq of PiezometerChronicRawMeasure samples, each over an optional start and end date.
 * Guice injects AnormCounterVolumeDao unless another binding is given.
 */
package fr.belrabex.daeau.agri_mobile.referencial.counterVolume

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.model.measure.PiezometerChronicRawMeasure
import org.joda.time.DateTime

import java.sql.Connection

@ImplementedBy(classOf[AnormCounterVolumeDao])
trait CounterVolumeDao {
  def getVolumeM3(idSamplingPoint: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Option[Double]
  /**
   * The WC variants run on the caller's implicit Connection, so they can take part in a
   * transaction the caller already holds.
   */
  def getVolumeM3WC(idSamplingPoint: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)
                   (implicit c: Connection): Option[Double]
  def getSamplesM3(idSamplingPoint: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Seq[PiezometerChronicRawMeasure]
  def getSamplesM3WC(idSamplingPoint: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)
                    (implicit c: Connection): Seq[PiezometerChronicRawMeasure]
}
