/*
 * Maps a catchment record between JSON and database rows, keeping every attribute except the
 * integer id optional. The implicit format serves JSON reads and writes, while the implicit row
 * parser builds the same case class from a query result row by column name. Both are implicit, so
 * callers pick them up by type.
 */
package fr.belrabex.daeau.catchment.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.Format

/**
 * Every field but id is an Option, so a missing JSON value or SQL NULL becomes None instead of
 * failing.
 */
case class Catchment(id: Int, code: Option[String], name: Option[String], pond: Option[Int],
                     department: Option[String], bnpeCode: Option[String], sampleType: Option[Int],
                     sdageWork: Option[Boolean], grenelleWork: Option[Boolean], meCode: Option[String],
                     aacNum: Option[String], stateStudy: Option[Int], stateDiagnosticPressure: Option[Int],
                     stateActionPlan: Option[Int], problematic: Option[String], aacArea: Option[Double],
                     abandonedCatchment: Option[Boolean], causeAbandonment: Option[String],
                     derogationConformity: Option[Boolean], agriOrientation: Option[String])

object Catchment {
  // Reads collect the errors of every field; writes leave out null values
  implicit val format: Format[Catchment] = Jsonx.formatCaseClass[Catchment]

  implicit val parser: RowParser[Catchment] = {
    // The id column is read as a plain Int, so a row whose idcaptage is NULL fails to parse.
    get[Int]("idcaptage") ~
      SqlParser.get[Option[String]]("identifiant") ~
      SqlParser.get[Option[String]]("nom") ~
      SqlParser.get[Option[Int]]("bassin") ~
      SqlParser.get[Option[String]]("departement") ~
      SqlParser.get[Option[String]]("codebnpe") ~
      SqlParser.get[Option[Int]]("typeprelevement") ~
      SqlParser.get[Option[Boolean]]("ouvragesdage") ~
      SqlParser.get[Option[Boolean]]("ouvragegrenelle") ~
      SqlParser.get[Option[String]]("codeme") ~
      SqlParser.get[Option[String]]("numaac") ~
      SqlParser.get[Option[Int]]("etatetude") ~
      SqlParser.get[Option[Int]]("etatdiagnosticpression") ~
      SqlParser.get[Option[Int]]("etatplanaction") ~
      SqlParser.get[Option[String]]("problematique") ~
      SqlParser.get[Option[Double]]("surfaceaac") ~
      SqlParser.get[Option[Boolean]]("captageabandonne") ~
      SqlParser.get[Option[String]]("causeabandon") ~
      SqlParser.get[Option[Boolean]]("derogationnonconformite") ~
      SqlParser.get[Option[String]]("orientationagricole") map {
      // The pattern binds values by position in the chain above, so reordering either side
      // silently swaps fields of the same type, such as two Option[String] columns.
      case id ~ code ~ name ~ pond ~ department ~ bnpeCode ~ sampleType ~ sdageWork ~
        grenelleWork ~ meCode ~ aacNum ~ stateStudy ~ stateDiagnosticPressure ~
        stateActionPlan ~ problematic ~ aacArea ~ abandonedCatchment ~ causeAbandonment ~
        derogationConformity ~ agriOrientation =>
        // Arguments follow the case class order, which here matches the column chain one for one.
        Catchment(id, code, name, pond, department, bnpeCode, sampleType, sdageWork,
          grenelleWork, meCode, aacNum, stateStudy, stateDiagnosticPressure,
          stateActionPlan, problematic, aacArea, abandonedCatchment, causeAbandonment,
          derogationConformity, agriOrientation
        )
    }
  }
}
