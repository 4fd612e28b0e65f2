/*
 * Holds one parameter from a referential as a case class and converts it to and from its two
 * outside forms. The Anorm row parser reads a SQL row by French column names into the
 * English-named fields. The JSON Format handles the API side. Three small Reads pull single fields
 * out of request bodies. The parser and the Format share only the case class, so a new field must
 * be added to the class, the parser chain and the match pattern.
 */
package fr.belrabex.daeau.referentials.parameter.domain

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only code and name are required. Every other field defaults to None, so a Parameter can be built
 * from these two values alone.
 */
case class Parameter (code: String,
                      name: String,
                      status: Option[String] = None,
                      creationDate: Option[DateTime]= None,
                      updateDate: Option[DateTime]= None,
                      author: Option[String] = None,
                      shortLabel: Option[String]= None,
                      longLabel: Option[String]= None,
                      definition: Option[String] = None,
                      reference: Option[String]= None,
                      comment: Option[String] = None,
                      internationalName: Option[String]= None,
                      calculate: Option[String] = None,
                      nature: Option[String]= None,
                      typeParam: Option[String]= None,
                      unitReference1: Option[String]= None,
                      unitReference2: Option[String]= None,
                      unitReference3: Option[String]= None,
                      chemicalSubstance: Option[String]= None,
                      active: Option[String]= None,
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
                      jobExecutionId: Option[Long] = None)

object Parameter {
  /**
   * Columns are looked up by name, not by position. The query feeding this parser must return
   * every column listed, under exactly these names, or parsing the row fails.
   */
  def parser: RowParser[Parameter] = {
    // code and nom are read as plain String, so a NULL in either column makes the row fail to
    // parse. Every other column is read as an Option and becomes None on NULL. The "type" column
    // goes into typeParam because type is a reserved word in Scala.
    get[String]("code") ~
    get[String]("nom") ~
    get[Option[String]]("statut") ~
    get[Option[DateTime]]("datecreation") ~
    get[Option[DateTime]]("datemodification") ~
    get[Option[String]]("auteur") ~
    get[Option[String]]("libellecourt") ~
    get[Option[String]]("libellelong") ~
    get[Option[String]]("definition") ~
    get[Option[String]]("reference") ~
    get[Option[String]]("commentaires") ~
    get[Option[String]]("nominternational") ~
    get[Option[String]]("calcule") ~
    get[Option[String]]("nature") ~
    get[Option[String]]("type")  ~
    get[Option[String]]("unitereference1") ~
    get[Option[String]]("unitereference2") ~
    get[Option[String]]("unitereference3") ~
    get[Option[String]]("codificationsubstancechimique") ~
    get[Option[String]]("actif") ~
    get[Option[String]]("codefraction") ~
    get[Option[String]]("codesupportdefault") ~
    get[Option[String]]("bancarise") ~
    get[Option[String]]("codeparametrescalcul") ~
    get[Option[String]]("codecas") ~
    get[Option[String]]("codesinternes") ~
    get[Option[String]]("unitereference4") ~
    get[Option[String]]("unitereference5") ~
    get[Option[String]]("unitereference6") ~
    get[Option[String]]("codesise") ~
    get[Option[Double]]("lddefault") ~
    get[Option[Double]]("lqdefault") ~
    get[Option[Long]]("job_execution_id") map {
      
      // The binders must follow the same order as the get calls above. Most are Option[String], so
      // swapping two would still compile but would put values in the wrong fields.
      case code~name~status~creationDate~updateDate~author~shortLabel~longLabel~definition~
      reference~comment~internationalName~calculate~nature~typeParam~unitReference1~
      unitReference2~unitReference3~chemicalSubstance~active~fractionCode~defaultSupportCode~
      banked~computedParameterCode~casCode~internalCode~unitReference4~unitReference5~unitReference6~
      siseCode~ld~lq~jobExecutionId =>
        new Parameter(
          code = code,
          name = name,
          status = status,
          creationDate = creationDate,
          updateDate = updateDate,
          author = author,
          shortLabel = shortLabel,
          longLabel = longLabel,
          definition = definition,
          reference = reference,
          comment = comment,
          internationalName = internationalName,
          calculate = calculate,
          nature = nature,
          typeParam = typeParam,
          unitReference1 = unitReference1,
          unitReference2 = unitReference2,
          unitReference3 = unitReference3,
          chemicalSubstance = chemicalSubstance,
          active = active,
          fractionCode = fractionCode,
          defaultSupportCode = defaultSupportCode,
          banked = banked,
          computedParameterCode = computedParameterCode,
          casCode = casCode,
          internalCode = internalCode,
          unitReference4 = unitReference4,
          unitReference5 = unitReference5,
          unitReference6 = unitReference6,
          siseCode = siseCode,
          ld = ld,
          lq = lq,
          jobExecutionId = jobExecutionId
        )
    }
  }

  /**
   * Reads the "code" field of a request body. The read fails with a JsError if the field is
   * missing or is not a string.
   */
  val codeRead: Reads[String] = (__ \ "code").read[String]
  val userRead: Reads[String] = (__ \ "user").read[String]
  /**
   * Both fields are required. For example, {"code":"A","replaceCode":"B"} yields ("A","B"), and
   * leaving out either field gives a JsError.
   */
  val replaceCodeRead: Reads[(String, String)] = ((__ \ "code").read[String] and (__ \ "replaceCode").read[String]).tupled

  /**
   * The type is a Format, so this one implicit serves both reading and writing, even though it is
   * named writes. Jsonx is used because Play's standard macro is limited to 22 fields and this
   * class has 33. The JSON keys are the Scala field names, such as typeParam, not the database
   * column names.
   */
  implicit val writes: Format[Parameter] = Jsonx.formatCaseClass[Parameter]
}
