/*
 * Models an equipment record whose attributes are all optional except its id, and converts it
 * between three forms: an input plus an id, JSON, and a database row. The companion builds records
 * from input, derives a JSON format for the whole record, reads request bodies carrying an id, a
 * user and an input, and maps query rows onto the fields by position.
 */
package fr.belrabex.daeau.materiel.domain.model.variousMateriel

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import fr.belrabex.daeau.materiel.domain.Input.VariousMaterielInput
import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import play.api.libs.json._

/**
 * Fields other than id are Option, so an absent JSON key or a null column becomes None;
 * managerCode defaults to None when omitted.
 */
case class VariousMateriel(
    id: Int,
    reference: Option[String],
    comment: Option[String],
    materielType: Option[Int],
    purchaseDate: Option[DateTime],
    manufactureDate: Option[DateTime],
    providerId: Option[Int],
    serialNumber: Option[String],
    updateDate: Option[DateTime],
    updateLogin: Option[String],
    loginReferent: Option[String],
    manufacturerId: Option[Int],
    administrator: Option[Int],
    networkCode: Option[Int],
    warrantyTime: Option[Int],
    isShared: Option[Boolean],
    mobilityCode: Option[Int],
    rent: Option[Boolean],
    managerCode: Option[Int] = None
)

object VariousMateriel {
  /**
   * Takes the id separately because the input holds none; the arguments follow the constructor
   * order exactly.
   */
  def toVariousMateriel(id: Int,
      variousInput: VariousMaterielInput) : VariousMateriel = {
    VariousMateriel(id, variousInput.reference, variousInput.comment,
      variousInput.materielType, variousInput.purchaseDate,
      variousInput.manufactureDate, variousInput.providerId,
      variousInput.serialNumber, variousInput.updateDate, variousInput.updateLogin,
      variousInput.loginReferent, variousInput.manufacturerId, variousInput.administrator,
      variousInput.networkCode, variousInput.warrantyTime, variousInput.isShared,
      variousInput.mobilityCode, variousInput.rent, variousInput.managerCode)
  }
  /**
   * JSON keys follow the field names, such as purchaseDate, not the database column names.
   */
  implicit val variousMaterielFormat: Format[VariousMateriel] = Jsonx.formatCaseClass[VariousMateriel]

  import play.api.libs.functional.syntax._
  /**
   * A body like {"id": 3, "user": "u", "various": {...}} yields (3, "u", input); any missing key
   * fails the whole read.
   */
  val variousMaterielInputRead: Reads[(Int, String, VariousMaterielInput)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "various").read[VariousMaterielInput]
  ).tupled

  val variousMaterielRead: Reads[Int] = (JsPath \ "id").read[Int]

  val variousMaterielUserRead: Reads[(Int, String)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]).tupled

  val parser: RowParser[VariousMateriel] = {
    get[Int]("id") ~
    get[Option[String]]("code") ~
    get[Option[String]]("commentaire") ~
    get[Option[Int]]("type") ~
    get[Option[DateTime]]("dateachat") ~
    get[Option[DateTime]]("datefabrication") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("noserie") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[String]]("loginreferent") ~
    get[Option[Int]]("codefabricant") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[Int]]("codereseau") ~
    get[Option[Int]]("dureegarantie") ~
    get[Option[Boolean]]("partage") ~
    get[Option[Int]]("codemobilite") ~
    get[Option[Boolean]]("location") ~
    get[Option[Int]]("codegestionnaire") map {
      // The pattern binds values by position, so its order must match the get chain; reordering
      // one alone silently swaps same-typed values.
      case id~reference~comment~materielType~purchaseDate~manufactureDate~
        providerId~serialNumber~updateDate~updateLogin~loginReferent~
        manufacturerId~administrator~networkCode~warrantyTime~isShared~
        mobilityCode~rent~managerCode =>
          VariousMateriel(id, reference, comment, materielType, purchaseDate,
            manufactureDate, providerId, serialNumber, updateDate,
            updateLogin, loginReferent, manufacturerId, administrator,
            networkCode, warrantyTime, isShared, mobilityCode, rent, managerCode)
    }
  }
}
