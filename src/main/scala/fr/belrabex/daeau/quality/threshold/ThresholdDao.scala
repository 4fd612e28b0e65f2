/*
 * Declares data-access operations for thresholds and parameter thresholds, and Guice binds the
 * trait to AnormThresholdDao unless configured otherwise.
 */
package fr.belrabex.daeau.quality.threshold

import java.sql.Connection

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormThresholdDao])
trait ThresholdDao {

  def getAll(): Seq[Threshold]
  def get(id: Integer,
          thresholdType: Option[String] = None): Option[Threshold]
  def getByParent(id: String,
         thresholdType: Option[String] = None): Seq[Threshold]
  /**
   * Unlike getByParent, this runs on the Connection the caller supplies implicitly.
   */
  def getByParentWC(id: String,
                  thresholdType: Option[String] = None)(implicit c: Connection) : Seq[Threshold]
  def updateThreshold(threshold: Threshold): Int
  def getParameterThresholds(parameterCode: Option[Int]): Seq[ParameterThreshold]
  def findParameterThresholds(typeId: Int, thresholdType: Option[String] = None): Seq[ParameterThreshold]
  /**
   * The login argument is passed along with the batch of update inputs.
   */
  def updateThresholds(input: Seq[ThresholdUpdateInput], login: String): Int
}
