/*
 * Turns one SQL result row into a record of ten optional values and lets that record be read from
 * and written to JSON. The row parser maps the row's columns into the case class, and the implicit
 * format then serialises instances, for example for a response body.
 */
package fr.belrabex.daeau.agri_mobile.referencial.service

import anorm.{RowParser, SqlParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime

/**
 * Every field is an Option, so a NULL column becomes None instead of failing the row.
 */
case class SituationService(codification : Option[String],
                            idExploitation : Option[Long],
                            idService : Option[Long],
                            designation : Option[String],
                            technicalId : Option[String],
                            productCode : Option[String],
                            calculationDate : Option[DateTime],
                            occurency : Option[String],
                            unity : Option[String],
                            quantity : Option[Long])

object SituationService{
  def parser : RowParser[SituationService] = {
    // Column names differ from field names, for example codeexploitation feeds idExploitation, so
    // renaming a column means editing only its string here.
    SqlParser.get[Option[String]]("codification") ~
      SqlParser.get[Option[Long]]("codeexploitation") ~
      SqlParser.get[Option[Long]]("idService") ~
      SqlParser.get[Option[String]]("designation") ~
      SqlParser.get[Option[String]]("identifianttechnique") ~
      SqlParser.get[Option[String]]("codeproduit") ~
      SqlParser.get[Option[DateTime]]("datecalcul") ~
      SqlParser.get[Option[String]]("occurence") ~
      SqlParser.get[Option[String]]("unite") ~
      SqlParser.get[Option[Long]]("quantite") map {
      // The pattern unpacks the left-nested ~ pairs in the same order as the chain above, so both
      // lists must stay aligned.
      case codification ~ idExploitation ~ idService ~ designation ~ technicalId ~ productCode ~ calculationDate ~ occurency ~ unity ~ quantity =>
        SituationService(codification, idExploitation, idService, designation, technicalId, productCode, calculationDate, occurency, unity, quantity)
    }
  }
  /**
   * The derived format uses the case class field names as JSON keys, such as technicalId, not the
   * SQL column names.
   */
  implicit val writeTypeIrrigation = Jsonx.formatCaseClass[SituationService]
}
