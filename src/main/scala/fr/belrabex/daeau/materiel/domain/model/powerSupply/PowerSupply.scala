package fr.belrabex.daeau.materiel.domain.model.powerSupply

import fr.belrabex.daeau.materiel.domain.Input.PowerSupplyInput
import play.api.libs.json._
import anorm.{RowParser, ~}
import anorm.SqlParser._
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._

/**
  * Battery
  * @param id identifiant of the battery
  * @param reference reference of the battery
  * @param comment comment of the battery
  * @param powerSupplyType type of the battery
  * @param purchaseDate purchase date of the battery
  * @param warrantyTime warranty time of the battery
  * @param manufactureDate manufacture date of the battery
  * @param providerId provider of the battery
  * @param lifeTime life time of the battery
  * @param voltage voltage of the battery
  * @param serialNumber serial number of the battery
  * @param updateDate date of the last update
  * @param updateLogin login of the last update
  * @param referentLogin login of the referent
  * @param manufacturerId identifiant of the manufacturer
  * @param administrator identifiant of the administrator
  * @param networkCode network code of the battery
  */
case class PowerSupply(id: Int, reference : Option[String], comment : Option[String], powerSupplyType : Option[Int],
                       purchaseDate: Option[DateTime], warrantyTime : Option[Int], manufactureDate : Option[DateTime],
                       providerId : Option[Int], lifeTime : Option[Double], voltage: Option[Double],
                       serialNumber: Option[String], updateDate: Option[DateTime], updateLogin : Option[String],
                       referentLogin: Option[String], manufacturerId : Option[Int], administrator : Option[Int],
                       networkCode : Option[Int])

object PowerSupply {
  /**
   * Arguments are passed by position in constructor order; several share a type, so a misplaced
   * one still compiles.
   */
  def toPowerSupply(id: Int, powerSupplyInput: PowerSupplyInput): PowerSupply = {
    val powerSupply = PowerSupply(id, powerSupplyInput.reference, powerSupplyInput.comment,
      powerSupplyInput.powerSupplyType, powerSupplyInput.purchaseDate, powerSupplyInput.warrantyTime,
      powerSupplyInput.manufactureDate, powerSupplyInput.providerId, powerSupplyInput.lifeTime, powerSupplyInput.voltage,
      powerSupplyInput.serialNumber, powerSupplyInput.updateDate, powerSupplyInput.updateLogin,
      powerSupplyInput.referentLogin, powerSupplyInput.manufacturerId, powerSupplyInput.administrator,
      powerSupplyInput.networkCode)
    powerSupply
  }

  /**
   * JSON keys are the case class parameter names, so renaming a parameter changes the wire format.
   */
  implicit val powerSupplyFormat: Format[PowerSupply] = Jsonx.formatCaseClass[PowerSupply]

  val powerSupplyRead: Reads[Int] = (JsPath \ "id").read[Int]
  val powerSupplyUserRead: Reads[(Int, String)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled
  /**
   * All three keys are required; if any one is missing, the read returns a JsError.
   */
  val powerSupplyInputRead: Reads[(Int, String, PowerSupplyInput)] = ((JsPath \ "id").read[Int] and
    (JsPath \ "user").read[String] and
    (JsPath \ "powerSupply").read[PowerSupplyInput]).tupled

  /**
   * Column names map onto differently named fields: "code" fills reference, "duree" fills lifeTime
   * and "codegestionnaire" fills administrator. Only "idbatterie" is non-optional, so a NULL id
   * makes the row fail to parse, while NULL in any other column becomes None.
   */
  val parser: RowParser[PowerSupply] = {
    get[Int]("idbatterie") ~
      get[Option[String]]("code") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("type")~
      get[Option[DateTime]]("dateachat") ~
      get[Option[Int]]("dureegarantie") ~
      get[Option[DateTime]]("datefabrication") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[Double]]("duree") ~
      get[Option[Double]]("voltage") ~
      get[Option[String]]("noserie") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("loginreferent") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[Int]]("codereseau") map {
      // The pattern binds by position, not by name, so it must follow the column order above.
      // Several neighbours share a type (lifeTime and voltage are both Option[Double]), so a
      // reordering would still compile and silently swap values.
      case id ~ reference ~ comment ~ powerSupplyType ~ purchaseDate ~ warrantyTime ~ manufactureDate ~ providerId ~
        lifeTime ~ voltage ~ serialNumber ~ updateDate ~ updateLogin ~ referentLogin ~ manufacturerId ~ administrator ~
        networkCode =>
        PowerSupply(id, reference, comment, powerSupplyType, purchaseDate, warrantyTime, manufactureDate, providerId,
          lifeTime, voltage, serialNumber, updateDate, updateLogin, referentLogin, manufacturerId, administrator, networkCode)
    }
  }
}
