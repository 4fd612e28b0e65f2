/*
 * Models one hydrobiological operation recorded at a qualitometer and converts it both ways
 * between database rows and JSON. An SQL result row enters through the Anorm parser in the
 * companion object, which reads each named column into the matching case class field. The implicit
 * Format then writes the same instance to JSON, or reads it back, using the Scala field names as
 * keys. The two layers use different names for the same data, for example column codequalitometre
 * becomes the JSON key qualitometer.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only qualitometer and id are required values; every other field is an Option and holds None when
 * the source has no value. Adding or reordering a field means changing the class, the parser's
 * column chain and its pattern at the same position.
 */
case class HydrobioOperation (
    qualitometer                : Double,
    id                          : Double,
    dateStart                   : Option[DateTime],
    hourStart                   : Option[DateTime],
    dateEnd                     : Option[DateTime],
    hourEnd                     : Option[DateTime],
    length                      : Option[Double],
    averageWidth                : Option[Double],
    interpretation              : Option[String],
    qualification               : Option[Double],
    status                      : Option[Double],
    comment                     : Option[String],
    principalConservationMode   : Option[Double],
    secondConservationMode      : Option[Double],
    wetArea                     : Option[Double],
    particularSituation         : Option[Double],
    point                       : Option[Double],
    determiner                  : Option[Double],
    producer                    : Option[Double],
    sampler                     : Option[Double],
    support                     : Option[Double],
    biologicalProtocol          : Option[Double],
    speed                       : Option[String],
    shady                       : Option[Double],
    continue                    : Option[String],
    resultComment               : Option[String],
    microSampling               : Option[String],
    seasonality                 : Option[Double],
    localization                : Option[String],
    producerContact             : Option[Double],
    samplerContact              : Option[Double],
    determinerContact           : Option[Double],
    jobExecutionId              : Option[Int],
    analysisMethod              : Option[Int],
    accreditation               : Option[String],
    bankingAuthorization        : Option[String],
    campaignCode                : Option[Double],
    majDate                     : Option[DateTime],
    majLogin                    : Option[String]
)

object HydrobioOperation {
  /**
   * Play's Json.format macro is limited to 22 fields, and this case class has more than that;
   * Jsonx.formatCaseClass derives a Format for it, with keys taken from the case class field
   * names.
   */
  implicit val format: Format[HydrobioOperation] = Jsonx.formatCaseClass[HydrobioOperation]

  /**
   * Chains one getter per column with ~ and then pattern-matches the nested result back into the
   * case class. A missing column makes the parse fail. A NULL in codequalitometre or codeoperation
   * also makes it fail, because those two are read as plain Double.
   */
  val parser: RowParser[HydrobioOperation] = {
    // Column order here must match the order of the pattern below, because the pattern binds
    // values by position, not by column name. For example, a row with datedebut NULL and
    // codeoperation 12.0 yields id = 12.0 and dateStart = None.
    get[Double]("codequalitometre") ~
    get[Double]("codeoperation") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("heuredebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[DateTime]]("heurefin") ~
    get[Option[Double]]("longeur") ~
    get[Option[Double]]("largeurmoyenne") ~
    get[Option[String]]("interpretation") ~
    get[Option[Double]]("qualification") ~
    get[Option[Double]]("statut") ~
    get[Option[String]]("commentaires") ~
    get[Option[Double]]("modeconservationprincipal") ~
    get[Option[Double]]("modeconservationsecondaire") ~
    get[Option[Double]]("superficiemouillee") ~
    get[Option[Double]]("situationparticuliere") ~
    get[Option[Double]]("codepoint") ~
    get[Option[Double]]("codedeterminateur") ~
    get[Option[Double]]("codeproducteur") ~
    get[Option[Double]]("codepreleveur") ~
    get[Option[Double]]("supportbiologique") ~
    get[Option[Double]]("protocolebiologique") ~
    get[Option[String]]("vitesse") ~
    get[Option[Double]]("ombrag") ~
    get[Option[String]]("continu") ~
    get[Option[String]]("commentaireresultat") ~
    get[Option[String]]("microprelevement") ~
    get[Option[Double]]("saisonnalite") ~
    get[Option[String]]("localisation") ~
    get[Option[Double]]("contactproducteur") ~
    get[Option[Double]]("contactpreleveur") ~
    get[Option[Double]]("contactdeterminateur") ~
    get[Option[Int]]("jobexecutionid") ~
    get[Option[Int]]("methodeanalyse") ~
    get[Option[String]]("accreditation") ~
    get[Option[String]]("bancarisationautorise") ~
    get[Option[Double]]("codecampagne") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") map {
      // ~ is left-associative, so this flat-looking pattern unpacks nested pairs from the first
      // column to the last. Each bound name is passed to the constructor in the same order.
      case qualitometer ~ id ~ dateStart ~ hourStart ~ dateEnd ~ hourEnd ~ length ~ averageWidth ~ interpretation ~
        qualification ~ status ~ comment ~ principalConservationMode ~ secondConservationMode ~ wetArea ~
        particularSituation ~ point ~ determiner ~ producer ~ sampler ~ support ~ biologicalProtocol ~ speed ~ shady ~
        continue ~ resultComment ~ microSampling ~ seasonality ~ localization ~ producerContact ~ samplerContact ~
        determinerContact ~ jobExecutionId ~ analysisMethod ~ accreditation ~ bankingAuthorization ~ campaignCode ~
        majDate ~ majLogin => HydrobioOperation(
        qualitometer, id, dateStart, hourStart, dateEnd, hourEnd, length, averageWidth, interpretation, qualification,
        status, comment, principalConservationMode, secondConservationMode, wetArea, particularSituation, point,
        determiner, producer, sampler, support, biologicalProtocol, speed, shady, continue, resultComment, microSampling,
        seasonality, localization, producerContact, samplerContact, determinerContact, jobExecutionId, analysisMethod,
        accreditation, bankingAuthorization, campaignCode, majDate, majLogin
      )
    }
  }

}
