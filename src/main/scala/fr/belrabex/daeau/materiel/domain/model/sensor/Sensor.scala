/*
 * Defines the sensor record and the ways it is built: from a SensorInput with a separately
 * supplied id, from JSON through an implicit Format and three request Reads, and from a SQL row
 * through an anorm parser. Each path fills the same 24 fields, from id through managerCode, so
 * adding a field means updating the case class, toSensor, the Format and the parser together.
 */
package fr.belrabex.daeau.materiel.domain.model.sensor

import anorm.SqlParser.get
import anorm.~
import fr.belrabex.daeau.materiel.domain.Input.SensorInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import ai.x.play.json.Jsonx
/**
 * Every field except id is optional, so a sensor can exist with only its identifier; managerCode
 * alone has a default of None.
 */
case class Sensor(id: Int,
                  range: Option[String],
                  comment: Option[String],
                  sensorType: Option[Int],
                  purchaseDate: Option[DateTime],
                  warrantyTime: Option[Int],
                  manufactureDate: Option[DateTime],
                  serialNumber: Option[String],
                  length: Option[Double],
                  cellNumber: Option[String],
                  providerId: Option[Int],
                  height: Option[Double],
                  updateDate: Option[DateTime],
                  updateLogin: Option[String],
                  referentLogin: Option[String],
                  manufacturerId: Option[Int],
                  administrator: Option[Int],
                  reference: Option[String],
                  powerSupplyType: Option[Int],
                  desiccant: Option[String],
                  pileNumber: Option[Int],
                  networkCode: Option[Int],
                  supplyTime: Option[Int],
                  managerCode: Option[Int] = None)

object Sensor{
  /**
   * The id comes from the caller rather than the input, so the same SensorInput can produce
   * sensors with different ids; the other 23 fields are copied across by position unchanged.
   */
  def toSensor(id: Int, sensorInput: SensorInput): Sensor = {
    Sensor(
      id,
      sensorInput.range,
      sensorInput.comment,
      sensorInput.sensorType,
      sensorInput.purchaseDate,
      sensorInput.warrantyTime,
      sensorInput.manufactureDate,
      sensorInput.serialNumber,
      sensorInput.length,
      sensorInput.cellNumber,
      sensorInput.providerId,
      sensorInput.height,
      sensorInput.updateDate,
      sensorInput.updateLogin,
      sensorInput.referentLogin,
      sensorInput.manufacturerId,
      sensorInput.administrator,
      sensorInput.reference,
      sensorInput.powerSupplyType,
      sensorInput.desiccant,
      sensorInput.pileNumber,
      sensorInput.networkCode,
      sensorInput.supplyTime,
      sensorInput.managerCode)
  }

  /**
   * Jsonx derives both reading and writing of all 24 fields; the val has no type annotation, so
   * its type is whatever formatCaseClass returns.
   */
  implicit val sensorFormat =
    Jsonx.formatCaseClass[Sensor]

  /**
   * Only the "id" key is read, so {"id": 7} gives 7; a missing or non-integer id yields a JsError.
   */
  val sensorRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * For example {"id": 7, "user": "bob"} reads as (7, "bob"); both keys are required.
   */
  val sensorUserRead: Reads[(Int, String)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled

  /**
   * The "sensor" value is read with an implicit Reads[SensorInput], which must be in scope where
   * this compiles.
   */
  val sensorInputRead: Reads[(Int, String, SensorInput)] =
    ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String] and
      (JsPath \ "sensor").read[SensorInput]).tupled

  /**
   * Each column is read by name; every column except idcapteur may be null and becomes None.
   */
  val parser = get[Int]("idcapteur") ~ get[Option[String]]("gamme") ~
    get[Option[String]]("commentaire") ~ get[Option[Int]]("type") ~
    get[Option[DateTime]]("dateachat") ~ get[Option[Int]]("dureegarantie") ~
    get[Option[DateTime]]("datefabrication") ~ get[Option[String]]("noserie") ~
    get[Option[Double]]("longueurcable") ~ get[Option[String]]("nocellule") ~
    get[Option[Int]]("codefournisseur") ~ get[Option[Double]]("hauteur") ~
    get[Option[DateTime]]("datemaj") ~ get[Option[String]]("loginmaj") ~
    get[Option[String]]("loginreferent") ~ get[Option[Int]]("codefabricant") ~
    get[Option[Int]]("codegestionnaire") ~ get[Option[String]]("code") ~
    get[Option[Int]]("typealimentation") ~ get[Option[String]]("dessicant") ~
    get[Option[Int]]("nbpiles") ~ get[Option[Int]]("codereseau") ~
    get[Option[Int]]("dureealimentation") ~ get[Option[Int]]("codegestionnaire") map {
    // The pattern binds the 24 parsed values by position, in the same order as the ~ chain above.
    case id ~ range ~ comment ~ sensorType ~ purchaseDate ~ warrantyTime ~ manufactureDate ~ serialNumber ~ length ~
      cellNumber ~ providerId ~ height ~ updateDate ~ updateLogin ~ referentLogin ~ manufacturerId ~ administrator ~
      reference ~ powerSupplyType ~ desiccant ~ pileNumber ~ networkCode ~ supplyTime ~  managerCode =>
      Sensor(id, range, comment, sensorType, purchaseDate, warrantyTime, manufactureDate, serialNumber, length,
        cellNumber, providerId, height, updateDate, updateLogin, referentLogin, manufacturerId, administrator,
        reference, powerSupplyType, desiccant, pileNumber, networkCode, supplyTime, managerCode)
  }
}
