/*
 * Turns a database row about a parameter, with its fraction, unit and support, into a record, and
 * gives that record a JSON format.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
case class ParameterEDILABO(parameterCode : String, parameterName: String, placeCode: Option[String],
                            fractionCode : String, fractionName: String,
                            unitCode : String, unitName : String, unitSymbol : String,
                            supportCode : String)

object ParameterEDILABO {
  /**
   * Columns are read by name, so a missing column, or a null in any column other than codelieu,
   * fails the row; a null codelieu becomes None.
   */
  implicit val parser: RowParser[ParameterEDILABO] = {
    SqlParser.get[String]("codeparametre") ~
      SqlParser.get[String]("nomparametre") ~
      SqlParser.get[Option[String]]("codelieu") ~
      SqlParser.get[String]("codefraction") ~
      SqlParser.get[String]("nomfraction") ~
      SqlParser.get[String]("codeunite") ~
      SqlParser.get[String]("nomunite") ~
      SqlParser.get[String]("symboleunite") ~
      SqlParser.get[String]("codesupport") map {
      // Positional: this pattern and the constructor call must keep the chain's column order.
      case codeparametre ~ nomparametre ~ codelieu ~ codefraction ~ nomfraction ~ codeunite ~ nomunite ~ symboleunite ~ codesupport =>
        ParameterEDILABO(codeparametre, nomparametre, codelieu, codefraction, nomfraction, codeunite, nomunite,
          symboleunite, codesupport)
    }
  }

  /**
   * Implicit, so Play JSON uses it wherever a Format for this record is needed.
   */
  implicit val format = Jsonx.formatCaseClass[ParameterEDILABO]
}
