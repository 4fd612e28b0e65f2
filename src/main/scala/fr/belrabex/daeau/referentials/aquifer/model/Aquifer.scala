/*
 * Models an aquifer record and converts it between database rows, JSON and an input object. Rows
 * become aquifers through the Anorm parser, which reads French-named columns. Aquifers go out as
 * JSON through writes and come in through readAquifer. The other Reads take a code from request
 * bodies, either alone or paired with an aquifer or with a replacement code.
 */
package fr.belrabex.daeau.referentials.aquifer.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only code is required; every other field may be absent, both in JSON and in the database row.
 */
case class Aquifer(
    code: Double,
    name: Option[String],
    margatCode: Option[String],
    comment: Option[String],
    extensionpartielibre: Option[Double],
    precisionextlibre: Option[Double],
    extensionpartiecaptive: Option[Double],
    precisionextcaptive: Option[Double])

object Aquifer {
  /**
   * writeNullable drops keys whose value is None, so an aquifer with only a code serialises as
   * {"code": 1.0}.
   */
  implicit val writes: OWrites[Aquifer] = (
    (JsPath \ "code").write[Double] and
    (JsPath \ "name").writeNullable[String] and
    (JsPath \ "margatCode").writeNullable[String] and
    (JsPath \ "comment").writeNullable[String] and
    (JsPath \ "extensionpartielibre").writeNullable[Double] and
    (JsPath \ "precisionextlibre").writeNullable[Double] and
    (JsPath \ "extensionpartiecaptive").writeNullable[Double] and
    (JsPath \ "precisionextcaptive").writeNullable[Double])(unlift(Aquifer.unapply))

  implicit val parser = {
    // Columns are fetched by name, but the pattern below binds them by position, so the order of
    // these gets must match the constructor's parameter order.
    get[Double]("codeaquifere") ~
    get[Option[String]]("libelle") ~
    get[Option[String]]("codemargat") ~
    get[Option[String]]("commentaire") ~
    get[Option[Double]]("extensionpartielibre") ~
    get[Option[Double]]("precisionextlibre") ~
    get[Option[Double]]("extensionpartiecaptive") ~
    get[Option[Double]]("precisionextcaptive") map {
      case code ~ name ~ gmm ~ comment ~ extensionpartielibre ~ precisionextlibre ~ extensionpartiecaptive ~ precisionextcaptive  =>
        Aquifer(code, name, gmm, comment, extensionpartielibre, precisionextlibre, extensionpartiecaptive, precisionextcaptive)
    }
  }

  /**
   * Reads the code as a JSON string, for example {"code": "12"}.
   */
  val codeRead: Reads[String] = (JsPath \ "code").read[String]

  // Macro-derived format: every field error is collected, and null values are dropped when writing
  implicit val readAquifer: Reads[Aquifer] = Jsonx.formatCaseClass[Aquifer]

  /**
   * Expects a body like {"code": "...", "aquifer": {...}}, and decodes the nested aquifer with the
   * implicit readAquifer.
   */
  val readUpdateAquifer: Reads[(String, Aquifer)] = {
    ((JsPath \ "code").read[String] and
      (JsPath \ "aquifer").read[Aquifer])
      .tupled
  }

  /**
   * Reading fails if either key is missing or its value is not a string.
   */
  val replaceCodeRead: Reads[(String, String)] = {
    ((JsPath \ "code").read[String] and
      (JsPath \ "replaceCode").read[String])
      .tupled
  }

  /**
   * The input's id becomes the aquifer code and commentaire becomes its comment.
   */
  def toAquifer(aquiInput: AquiferInput): Aquifer =
    Aquifer(
      aquiInput.id, aquiInput.name, aquiInput.margatCode, aquiInput.commentaire,
      aquiInput.extensionpartielibre.map(e => e),
      aquiInput.precisionextlibre.map(e => e),
      aquiInput.extensionpartiecaptive.map(e => e),
      aquiInput.precisionextcaptive.map(e => e))
}
