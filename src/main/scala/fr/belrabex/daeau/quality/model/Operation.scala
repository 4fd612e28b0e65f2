/*
 * Holds one operation record: Anorm's parser reads it from a database row whose columns have
 * French names, and a JSON writer serializes it. The same parser order binds each column to the
 * constructor argument in the same position. Two tuple readers decode request bodies that pair one
 * or several integer ids with a numeric code.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only id and codeQualitometer are required. codePoint has no default, so every caller must pass
 * it, even when it is None. Every other field defaults to None.
 */
case class Operation(
  id: Double,
  dateStart: Option[DateTime] = None,
  codeQualitometer: Double,
  codePoint: Option[Double],
  qualification: Option[Double] = None,
  status: Option[Double] = None,
  support: Option[Double] = None,
  producerCode: Option[Double] = None,
  sampleCode: Option[Double] = None,
  determinerCode: Option[Double] = None,
  comments: Option[String] = None,
  length: Option[Double] = None,
  mediumWidth: Option[Double] = None,
  interpretation: Option[String] = None,
  methodOfPrincipalConservation: Option[Double] = None,
  methodOfSecondConservation: Option[Double] = None,
  wettedArea: Option[Double] = None,
  particularSituation: Option[Double] = None,
  biologicalProtocol: Option[Double] = None,
  speed: Option[String] = None,
  shady: Option[Double] = None,
  continu: Option[String] = None,
  resultComment: Option[String] = None,
  microSampling: Option[String] = None,
  seasonality: Option[Double] = None,
  localisation: Option[String] = None,
  producerContactCode: Option[Double] = None,
  sampleContactCode: Option[Double] = None,
  determinerContactCode: Option[Double] = None,
  analyseMethod: Option[Int] = None,
  accredation: Option[String] = None,
  authorizationBanking: Option[String] = None,
  campaignCode: Option[Double] = None,
  majDate: Option[DateTime] = None,
  majLogin: Option[String] = None,
  jobExecutionId: Option[Int] = None
)

/**
 * The implicit writer here is found for Operation without an import, because the companion object
 * is part of that type's implicit scope.
 */
object Operation {
  // Full format (reads accumulates all field errors, writes drops null fields)
  implicit val operationWrites: Writes[Operation] = Jsonx.formatCaseClass[Operation]

  /**
   * Each column is looked up by its exact result-set name, so the names must match the query's
   * columns as spelled here. A missing column fails the row. A NULL yields None for Option columns
   * but fails the row for the two plain Double columns.
   */
  val parser: RowParser[Operation] = {
    // The chain of 36 parsers nests to the left, as (((a ~ b) ~ c) ~ ...), so its order is the
    // order the pattern below must follow.
    SqlParser.get[Double]("codeoperation") ~
    SqlParser.get[Option[DateTime]]("datedebut") ~
    SqlParser.get[Double]("codequalitometre") ~
    SqlParser.get[Option[Double]]("codepoint") ~
    SqlParser.get[Option[Double]]("qualification") ~
    SqlParser.get[Option[Double]]("statut") ~
    SqlParser.get[Option[Double]]("supportbiologique") ~
    SqlParser.get[Option[Double]]("codeproducteur") ~
    SqlParser.get[Option[Double]]("codepreleveur") ~
    SqlParser.get[Option[Double]]("codedeterminateur") ~
    SqlParser.get[Option[String]]("commentaires") ~
    SqlParser.get[Option[Double]]("longeur") ~
    SqlParser.get[Option[Double]]("largeurmoyenne") ~
    SqlParser.get[Option[String]]("interpretation") ~
    SqlParser.get[Option[Double]]("modeconservationprincipal") ~
    SqlParser.get[Option[Double]]("modeconservationsecondaire") ~
    SqlParser.get[Option[Double]]("superficiemouillee") ~
    SqlParser.get[Option[Double]]("situationparticuliere") ~
    SqlParser.get[Option[Double]]("protocolebiologique") ~
    SqlParser.get[Option[String]]("vitesse") ~
    SqlParser.get[Option[Double]]("ombrag") ~
    SqlParser.get[Option[String]]("continu") ~
    SqlParser.get[Option[String]]("commentaireresultat") ~
    SqlParser.get[Option[String]]("microprelevement") ~
    SqlParser.get[Option[Double]]("saisonnalite") ~
    SqlParser.get[Option[String]]("localisation") ~
    SqlParser.get[Option[Double]]("contactproducteur") ~
    SqlParser.get[Option[Double]]("contactpreleveur") ~
    SqlParser.get[Option[Double]]("contactdeterminateur") ~
    SqlParser.get[Option[Int]]("methodeanalyse") ~
    SqlParser.get[Option[String]]("accreditation") ~
    SqlParser.get[Option[String]]("bancarisationautorise") ~
    SqlParser.get[Option[Double]]("codecampagne") ~
    SqlParser.get[Option[DateTime]]("datemaj") ~
    SqlParser.get[Option[String]]("loginmaj") ~
    SqlParser.get[Option[Int]]("jobexecutionid") map {
      // The pattern takes the nested pairs apart by position, not by name. Reordering a parser
      // line without reordering this pattern binds values to the wrong names.
      case id ~ dateStart ~ codeQualitometer ~ codePoint ~ qualification ~ status ~ support ~ producerCode ~ sampleCode ~
        determinerCode ~ comments ~ length ~ mediumWidth ~ interpretation ~ methodOfPrincipalConservation ~
        methodOfSecondConservation ~ wettedArea ~ particularSituation ~ biologicalProtocol ~ speed ~ shady ~ continu ~
        resultComment ~ microSampling ~ seasonality ~ localisation ~ producerContactCode ~ sampleContactCode ~
        determinerContactCode ~ analyseMethod ~ accredation ~ authorizationBanking ~ campaignCode ~ majDate ~ majLogin~
        // The arguments are positional, so swapping two neighbouring Option[Double] values would
        // still compile but fill the wrong fields.
        jobExecutionId => Operation(id, dateStart, codeQualitometer, codePoint, qualification, status, support,
      producerCode, sampleCode, determinerCode, comments, length, mediumWidth, interpretation,
      methodOfPrincipalConservation, methodOfSecondConservation, wettedArea, particularSituation, biologicalProtocol,
      speed, shady, continu, resultComment, microSampling, seasonality, localisation, producerContactCode,
      sampleContactCode, determinerContactCode, analyseMethod, accredation, authorizationBanking, campaignCode,
      majDate, majLogin, jobExecutionId)
    }
  }

  /**
   * Reads {"id": 3, "code": 12.0} as (3, 12.0). A missing key or a non-integer id gives a JsError.
   * It decodes a tuple type, whose implicit scope does not include this object, so callers must
   * import it.
   */
  implicit val operationReads: Reads[(Int, Double)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "code").read[Double]).tupled

  /**
   * Reads {"ids": [1, 2], "code": 5} as (Seq(1, 2), 5.0). A single non-integer element in ids
   * fails the whole read.
   */
  implicit val operationGroupReads: Reads[(Seq[Int], Double)] =
    ((JsPath \ "ids").read[Seq[Int]] and
      (JsPath \ "code").read[Double]).tupled
}
