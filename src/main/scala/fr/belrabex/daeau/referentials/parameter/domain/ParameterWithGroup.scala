/*
 * Turns one SQL row of parameter and group columns into a `ParameterWithGroup` value, and turns
 * that value to and from JSON. The companion's row parser reads 35 columns by their database
 * labels and builds the case class by position, so the column chain and the constructor call must
 * stay in the same order. A generated `Format` handles the whole object, and three small `Reads`
 * pull a code, a user, or a code pair out of JSON bodies.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only `code` and `name` are required. Every other field defaults to `None`, so values can be
 * built from partial data.
 */
case class ParameterWithGroup(
  code: String,
  name: String,
  status: Option[String] = None,
  creationDate: Option[DateTime] = None,
  updateDate: Option[DateTime] = None,
  author: Option[String] = None,
  shortLabel: Option[String] = None,
  longLabel: Option[String] = None,
  definition: Option[String] = None,
  reference: Option[String] = None,
  comment: Option[String] = None,
  internationalName: Option[String] = None,
  calculate: Option[String] = None,
  nature: Option[String] = None,
  typeParam: Option[String] = None,
  unitReference1: Option[String] = None,
  unitReference2: Option[String] = None,
  unitReference3: Option[String] = None,
  chemicalSubstance: Option[String] = None,
  active: Option[String] = None,
  fractionCode: Option[String] = None,
  defaultSupportCode: Option[String] = None,
  banked: Option[String] = None,
  computedParameterCode: Option[String] = None,
  casCode: Option[String] = None,
  internalCode: Option[String] = None,
  unitReference4: Option[String] = None,
  unitReference5: Option[String] = None,
  unitReference6: Option[String] = None,
  siseCode: Option[String] = None,
  ld: Option[Double] = None,
  lq: Option[Double] = None,
  jobExecutionId: Option[Long] = None,
  classGroup: Option[Int] = None,
  usageGroup: Option[String] = None
)

object ParameterWithGroup {
  /**
   * `code` and `nom` are read as plain `String`, so the row fails to parse if either is SQL NULL.
   * For each `Option` column, a NULL becomes `None`.
   */
  def parser: RowParser[ParameterWithGroup] = {
      // Each `~` nests the previous result, giving a left-nested chain of 35 values. The case
      // pattern below must list the same number, in the same order, to match it.
      SqlParser.get[String]("code") ~
      SqlParser.get[String]("nom") ~
      SqlParser.get[Option[String]]("statut") ~
      SqlParser.get[Option[DateTime]]("datecreation") ~
      SqlParser.get[Option[DateTime]]("datemodification") ~
      SqlParser.get[Option[String]]("auteur") ~
      SqlParser.get[Option[String]]("libellecourt") ~
      SqlParser.get[Option[String]]("libellelong") ~
      SqlParser.get[Option[String]]("definition") ~
      SqlParser.get[Option[String]]("reference") ~
      SqlParser.get[Option[String]]("commentaires") ~
      SqlParser.get[Option[String]]("nominternational") ~
      SqlParser.get[Option[String]]("calcule") ~
      SqlParser.get[Option[String]]("nature") ~
      SqlParser.get[Option[String]]("type") ~
      SqlParser.get[Option[String]]("unitereference1") ~
      SqlParser.get[Option[String]]("unitereference2") ~
      SqlParser.get[Option[String]]("unitereference3") ~
      SqlParser.get[Option[String]]("codificationsubstancechimique") ~
      SqlParser.get[Option[String]]("actif") ~
      SqlParser.get[Option[String]]("codefraction") ~
      SqlParser.get[Option[String]]("codesupportdefault") ~
      SqlParser.get[Option[String]]("bancarise") ~
      SqlParser.get[Option[String]]("codeparametrescalcul") ~
      SqlParser.get[Option[String]]("codecas") ~
      SqlParser.get[Option[String]]("codesinternes") ~
      SqlParser.get[Option[String]]("unitereference4") ~
      SqlParser.get[Option[String]]("unitereference5") ~
      SqlParser.get[Option[String]]("unitereference6") ~
      SqlParser.get[Option[String]]("codesise") ~
      SqlParser.get[Option[Double]]("lddefault") ~
      SqlParser.get[Option[Double]]("lqdefault") ~
      SqlParser.get[Option[Long]]("job_execution_id") ~
      SqlParser.get[Option[Int]]("codeclassegroupe") ~
        SqlParser.get[Option[String]]("parameterusage") map {
      // Values bind by position, not by name. If two adjacent `Option[String]` columns were
      // swapped in the chain, the code would still compile but fill the wrong fields. For example,
      // `lddefault` = 0.5 lands in `ld` only because it is the 31st column and `ld` is the 31st
      // field.
      case code ~ name ~ status ~ creationDate ~ updateDate ~ author ~ shortLabel ~
        longLabel ~ definition ~ reference ~ comment ~ internationalName ~ calculate ~
        nature ~ typeParam ~ unitReference1 ~ unitReference2 ~ unitReference3 ~ chemicalSubstance ~
        active ~ fractionCode ~ defaultSupportCode ~ banked ~ computedParameterCode ~ casCode ~
        internalCode ~ unitReference4 ~ unitReference5 ~ unitReference6 ~ siseCode ~
        ld ~ lq ~ jobExecutionId ~ classGroup ~ usageGroup => ParameterWithGroup(code, name, status, creationDate, updateDate, author,
        shortLabel, longLabel, definition, reference, comment, internationalName, calculate, nature, typeParam,
        unitReference1, unitReference2, unitReference3, chemicalSubstance, active, fractionCode, defaultSupportCode,
        banked, computedParameterCode, casCode, internalCode, unitReference4, unitReference5, unitReference6,
        siseCode, ld, lq, jobExecutionId, classGroup, usageGroup)
    }
  }

  // Generated format: reads collect every field error, writes drop null fields
  implicit val writes: Format[ParameterWithGroup] = Jsonx.formatCaseClass[ParameterWithGroup]

  /**
   * Reads a required string at the top-level `code` key. A missing key or a non-string value gives
   * a `JsError`.
   */
  val codeRead: Reads[String] = (JsPath \ "code").read[String]

  /**
   * Works the same way for the top-level `user` key. It is independent of the case-class format.
   */
  val userRead: Reads[String] = (JsPath \ "user").read[String]

  /**
   * Both keys must be present as strings. For example, `{"code":"A","replaceCode":"B"}` yields
   * `("A","B")`, while a body lacking `replaceCode` fails.
   */
  val replaceCodeRead: Reads[(String, String)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "replaceCode").read[String]
  ).tupled
}
