/*
 * Defines a flat output record that mirrors a QualitometerStat plus its station contributor links,
 * as a case class with a JSON format. The companion's factory builds it by copying every stat
 * field in declaration order and appending the links. The implicit format in the companion object
 * is picked up by implicit scope wherever this type is turned into or read from JSON, so callers
 * need no extra import.
 */
package fr.belrabex.daeau.quality.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.quality.model.QualitometerStat
import fr.belrabex.daeau.station.links.contributor.StationContributorLink
import org.joda.time.DateTime

/**
 * The first 22 fields have no default and must always be supplied. The rest default to None,
 * except the final contributors sequence, which has no default. So direct construction that skips
 * the optional fields must pass contributors by name. With 57 fields in all, the class is well
 * beyond the 22-field limit of Play JSON's standard case-class macros, which is why the format is
 * derived with Jsonx.
 */
case class QualitometerStatOutput(id: Double,
                                  code: String,
                                  name: Option[String],
                                  nature: Option[Double],
                                  creation: Option[DateTime],
                                  close: Option[DateTime],
                                  x: Option[Double],
                                  y: Option[Double],
                                  projection: Option[Double],
                                  altitude: Option[Double],
                                  comment: Option[String],
                                  townCode: Option[String],
                                  designation: Option[String],
                                  startDepth: Option[Double],
                                  endDepth: Option[Double],
                                  recommendDepth: Option[Double],
                                  finality: Option[String],
                                  qualitometerType: Option[Double],
                                  waterSourceType: Option[String],
                                  address: Option[String],
                                  fieldMode: Option[Double],
                                  stateCode: Option[Double],
                                  location: Option[String] = None,
                                  contactCode: Option[Double] = None,
                                  stationType: Option[String] = None,
                                  her1: Option[Double] = None,
                                  her2: Option[Double] = None,
                                  hydroCode: Option[String] = None,
                                  strahlerRank: Option[Double] = None,
                                  strahlerValue: Option[Int] = None,
                                  frType: Option[Double] = None,
                                  canal: Option[String] = None,
                                  niveautypologiquetheo: Option[Double] = None,
                                  pk: Option[Double] = None,
                                  watershedSurfaceArea: Option[Double] = None,
                                  watershed: Option[Double] = None,
                                  watershed2: Option[Double] = None,
                                  watershed3: Option[Double] = None,
                                  watershed4: Option[Double] = None,
                                  slope: Option[Double] = None,
                                  qualityCode: Option[Double] = None,
                                  representativenessCode: Option[Double] = None,
                                  confidential: Option[String] = None,
                                  countryCode: Option[String] = None,
                                  qualitointerCode: Option[String] = None,
                                  river: Option[String] = None,
                                  updateLogin: Option[String]  = None,
                                  updateDate: Option[DateTime] = None,
                                  calciumClass: Option[Int] = None,
                                  fishCode: Option[Int] = None,
                                  jobExecutionId: Option[Int] = None,
                                  previsionalVisitNumber: Option[Int] = None,
                                  declarationTownCode: Option[String] = None,
                                  historyStart: Option[DateTime] = None,
                                  historyEnd: Option[DateTime] = None,
                                  operationCount: Option[Long] = None,
                                  contributors: Seq[StationContributorLink])

/**
 * The companion object holds the conversion from the model type and the implicit JSON format.
 * Keeping the format here lets implicit lookup find it without an import.
 */
object QualitometerStatOutput {
  /**
   * The contributor links are attached exactly as given, with no check that they belong to q's
   * station. An empty Seq yields an output whose contributors field is empty, not absent.
   */
  def toQualitometerStatOutput(q: QualitometerStat, contributor: Seq[StationContributorLink]): QualitometerStatOutput =
    // Arguments are positional, so their order must track the constructor exactly. Several
    // neighbours share a type, such as watershed through watershed4, which are all Option[Double].
    // Swapping q.watershed2 and q.watershed3 here would still compile but would put each value in
    // the other's JSON field. Any field added to the case class must be inserted at the same
    // position in this call.
    QualitometerStatOutput(q.id, q.code, q.name, q.nature, q.creation, q.close, q.x, q.y, q.projection, q.altitude,
      q.comment, q.townCode, q.designation, q.startDepth, q.endDepth, q.recommendDepth, q.finality, q.qualitometerType,
      q.waterSourceType, q.address, q.fieldMode, q.stateCode, q.location, q.contactCode, q.stationType, q.her1, q.her2,
      q.hydroCode, q.strahlerRank, q.strahlerValue, q.frType, q.canal, q.niveautypologiquetheo, q.pk,
      q.watershedSurfaceArea, q.watershed, q.watershed2, q.watershed3, q.watershed4, q.slope, q.qualityCode,
      q.representativenessCode, q.confidential, q.countryCode, q.qualitointerCode, q.river, q.updateLogin,
      q.updateDate, q.calciumClass, q.fishCode, q.jobExecutionId, q.previsionalVisitNumber, q.declarationTownCode,
      q.historyStart, q.historyEnd, q.operationCount, contributor)

  // Reads accumulate the errors of all fields; writes leave out null values
  implicit val writes = Jsonx.formatCaseClass[QualitometerStatOutput]
}
