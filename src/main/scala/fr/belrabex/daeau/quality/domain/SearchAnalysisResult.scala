/*
 * Holds one analysis result row from a search and carries it from SQL to JSON. The companion's
 * Anorm row parser reads a result-set row column by column into the case class. The implicit Jsonx
 * writer then serialises that value for output. Column order in the parser, the pattern and the
 * constructor call must stay aligned, since each value is matched by position.
 */
package fr.belrabex.daeau.quality.domain

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Only the three identifiers are required. Every other field defaults to None, so the value can be
 * built from partial data. sampleProducer is an Int, unlike the other Double codes, and the parser
 * reads it as Option[Int] to match.
 */
case class SearchAnalysisResult(id : Double, prelevementId :Double, qualitometerId: Double, analysisDate: Option[DateTime] = None, analysisHour: Option[DateTime] = None, producer: Option[Double] = None, labo: Option[Double] = None, accreditation: Option[String] = None, result:Option[Double] = None, parameter: Option[String] = None, unit: Option[String] = None, remark: Option[String] = None, location: Option[String] = None, trouble: Option[String] = None, qualification: Option[String] = None, method: Option[String] = None, fraction: Option[String] = None, methodFraction: Option[String] = None, support: Option[String] = None, status: Option[String] = None, analysisComment: Option[String] = None, resultComment: Option[String] = None, specimen: Option[Double] = None, uncertainty: Option[Double] = None, solvent: Option[String] = None, refResult: Option[Double] = None, quantitationLimit: Option[Double] = None, detectionLimit: Option[Double] = None, saturationThreshold: Option[Double] = None, filteredVolume: Option[Double] = None, idOperation: Option[Double] = None, sampleDate: Option[DateTime] = None, sampleProducer: Option[Int] = None, sampler: Option[Double] = None, sampleOperationId: Option[Double] = None, sampleSupport: Option[String] = None, codePoint: Option[String] = None, namePoint: Option[String] = None)

object SearchAnalysisResult {

  // Macro-generated Format: more than 22 fields, null values are left out when writing
  implicit val operationWrites: Writes[SearchAnalysisResult] = Jsonx.formatCaseClass[SearchAnalysisResult]

  /**
   * For the three non-Option columns, Anorm fails the row parse if the column is missing or null.
   * For each Option column, SQL NULL becomes None. A column typed differently from its get type,
   * such as a text value under get[Option[Double]], also fails the row.
   */
  val parser : RowParser[SearchAnalysisResult] = {

      get[Double]("numanalyse") ~
      get[Double]("numprelevement") ~
      get[Double]("codequalitometre") ~
      get[Option[DateTime]]("dateanalyse") ~
      get[Option[DateTime]]("heureanalyse") ~
      get[Option[Double]]("codeproducteur") ~
      get[Option[Double]]("codelabo") ~
      get[Option[String]]("accreditation") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("coderemarque") ~
      get[Option[String]]("codelieu") ~
      get[Option[String]]("codedifficulte") ~
      get[Option[String]]("codequalification") ~
      get[Option[String]]("codemethode") ~
      get[Option[String]]("codefraction") ~
      get[Option[String]]("codemethodefraction") ~
      get[Option[String]]("codesupport") ~
      get[Option[String]]("statutmesure") ~
      get[Option[String]]("commentaireanalyse") ~
      get[Option[String]]("commentaireresultat") ~
      get[Option[Double]]("numechantillon") ~
      get[Option[Double]]("incertitudeanalytique") ~
      get[Option[String]]("codesolvant") ~
      get[Option[Double]]("resultatref") ~
      get[Option[Double]]("limitequantification") ~
      get[Option[Double]]("limitedetection") ~
      get[Option[Double]]("seuilsaturation") ~
      get[Option[Double]]("volumefiltre") ~
      get[Option[Double]]("numoperation") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[Int]]("codeproducteurprincipal") ~
      get[Option[Double]]("codepreleveur") ~
      get[Option[Double]]("codeoperation") ~
      get[Option[String]]("codesupportprincipal") ~
      get[Option[String]]("codepoint") ~
      get[Option[String]]("nompoint") map {
      // Each ~ in the pattern takes the next parsed value in the same order as the gets above.
      // Only position matters: the last value, bound as sampleName, goes to namePoint.
      case id ~ prelevementId ~ qualitometerId ~ analysisDate ~ analysisHour ~ producer ~ labo ~
        accreditation ~ result ~ parameter ~ unit ~ remark ~ location ~ trouble ~ qualification ~ method ~
        fraction ~ methodFraction ~ support ~ status ~ analysisComment ~ resultComment ~ specimen ~ uncertainty ~
        solvent ~ refResult ~ quantitationLimit ~ detectionLimit ~ saturationThreshold ~ filteredVolume ~ idOperation ~
        sampleDate ~ sampleProducer ~ sampler ~ sampleOperationId ~ sampleSupport ~ codePoint ~ sampleName =>
        // Arguments follow the case class parameter order. Adding a column means changing the get
        // chain, this pattern and this call together, or values shift into the wrong fields.
        SearchAnalysisResult(id, prelevementId, qualitometerId, analysisDate, analysisHour, producer, labo,
          accreditation, result, parameter, unit, remark, location, trouble, qualification, method, fraction,
          methodFraction, support, status, analysisComment, resultComment, specimen, uncertainty, solvent, refResult,
          quantitationLimit, detectionLimit, saturationThreshold, filteredVolume, idOperation, sampleDate, sampleProducer,
          sampler, sampleOperationId, sampleSupport, codePoint, sampleName
        )

    }
  }
}
