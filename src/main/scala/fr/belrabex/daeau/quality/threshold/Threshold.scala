/*
 * Models a quality threshold and converts it between database rows and JSON. The row parser reads
 * French-named columns into the case class, and the JSON reader and writer use the field names as
 * keys. toThresholdWithCorrectType rebuilds a threshold with its type remapped through
 * QualityUtil.
 */
package fr.belrabex.daeau.quality.threshold
import fr.belrabex.utils.QualityUtil
import anorm.{RowParser, SqlParser, ~}
import play.api.libs.json.{JsPath, OWrites, Reads}
import play.api.libs.functional.syntax._

case class Threshold (
  code: Int,
  name: String,
  comment: Option[String],
  referenceCode: Option[String],
  status: Option[Int],
  thresholdType: Option[String]
)
object Threshold {
  implicit val writes: OWrites[Threshold] = (
    (JsPath \ "code").write[Int] and
      (JsPath \ "name").write[String] and
      (JsPath \ "comment").writeNullable[String] and
      (JsPath \ "referenceCode").writeNullable[String] and
      (JsPath \ "status").writeNullable[Int] and
      (JsPath \ "thresholdType").writeNullable[String]
    )(unlift(Threshold.unapply))

  /**
   * Columns map as libelle to name, commentaire to comment, codereference to referenceCode, statut
   * to status and champ to thresholdType. Only code and libelle are read as non-Option, so in
   * Anorm a null in either fails the row.
   */
  implicit val parser: RowParser[Threshold] = {
      SqlParser.get[Int]("code") ~
      SqlParser.get[String]("libelle") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[String]]("codereference") ~
      SqlParser.get[Option[Int]]("statut") ~
      SqlParser.get[Option[String]]("champ")
  } map {
      case code~name~comment ~referenceCode ~status~thresholdType =>
        Threshold(code, name, comment, referenceCode, status, thresholdType)
  }

  /**
   * Reads only the top-level "id" as an Int and ignores the other threshold fields.
   */
  val thresholdIdRead: Reads[Int] =
      (JsPath \ "id").read[Int]

  /**
   * Not implicit, so callers must pass it explicitly; absent optional keys become None, while a
   * missing code or name fails validation.
   */
  val thresholdRead: Reads[Threshold] = (
    (JsPath \ "code").read[Int] and
      (JsPath \ "name").read[String] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "referenceCode").readNullable[String] and
      (JsPath \ "status").readNullable[Int] and
      (JsPath \ "thresholdType").readNullable[String]
    )(Threshold.apply _)

  /**
   * Copies every field unchanged except thresholdType, which is replaced by
   * QualityUtil.getThresholdType's result for the stored value.
   */
  def toThresholdWithCorrectType(th: Threshold) = Threshold(
    th.code,
    th.name,
    th.comment,
    th.referenceCode,
    th.status,
    QualityUtil.getThresholdType(th.thresholdType)
  )

}
