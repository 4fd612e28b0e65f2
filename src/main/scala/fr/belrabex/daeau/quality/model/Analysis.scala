/*
 * Describes one analysis result row, with a JSON format and an Anorm parser that builds it from a
 * SQL row whose columns are named as below. A query's row goes through the parser to an Analysis,
 * and the implicit Format then reads or writes that Analysis as JSON.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import play.api.libs.json.Format
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime;

/**
 * The four identifiers are plain Doubles and must be present. Every other field is an Option, so a
 * NULL in its column becomes None instead of a parse failure.
 */
case class Analysis (id : Double,
                     sampleId : Double,
                     operationId : Double,
                     qualitometerId : Double,
                     analysisDate : Option[DateTime],
                     producer : Option[Double],
                     labo : Option[Double],
                     result : Option[Double],
                     parameter : Option[String],
                     unit : Option[String],
                     remark : Option[String],
                     location : Option[String],
                     qualification : Option[String],
                     method : Option[String],
                     fraction : Option[String],
                     support : Option[String],
                     status : Option[String],
                     quantitationLimit : Option[Double],
                     detectionLimit : Option[Double],
                     saturationThreshold : Option[Double])

object Analysis {
  /**
   * Implicit Format derived from the case class, used for both reading and writing JSON despite
   * the Writes-style name.
   */
  implicit val operationWrites: Format[Analysis] = Jsonx.formatCaseClass[Analysis]

  /**
   * Chains 20 column reads with ~. A NULL in one of the first four non-optional columns makes the
   * whole row fail to parse.
   */
  val parser: RowParser[Analysis] = {
    SqlParser.get[Double]("numanalyse") ~
    SqlParser.get[Double]("numprelevement") ~
    SqlParser.get[Double]("codeoperation") ~
    SqlParser.get[Double]("codequalitometre") ~
    SqlParser.get[Option[DateTime]]("dateanalyse") ~
    SqlParser.get[Option[Double]]("codeproducteur") ~
    SqlParser.get[Option[Double]]("codelabo") ~
    SqlParser.get[Option[Double]]("resultat") ~
    SqlParser.get[Option[String]]("codeparametre") ~
    SqlParser.get[Option[String]]("codeunite") ~
    SqlParser.get[Option[String]]("coderemarque") ~
    SqlParser.get[Option[String]]("codelieu") ~
    SqlParser.get[Option[String]]("codequalification") ~
    SqlParser.get[Option[String]]("codemethode") ~
    SqlParser.get[Option[String]]("codefraction") ~
    SqlParser.get[Option[String]]("codesupport") ~
    SqlParser.get[Option[String]]("statutmesure") ~
    SqlParser.get[Option[Double]]("limitequantification") ~
    SqlParser.get[Option[Double]]("limitedetection") ~
    SqlParser.get[Option[Double]]("seuilsaturation") map {
      // Nested ~ pairs are matched by position, not name, so column order here must match the
      // constructor order; for example, the fifth read, dateanalyse, becomes analysisDate.
      case id ~ sampleId ~ operationId ~ qualitometerId ~ analysisDate ~ producer ~ labo ~
        result ~ parameter ~ unit ~ remark ~ location ~ qualification ~ method ~
        fraction ~ support ~ status ~ quantitationLimit ~ detectionLimit ~ saturationThreshold
      => Analysis(id, sampleId, operationId, qualitometerId, analysisDate, producer, labo,
        result, parameter, unit, remark, location, qualification, method,
        fraction, support, status, quantitationLimit, detectionLimit, saturationThreshold)
     }
  }
}
