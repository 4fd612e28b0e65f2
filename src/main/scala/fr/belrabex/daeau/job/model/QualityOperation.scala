/*
 * Holds one quality operation record (a required date, plus optional sample coordinates, sampling
 * details and nested analyses) and gives it a JSON format in the companion object.
 */
package fr.belrabex.daeau.job.model

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

import scala.language.implicitConversions

/**
 * Only date is required; every other field defaults to None, so a record can be built from a date
 * alone.
 */
case class QualityOperation (
  date: DateTime,
  xSampleCoordinate: Option[Double] = None,
  ySampleCoordinate: Option[Double] = None,
  projectionCode: Option[Int] = None,
  support: Option[Int] = None,
  method: Option[Int] = None,
  endDate: Option[DateTime] = None,
  verticalAreaProspected: Option[String] = None,
  depth: Option[Double] = None,
  difficulty: Option[Int] = None,
  accreditation: Option[Int] = None,
  agreement: Option[String] = None,
  finality: Option[Int] = None,
  comment: Option[String] = None,
  network: Option[String] = None,
  producer: Option[String] = None,
  sampler: Option[String] = None,
  campaignId: Option[Double] = None,
  analysis: Option[Seq[QualityAnalysis]] = None
)

object QualityOperation {
  /**
   * Macro-derived Format for reading and writing; it compiles only with implicit formats for
   * DateTime and QualityAnalysis in scope.
   */
  implicit val format = Jsonx.formatCaseClass[QualityOperation]
}
