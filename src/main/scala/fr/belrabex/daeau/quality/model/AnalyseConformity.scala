/*
 * Turns one row of an analysis query into an immutable record and gives that record a JSON format.
 * The row parser reads twenty columns by name and builds the case class by position, while the
 * JSON keys follow the field names, so adding a field means changing the class, the column chain
 * and the pattern together.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the first three fields are required numbers; every other field is optional, so a SQL NULL
 * there becomes None instead of failing the row.
 */
case class AnalyseConformity(stationId: Double, numSample: Double, numAnalyse: Double, sampleDate: Option[DateTime],
                             analyseDate: Option[DateTime], result: Option[Double], parameter: Option[String],
                             unit: Option[String], remark: Option[String], place: Option[String],
                             qualification: Option[String], operationQualification: Option[Double],
                             method: Option[String], fraction: Option[String], support: Option[String],
                             lq: Option[Double], ld: Option[Double], status: Option[String],
                             operationStatus: Option[Double], laboratory: Option[Double])

object AnalyseConformity {
  /**
   * The JSON keys are the Scala field names, such as stationId, not the database column names,
   * such as codequalitometre.
   */
  implicit val analysisConformityWrites: Format[AnalyseConformity] = Jsonx.formatCaseClass[AnalyseConformity]

  val parser: RowParser[AnalyseConformity] = {
    // A NULL or absent value in any of the three non-optional columns makes the whole row fail to
    // parse.
    get[Double]("codequalitometre") ~
      get[Double]("numprelevement") ~
      get[Double]("numanalyse") ~
      get[Option[DateTime]]("date") ~
      get[Option[DateTime]]("dateanalyse") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("coderemarque") ~
      get[Option[String]]("codelieu") ~
      get[Option[String]]("codequalification") ~
      get[Option[Double]]("qualification") ~
      get[Option[String]]("codemethode") ~
      get[Option[String]]("codefraction") ~
      get[Option[String]]("codesupport") ~
      get[Option[Double]]("limitequantification") ~
      get[Option[Double]]("limitedetection") ~
      get[Option[String]]("statutmesure") ~
      get[Option[Double]]("statut") ~
      get[Option[Double]]("codelabo") map {
      // The match binds by position, so two same-typed columns swapped in the chain, such as
      // limitequantification and limitedetection, would silently fill the wrong fields.
      case stationId ~ numSample ~ numAnalyse ~ sampleDate ~ analyseDate ~ result ~ parameter ~ unit ~ remark ~ place ~
        qualification ~ operationQualification ~ method ~ fraction ~ support ~ lq ~ ld ~ status ~ operationStatus ~ laboratory =>
        AnalyseConformity(stationId, numSample, numAnalyse, sampleDate, analyseDate, result, parameter,
          unit, remark, place, qualification, operationQualification, method, fraction, support, lq, ld, status,
          operationStatus, laboratory)
    }
  }
}
