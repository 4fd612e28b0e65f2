/*
 * Defines a record with an id and twenty-one optional attributes, and converts it between JSON, a
 * database row, and a TelecomInput paired with an id. Both toTelecom and the row parser build the
 * record by position, so their argument order must follow the constructor. The three Reads values
 * extract an id, a user and an input payload from request JSON without building a record.
 */
package fr.belrabex.daeau.materiel.domain.model.telecom

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.Input.TelecomInput
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._

/**
 * Every attribute except id is optional, so a partly filled row or payload still yields a record;
 * warantyLength alone defaults to None.
 */
case class Telecom (
    id: Int,
    telecomType: Option[Int],
    reference: Option[String],
    comment: Option[String],
    providerId: Option[Int],
    updateDate: Option[DateTime],
    updateLogin: Option[String],
    loginReferent: Option[String],
    manufacturerId: Option[Int],
    transmissionVolume: Option[Int],
    administrator: Option[Int],
    purchaseDate: Option[DateTime],
    imei: Option[String],
    networkCode: Option[Int],
    digitalLine: Option[Boolean],
    telecomMode: Option[Int],
    powerSupplyType: Option[Int],
    pileNumber: Option[Int],
    supplyTime: Option[Int],
    desiccant: Option[String],
    serialNumber: Option[String],
    warantyLength: Option[Int] = None
)
object Telecom {
  /**
   * Copies each input field in constructor order and takes the id from the caller, so an id of 5
   * gives Telecom(5, ...) with the input's values unchanged.
   */
  def toTelecom(id: Int, telecomInput: TelecomInput): Telecom = Telecom(id, telecomInput.telecomType,
    telecomInput.reference, telecomInput.comment, telecomInput.providerId, telecomInput.updateDate,
    telecomInput.updateLogin, telecomInput.loginReferent, telecomInput.manufacturerId,
    telecomInput.transmissionVolume, telecomInput.administrator, telecomInput.purchaseDate,
    telecomInput.imei, telecomInput.networkCode, telecomInput.digitalLine, telecomInput.telecomMode,
    telecomInput.powerSupplyType, telecomInput.pileNumber, telecomInput.supplyTime,
    telecomInput.desiccant, telecomInput.serialNumber, telecomInput.warantyLength
  )

  // Generated format for a case class with more than 22 fields' worth of tuple helpers; null fields are omitted on write
  implicit val telecomFormat : Format[Telecom] = Jsonx.formatCaseClass[Telecom]

  /**
   * Reads only the "id" key and ignores any other keys, so {"id": 7, "x": 1} gives 7.
   */
  val telecomRead: Reads[Int] =
    (JsPath \ "id").read[Int]

  /**
   * {"id": 3, "user": "u"} gives (3, "u"); if either key is missing or has the wrong type, the
   * result is a JsError.
   */
  val telecomUserRead: Reads[(Int, String)] = (
      (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]
  ).tupled

  /**
   * The "telecom" object is decoded with the implicit Reads[TelecomInput] in scope, and a failure
   * on any of the three paths fails the whole read.
   */
  val telecomInputRead: Reads[(Int, String, TelecomInput)] = (
      (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "telecom").read[TelecomInput]
  ).tupled

  /**
   * Columns are read by name and map to None when NULL, except idtelecom, which must be non-null
   * or the row fails to parse.
   */
  val parser = get[Int]("idtelecom") ~ get[Option[Int]]("typetelecom") ~ get[Option[String]]("code") ~
    get[Option[String]]("commentaire") ~ get[Option[Int]]("codefournisseur") ~ get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~ get[Option[String]]("loginreferent") ~ get[Option[Int]]("codefabricant") ~
    get[Option[Int]]("volumetransmission") ~ get[Option[Int]]("codegestionnaire") ~ get[Option[DateTime]]("dateachat") ~
    get[Option[String]]("imeitelecom") ~ get[Option[Int]]("codereseau") ~ get[Option[Boolean]]("lignenumerique") ~
    get[Option[Int]]("modetelecom") ~ get[Option[Int]]("typealimentation") ~ get[Option[Int]]("nbpiles") ~
    get[Option[Int]]("dureealimentation") ~ get[Option[String]]("dessicant") ~ get[Option[String]]("noserie") ~
    get[Option[Int]]("dureegarantie") map
    { case id ~ telecomType ~ reference ~ comment ~ providerId ~ updateDate ~ updateLogin ~ loginReferent ~
      manufacturerId ~ transmissionVolume ~ administrator ~ purchaseDate ~ imei ~ networkCode ~ digitalLine ~
      telecomMode ~ powerSupplyType ~ pileNumber ~ supplyTime ~ desiccant ~ serialNumber ~ warantyLength =>
      Telecom(
        id, telecomType, reference, comment, providerId, updateDate, updateLogin, loginReferent, manufacturerId,
        transmissionVolume, administrator, purchaseDate, imei, networkCode, digitalLine, telecomMode, powerSupplyType,
        pileNumber, supplyTime, desiccant, serialNumber, warantyLength) }
}
