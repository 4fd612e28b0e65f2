/*
 * Holds one quality-analysis record as a case class whose companion supplies the Play JSON format
 * used to read and write it.
 */
package fr.belrabex.daeau.job.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime

/**
 * Only parameter has no default, so a record can be built from parameter alone with every other
 * field None; since there are 26 fields, named arguments keep calls readable.
 */
case class QualityAnalysis(date: Option[DateTime] = None, parameter: String, measure: Option[Double] = None,
                           support: Option[Int] = None, fraction: Option[Int] = None, method: Option[Int] = None,
                           extractionMethod: Option[Int] = None, accreditation: Option[Int] = None, unit: Option[Int] = None,
                           remarkCode: Option[Int] = None, insitu: Option[Int] = None, difficulty: Option[Int] = None,
                           detectionLimit: Option[Double] = None, quantificationLimit: Option[Double] = None,
                           saturationLimit: Option[Double] = None, agrement: Option[String] = None,
                           status: Option[Int] = None, qualification: Option[Int] = None,
                           analysisComment: Option[String] = None, resultComment: Option[String] = None,
                           network: Option[String] = None, producer: Option[String] = None,
                           sampler: Option[String] = None, laboratory: Option[String] = None,
                           initialPoint: Option[Boolean] = None, jobExecutionId: Option[Long] = None)
object QualityAnalysis {
  /**
   * Jsonx is used because the class has 26 fields, beyond the 22-field limit of Play's own
   * case-class format macro.
   */
  implicit val format = Jsonx.formatCaseClass[QualityAnalysis]
}
