/*
 * Reads a qualitometer row from SQL with Anorm into this case class, and converts the class to and
 * from JSON with Play JSON.
 */
package fr.belrabex.daeau.quality.domain
import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.json.Format
import ai.x.play.json.Jsonx

case class QualitometerEDILABO(id: Double, code: String, name: Option[String], x: Option[Double], y: Option[Double], projection: Option[Double],
                               cityName: Option[String], designation: Option[String], location: Option[String], cityCode: Option[String] = None)

object QualitometerEDILABO {
  implicit val parser: RowParser[QualitometerEDILABO] = {
    // The codequalitometre and codebss columns are read as non-optional, so a NULL in either fails
    // the row parse. The other columns turn NULL into None.
    get[Double]("codequalitometre") ~
    get[String]("codebss") ~
    get[Option[String]]("nom") ~
    get[Option[Double]]("x") ~
    get[Option[Double]]("y") ~
    get[Option[Double]]("typeprojection") ~
    get[Option[String]]("nomcommune") ~
    get[Option[String]]("designation") ~
    get[Option[String]]("localisation") ~
    get[Option[String]]("codecommune") map {
      // The order of this pattern must match the order of the column chain above.
      case id ~ code ~ name ~ x ~ y ~ projection ~ cityName ~ designation ~ location ~ cityCode =>
        QualitometerEDILABO(id, code, name, x, y, projection, cityName, designation, location, cityCode)
    }
  }

  /**
   * JSON keys use the case class field names, such as cityCode, not the SQL column names.
   */
  implicit val format: Format[QualitometerEDILABO] = Jsonx.formatCaseClass[QualitometerEDILABO]
}
