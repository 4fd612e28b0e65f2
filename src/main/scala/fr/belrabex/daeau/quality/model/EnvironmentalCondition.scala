/*
 * Maps one database row of measurement conditions to a typed record, and gives that record a JSON
 * format.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

case class EnvironmentalCondition(
  idQualitometer: Double,
  idOperation: Double,
  idCondition: Double,
  date: Option[DateTime],
  hour: Option[DateTime],
  comment: Option[String],
  qualification: Option[Double],
  status: Option[Double],
  method: Option[Double],
  parameterCode: Option[Double],
  unitCode: Option[String],
  measure: Option[Double])

object EnvironmentalCondition {
  val parser: RowParser[EnvironmentalCondition] = {
    // The first three columns are plain Double, so a NULL in any of them fails the row; the other
    // nine become None on NULL.
    get[Double]("codequalitometre") ~
      get[Double]("codeoperation") ~
      get[Double]("codecondition") ~
      get[Option[DateTime]]("datemesure") ~
      get[Option[DateTime]]("heuremesure") ~
      get[Option[String]]("commentaires") ~
      get[Option[Double]]("qualification") ~
      get[Option[Double]]("statut") ~
      get[Option[Double]]("methode") ~
      get[Option[Double]]("parametre") ~
      get[Option[String]]("unite") ~
      get[Option[Double]]("mesure") map {
      // The ~ chain nests pairs from left to right, so the names here must follow the order of the
      // get calls above.
      case idQualitometer~idOperation~idCondition~date~hour~comment~qualification~status~method~
        parameterCode~unitCode~measure =>
        EnvironmentalCondition(idQualitometer, idOperation, idCondition, date, hour, comment, qualification,
          status, method, parameterCode, unitCode, measure)
    }
  }

  /**
   * JSON keys come from the case class field names, not from the column names.
   */
  implicit val format: Format[EnvironmentalCondition] = Jsonx.formatCaseClass[EnvironmentalCondition]
}
