/*
 * Represents one analysis record with three required numeric ids and seven optional values. The
 * companion's Anorm parser builds it from ten named columns, a Jsonx-derived format reads and
 * writes it as JSON, and toLight flattens it into a positional sequence.
 */
package fr.belrabex.daeau.quality.model
import anorm.{~, RowParser, SqlParser}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json.Format

case class AnalysisLight(
    id: Double,
    operationId: Double,
    qualitometerId: Double,
    analysisDate: Option[DateTime],
    result: Option[Double],
    parameter: Option[String],
    remark: Option[String],
    quantitationLimit: Option[Double],
    detectionLimit: Option[Double],
    saturationThreshold: Option[Double]
) {
  /**
   * Wraps the three ids in Some so all ten elements are Options, kept in constructor order so that
   * position identifies each field.
   */
  def toLight() = Seq(
    Some(id),
    Some(operationId),
    Some(qualitometerId),
    analysisDate,
    result,
    parameter,
    remark,
    quantitationLimit,
    detectionLimit,
    saturationThreshold
  )
}

object AnalysisLight {
  implicit val operationWrites: Format[AnalysisLight] = Jsonx.formatCaseClass[AnalysisLight]
  /**
   * A NULL in any of the three id columns fails the row parse, while a NULL in the other seven
   * yields None.
   */
  val parser: RowParser[AnalysisLight] = (
    SqlParser.get[Double]("numanalyse") ~
      SqlParser.get[Double]("codeoperation") ~
      SqlParser.get[Double]("codequalitometre") ~
      SqlParser.get[Option[DateTime]]("dateanalyse") ~
      SqlParser.get[Option[Double]]("resultat") ~
      SqlParser.get[Option[String]]("codeparametre") ~
      SqlParser.get[Option[String]]("coderemarque") ~
      SqlParser.get[Option[Double]]("limitequantification") ~
      SqlParser.get[Option[Double]]("limitedetection") ~
      SqlParser.get[Option[Double]]("seuilsaturation")
    ).map {
    // Bindings must follow the ~ chain order, because the ids share type Double and would swap
    // without a compile error.
    case id ~ operationId ~ qualitometerId ~ analysisDate ~ result ~ parameter ~ remark ~ quantitationLimit ~
          detectionLimit ~ saturationThreshold =>
      AnalysisLight(
        id,
        operationId,
        qualitometerId,
        analysisDate,
        result,
        parameter,
        remark,
        quantitationLimit,
        detectionLimit,
        saturationThreshold
      )
  }
}
