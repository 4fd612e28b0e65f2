/*
 * Watermass is one water-mass record, built from a database row by an anorm parser and turned to
 * and from JSON with Play JSON. The parser joins one column reader per field with ~ and unpacks
 * the chained result into the case class, in declaration order. On the JSON side, writes
 * serialises a record, and three Reads decode request bodies: a code alone, a code with a full
 * record, or a code with a replacement code.
 */
package fr.belrabex.daeau.referentials.watermass.model

import ai.x.play.json.Jsonx
import anorm.{RowParser, ~}
import anorm.SqlParser.get
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class Watermass(code : String,
                     europeanCode : Option[String] = None,
                     label : Option[String] = None,
                     insertionDate : Option[DateTime] = None,
                     acronym : Option[String] = None,
                     reportingYear : Option[DateTime] = None,
                     surface : Option[Double] = None,
                     surfaceUnderCover : Option[Double] = None,
                     precision : Option[String] = None,
                     multiBasin : Option[String] = None,
                     multiCountry : Option[String] = None,
                     undergroundType : Option[String] = None,
                     freeFlowCaptive : Option[String] = None,
                     freeFlow : Option[String] = None,
                     captiveFlow : Option[String] = None,
                     freeMajorityFlow : Option[String] = None,
                     captiveMajorityFlow : Option[String] = None,
                     karst : Option[String] = None,
                     coastalFringe : Option[String] = None,
                     grouping : Option[String] = None,
                     comment : Option[String] = None,
                     watermassType : Option[Double] = None)

object Watermass {
  def parser: RowParser[Watermass] = {
    // code_me is read as a plain String, not an Option, so a row whose code_me is null fails to
    // parse, while every other column may be null and becomes None.
    get[String]("code_me") ~
      get[Option[String]]("code_europeen") ~
      get[Option[String]]("libelle") ~
      get[Option[DateTime]]("date_insertion") ~
      get[Option[String]]("acronyme_operateur") ~
      get[Option[DateTime]]("annee_rapportage") ~
      get[Option[Double]]("surface") ~
      get[Option[Double]]("surface_sous_couverture") ~
      get[Option[String]]("precision_ssc") ~
      get[Option[String]]("multi_bassin") ~
      get[Option[String]]("multi_pays") ~
      get[Option[String]]("type_souterrain") ~
      get[Option[String]]("ecoul_libre_captif_dis") ~
      get[Option[String]]("ecoul_libre") ~
      get[Option[String]]("ecoul_captif") ~
      get[Option[String]]("ecoul_maj_libre") ~
      get[Option[String]]("ecoul_maj_captif") ~
      get[Option[String]]("karstique") ~
      get[Option[String]]("frange_littorale") ~
      get[Option[String]]("regroupees") ~
      get[Option[String]]("commentaire") ~
      get[Option[Double]]("type") map {
      // Values are bound by position, so this pattern must follow the getters' order; swapping two
      // Option[String] columns would still compile but put values in the wrong fields.
      case code ~ europeanCode ~ label ~ insertionDate ~ acronym ~ reportingYear ~ surface ~
        surfaceUnderCover ~ precision ~ multiBasin ~ multiCountry ~ undergroundType ~ freeFlowCaptive ~ freeFlow ~
        captiveFlow ~ freeMajorityFlow ~ captiveMajorityFlow ~ karst ~ coastalFringe ~ grouping ~ comment ~ watermassType =>
        Watermass(code, europeanCode, label, insertionDate, acronym, reportingYear, surface, surfaceUnderCover,
          precision, multiBasin, multiCountry, undergroundType, freeFlowCaptive, freeFlow, captiveFlow, freeMajorityFlow,
          captiveMajorityFlow, karst, coastalFringe, grouping, comment, watermassType)
    }
  }

  /**
   * Keys are the case-class field names (for example europeanCode), not the column names, and
   * fields holding None are left out.
   */
  implicit val writes: OWrites[Watermass] = Json.writes[Watermass]
  val codeRead: Reads[String] = (JsPath \ "code").read[String]
  /**
   * Expects a body like {"code": "X", "watermass": {...}}, where the inner object uses the field
   * names that writes produces, and returns the outer code paired with the decoded record.
   */
  val watermassUpdateRead: Reads[(String, Watermass)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "watermass").read(Jsonx.formatCaseClass[Watermass])
    ).tupled
  /**
   * A body {"code": "A", "replaceCode": "B"} yields ("A", "B"); if either key is missing or not a
   * string, the read fails.
   */
  val replaceCodeRead: Reads[(String, String)] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "replaceCode").read[String]
    ).tupled
}
