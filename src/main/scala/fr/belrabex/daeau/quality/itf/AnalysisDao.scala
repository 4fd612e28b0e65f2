package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormAnalysisDao
import fr.belrabex.daeau.quality.domain.input.SearchAnalysisInput
import fr.belrabex.daeau.quality.domain.output.SearchAnalysisOutput
import fr.belrabex.daeau.quality.model.{Analysis, AnalysisControl, AnalysisLight, QualitometerLight}

/**
 * Guice uses AnormAnalysisDao whenever no explicit binding exists for this trait; a module binding
 * takes precedence.
 */
@ImplementedBy(classOf[AnormAnalysisDao])
trait AnalysisDao {
  def getAllAnalysisControl(): Seq[AnalysisControl]

  /**
    * Searching for Analysis values matching the provided criterias
    * @param criterias the search criteria
    * @param qualitometers the qualitometers used for search
    * @return a sequence of matching search results
    */
  def searchAnalysis(criterias: SearchAnalysisInput, qualitometers: Seq[QualitometerLight]): Seq[SearchAnalysisOutput]

  def createAnalysesTableIfNotPresent(codebss: String): Unit

  /**
   * The parameter is named Code with a capital C, so named-argument calls must be written get(Code
   * = ...).
   */
  def get(Code: String): Seq[Analysis]

  def getByCode(code: String, params: Seq[String]): Seq[Analysis]

  /**
   * Codes and pesticides are Strings, producers to exclude are Double codes, and the optional year
   * bounds are strings rather than numbers.
   */
  def getCatchmentAnalysisLight(code: Seq[String],
                                pesticides: Seq[String],
                                startYear: Option[String],
                                endYear: Option[String],
                                excludeProducer: Seq[Double]): Seq[AnalysisLight]

}
