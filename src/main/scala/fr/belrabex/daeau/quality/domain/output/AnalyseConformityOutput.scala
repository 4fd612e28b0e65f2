/*
 * Combines one analysis result with the code and name of a station into a single record that
 * carries a list of error messages. A derived Play Format reads and writes that record as JSON.
 */
package fr.belrabex.daeau.quality.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.quality.model.{AnalyseConformity, StationConformity}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Analysis fields are kept unchanged, including their Option values; the only added data are the
 * station code and name and the caller's error list.
 */
case class AnalyseConformityOutput(
  numAnalyse: Double,
  numSample: Double,
  stationId: Double,
  code: String,
  name: Option[String],
  sampleDate: Option[DateTime],
  result: Option[Double],
  parameter: Option[String],
  unit: Option[String],
  remark: Option[String],
  place: Option[String],
  qualification: Option[String],
  operationQualification: Option[Double],
  method: Option[String],
  fraction: Option[String],
  support: Option[String],
  lq: Option[Double],
  status: Option[String],
  operationStatus: Option[Double],
  laboratory: Option[Double],
  errors: Seq[String]
)

object AnalyseConformityOutput{
  /**
   * This is found implicitly wherever JSON reading or writing of this output needs a Format.
   */
  implicit val analysisConformityFormat: Format[AnalyseConformityOutput] = Jsonx.formatCaseClass[AnalyseConformityOutput]

  /**
   * The caller must pass the station that matches ac.stationId, because the two ids are never
   * compared here.
   */
  def toOutput(ac: AnalyseConformity, station: StationConformity, errors: Seq[String]): AnalyseConformityOutput =
    AnalyseConformityOutput(
      ac.numAnalyse,
      ac.numSample,
      ac.stationId,
      station.code,
      station.name,
      ac.sampleDate,
      ac.result,
      ac.parameter,
      ac.unit,
      ac.remark,
      ac.place,
      ac.qualification,
      ac.operationQualification,
      ac.method,
      ac.fraction,
      ac.support,
      ac.lq,
      ac.status,
      ac.operationStatus,
      ac.laboratory,
      errors
    )
}
