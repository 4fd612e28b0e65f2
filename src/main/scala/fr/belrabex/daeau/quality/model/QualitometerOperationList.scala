/*
 * Represents one list row attached to an operation, with taxon code, counts and percentages, unit,
 * several codes, density and twelve P counts, and converts it to and from two formats. The Anorm
 * parser reads named SQL columns, chains them with ~ into one nested result and maps that into the
 * case class by position. The Jsonx format reads and writes the same 28 fields under their Scala
 * field names rather than the column names.
 */
package fr.belrabex.daeau.quality.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json._

/**
 * Only idOperation and idList are required; every other field is optional, so a NULL in its column
 * becomes None instead of failing the row.
 */
case class QualitometerOperationList (idOperation: Double, idList: Double, index: Option[Double],
                                      taxonCode: Option[String], enumerationA: Option[Double], percentageA: Option[Double],
                                      enumerationB: Option[Double], percentageB: Option[Double], enumerationC: Option[Double],
                                      percentageC: Option[Double], unitCode: Option[String], developCode: Option[Double],
                                      remarkCode: Option[Double], trustCode: Option[Double], density: Option[Double],
                                      enumerationC2: Option[Double], enumerationP1: Option[Double], enumerationP2: Option[Double],
                                      enumerationP3: Option[Double], enumerationP4: Option[Double], enumerationP5: Option[Double],
                                      enumerationP6: Option[Double], enumerationP7: Option[Double], enumerationP8: Option[Double],
                                      enumerationP9: Option[Double], enumerationP10: Option[Double], enumerationP11: Option[Double],
                                      enumerationP12: Option[Double]
                                     )

object QualitometerOperationList {
  /**
   * A NULL or absent codeoperation or codeliste column makes the whole row fail to parse, because
   * those two are read as plain Double.
   */
  val parser: RowParser[QualitometerOperationList] = {
    // Each column name feeds the field at the same position in the case class. For example,
    // "denombrementp3" is the 19th column in the chain and fills enumerationP3, the 19th field.
    SqlParser.get[Double]("codeoperation") ~
      SqlParser.get[Double]("codeliste") ~
      SqlParser.get[Option[Double]]("indice") ~
      SqlParser.get[Option[String]]("codetaxon") ~
      SqlParser.get[Option[Double]]("denombrementa") ~
      SqlParser.get[Option[Double]]("pourcentagea") ~
      SqlParser.get[Option[Double]]("denombrementb") ~
      SqlParser.get[Option[Double]]("pourcentageb") ~
      SqlParser.get[Option[Double]]("denombrementc") ~
      SqlParser.get[Option[Double]]("pourcentagec") ~
      SqlParser.get[Option[String]]("codeunite") ~
      SqlParser.get[Option[Double]]("codedeveloppement") ~
      SqlParser.get[Option[Double]]("coderemarque") ~
      SqlParser.get[Option[Double]]("codeconfiance") ~
      SqlParser.get[Option[Double]]("densite") ~
      SqlParser.get[Option[Double]]("denombrementc2") ~
      SqlParser.get[Option[Double]]("denombrementp1") ~
      SqlParser.get[Option[Double]]("denombrementp2") ~
      SqlParser.get[Option[Double]]("denombrementp3") ~
      SqlParser.get[Option[Double]]("denombrementp4") ~
      SqlParser.get[Option[Double]]("denombrementp5") ~
      SqlParser.get[Option[Double]]("denombrementp6") ~
      SqlParser.get[Option[Double]]("denombrementp7") ~
      SqlParser.get[Option[Double]]("denombrementp8") ~
      SqlParser.get[Option[Double]]("denombrementp9") ~
      SqlParser.get[Option[Double]]("denombrementp10") ~
      SqlParser.get[Option[Double]]("denombrementp11") ~
      SqlParser.get[Option[Double]]("denombrementp12")
  } map {
    // The pattern binds values by position in the ~ chain, not by name. Many neighbouring columns
    // share the type Option[Double], so reordering the chain without reordering this pattern would
    // swap values silently instead of failing to compile.
    case idOperation ~ idList ~ index ~ taxonCode ~ enumerationA ~ percentageA ~ enumerationB ~ percentageB ~
      enumerationC ~ percentageC ~ unitCode ~ developCode ~ remarkCode ~ trustCode ~ density ~ enumerationC2 ~
      enumerationP1 ~ enumerationP2 ~ enumerationP3 ~ enumerationP4 ~ enumerationP5 ~ enumerationP6 ~ enumerationP7 ~
      enumerationP8 ~ enumerationP9 ~ enumerationP10 ~ enumerationP11 ~ enumerationP12 =>
      // Arguments are passed positionally in the constructor's declared order, which matches the
      // order of the pattern above.
      QualitometerOperationList(idOperation, idList, index, taxonCode, enumerationA, percentageA, enumerationB, percentageB,
        enumerationC, percentageC, unitCode, developCode, remarkCode, trustCode, density, enumerationC2,
        enumerationP1, enumerationP2, enumerationP3, enumerationP4, enumerationP5, enumerationP6, enumerationP7,
        enumerationP8, enumerationP9, enumerationP10, enumerationP11, enumerationP12)
  }

  // More than 22 fields, so the standard Json.format macro cannot be used
  implicit val format: Format[QualitometerOperationList] = Jsonx.formatCaseClass[QualitometerOperationList]
}
