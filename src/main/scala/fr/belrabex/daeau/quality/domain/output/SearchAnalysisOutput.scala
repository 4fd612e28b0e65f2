/*
 * Flattens one water-quality analysis, joined with its station, into a single search row. The row
 * can be built from a SearchAnalysisResult and a QualitometerLight, serialised to JSON, written as
 * a compact bracketed string, or turned into a fixed sequence of export cells. For the export
 * cells, the unit, parameter, support and fraction codes are resolved to labels through DAOs
 * passed in implicitly.
 */
package fr.belrabex.daeau.quality.domain.output

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.export.ExportedData
import fr.belrabex.daeau.quality.domain.SearchAnalysisResult
import fr.belrabex.daeau.quality.model.QualitometerLight
import fr.belrabex.daeau.referentials.fraction.itf.FractionDao
import fr.belrabex.daeau.referentials.parameter.itf.ParameterDao
import fr.belrabex.daeau.referentials.support.itf.SupportDao
import fr.belrabex.daeau.referentials.unit.itf.UnitDao
import fr.belrabex.utils.StringUtil
import org.joda.time.DateTime

/**
 * Apart from the ids, the station id and the station code, every field is optional. localization
 * and idOperation have no default, so each caller must pass them.
 */
case class SearchAnalysisOutput(idAnalysis: Double, idSample: Double, idOperation: Option[Double], stationId: Double,
                                stationCode: String, stationName: Option[String] = None,
                                sampleDate: Option[DateTime] = None, labo: Option[Double] = None,
                                analysisDate: Option[DateTime] = None, parameter: Option[String] = None,
                                result: Option[Double] = None, unit: Option[String] = None,
                                support: Option[String] = None, fraction: Option[String] = None,
                                status: Option[String] = None, qualification: Option[String] = None,
                                x: Option[Double] = None, y: Option[Double] = None,
                                projection: Option[Double] = None, watershed: Option[String] = None,
                                her1: Option[String] = None, remarkCode: Option[String] = None, localization: Option[String],
                                sampleProducer: Option[Int] = None, sampler: Option[Int] = None,
                                quantitationLimit : Option[Double] = None,
                                detectionLimit: Option[Double] = None, codePoint: Option[String] = None,
                                namePoint: Option[String] = None, saturationThreshold: Option[Double] = None,
                                method: Option[String] = None, accreditation: Option[String] = None, uncertainty: Option[Double] = None) {

  def this(analysis: SearchAnalysisResult, qualitometer: QualitometerLight) = {
    // Support falls back to the sample's support when the analysis has none. watershed and her1
    // are always None here, and sampler is narrowed from its source type with toInt.
    this(analysis.id, analysis.prelevementId, analysis.sampleOperationId, qualitometer.id, qualitometer.code,
      qualitometer.name, analysis.sampleDate, analysis.labo, analysis.analysisDate, analysis.parameter, analysis.result,
      analysis.unit, if (analysis.support.isDefined) analysis.support else analysis.sampleSupport, analysis.fraction,
      analysis.status,  analysis.qualification, qualitometer.x, qualitometer.y, qualitometer.projection, None, None,
      analysis.remark, analysis.location, analysis.sampleProducer, analysis.sampler.map(_.toInt), analysis.quantitationLimit, analysis.detectionLimit,
      analysis.codePoint, analysis.namePoint, analysis.saturationThreshold, analysis.method, analysis.accreditation,
      analysis.uncertainty)
  }

  /**
   * Builds 31 cells in a fixed order. Columns 2, 18 and the last three are always blank.
   * Parameter, unit, support and fraction each fill two adjacent cells, the raw code and then its
   * looked-up label.
   */
  def toExportData(implicit unitDao: UnitDao, parameterDao: ParameterDao, supportDao: SupportDao, fractionDao: FractionDao): Seq[ExportedData] = {
    // An absent code, a code the DAO does not find, and a record without a symbol or name all give
    // "". The same three-way fallback is used for the parameter, support and fraction lookups
    // below.
    val unit = this.unit.map(code => unitDao.getUnit(code) match {
      case Some(unitRes) => unitRes.symbol.getOrElse("")
      case _ => ""
    }).getOrElse("")

    val param = parameter.map(code => parameterDao.get(code) match {
      case Some(param) => param.name
      case _ => ""
    }).getOrElse("")

    val support = this.support.map(code => supportDao.get(code) match {
      case Some(supportRes) => supportRes.name.getOrElse("")
      case _ => ""
    }).getOrElse("")

    val fraction = this.fraction.map(code => fractionDao.get(code) match {
      case Some(fractionRes) => fractionRes.name.getOrElse("")
      case _ => ""
    }).getOrElse("")

    // labo is a Double, so it is truncated to an Int before printing. For example, 1234.0 becomes
    // "1234" rather than "1234.0".
    val labo = this.labo match {
      case Some(code) => code.toInt.toString
      case _ => ""
    }

    // Dates are rendered as dd/MM/yyyy and tagged "date", and an absent date leaves the cell value
    // as None. Result and both limits are tagged "number" with a 0.00000 pattern and fall back to
    // 0 when absent. Detection limit comes before quantitation limit. Coordinates and projection
    // print "" when absent.
    Seq(ExportedData(Some(this.stationCode)),
      ExportedData(Some("")),
      ExportedData(Some(this.stationName.getOrElse(""))),
      ExportedData(this.sampleDate.map(_.toString("dd/MM/yyyy")), Some("dd/MM/yyyy"), Some("date")),
      ExportedData(Some(this.namePoint.getOrElse(""))),
      ExportedData(Some(labo)),
      ExportedData(this.analysisDate.map(_.toString("dd/MM/yyyy")), Some("dd/MM/yyyy"), Some("date")),
      ExportedData(Some(this.parameter.getOrElse(""))),
      ExportedData(Some(param)),
      ExportedData(Some(this.result.getOrElse(0).toString), Some("0.00000"), Some("number")),
      ExportedData(Some(this.unit.getOrElse(""))),
      ExportedData(Some(unit)),
      ExportedData(Some(this.support.getOrElse(""))),
      ExportedData(Some(support)),
      ExportedData(Some(this.fraction.getOrElse(""))),
      ExportedData(Some(fraction)),
      ExportedData(Some(this.remarkCode.getOrElse(""))),
      ExportedData(Some("")),
      ExportedData(Some(this.status.getOrElse(""))),
      ExportedData(Some(this.qualification.getOrElse(""))),
      ExportedData(Some(this.codePoint.getOrElse(""))),
      ExportedData(Some(this.her1.getOrElse(""))),
      ExportedData(Some(this.watershed.getOrElse(""))),
      ExportedData(Some(this.x.getOrElse("").toString)),
      ExportedData(Some(this.y.getOrElse("").toString)),
      ExportedData(Some(this.projection.getOrElse("").toString)),
      ExportedData(Some(this.detectionLimit.getOrElse(0).toString), Some("0.00000"), Some("number")),
      ExportedData(Some(this.quantitationLimit.getOrElse(0).toString), Some("0.00000"), Some("number")),
      ExportedData(Some("")),
      ExportedData(Some("")),
      ExportedData(Some("")))
  }

  /**
   * Joins the fields with commas inside square brackets, in declaration order from idAnalysis
   * through saturationThreshold, leaving out sampler. Absent numeric options print the literal
   * text null. Optional strings and dates go through StringUtil. method, accreditation and
   * uncertainty are not included.
   */
  def toStringLight: String = {
    "[" + Seq(idAnalysis, idSample, idOperation.getOrElse("null"), stationId, StringUtil.stringify(stationCode),
      StringUtil.stringify(stationName), StringUtil.stringifyDate(sampleDate), labo.getOrElse("null"),
      StringUtil.stringifyDate(analysisDate), StringUtil.stringify(parameter), result.getOrElse("null"), StringUtil.stringify(unit),
      StringUtil.stringify(support), StringUtil.stringify(fraction), StringUtil.stringify(status),
      StringUtil.stringify(qualification), x.getOrElse("null"), y.getOrElse("null"), projection.getOrElse("null"),
      StringUtil.stringify(watershed), StringUtil.stringify(her1), StringUtil.stringify(remarkCode),
      StringUtil.stringify(localization), sampleProducer.getOrElse("null"), quantitationLimit.getOrElse("null"), detectionLimit.getOrElse("null"),
      StringUtil.stringify(codePoint), StringUtil.stringify(namePoint), saturationThreshold.getOrElse("null")).mkString(",") + "]"
  }
}

object SearchAnalysisOutput {
  /**
   * Jsonx.formatCaseClass derives a full Format, not only a Writes. It is used here because the
   * case class has 33 fields, beyond the 22 that play-json's standard macros accept.
   */
  implicit val writes = Jsonx.formatCaseClass[SearchAnalysisOutput]
}
