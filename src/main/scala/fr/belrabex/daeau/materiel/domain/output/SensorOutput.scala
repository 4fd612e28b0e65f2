/*
 * Maps a sensor row from a SQL result set to a 25-field output record, and serializes that record
 * to and from JSON. The Anorm parser reads named columns, chains them with `~`, and then
 * destructures the chain into the case class by position. The implicit JSON format lets Play turn
 * the same record into a response body.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Every field except id and isEquipment is an Option, so nullable columns and missing JSON keys
 * become None. The field order here must match the argument order the parser passes to the
 * constructor.
 */
case class SensorOutput(
                         id: Int,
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
                         managerCode: Option[Int] = None,
                         isEquipment: Boolean
                       )

object SensorOutput {

  /**
   * Jsonx builds the format because the class has 25 fields, which is more than the 22 that Play's
   * standard JSON macros can handle.
   */
  implicit val sensorFormat: Format[SensorOutput] = Jsonx.formatCaseClass[SensorOutput]

  /**
   * A null in an Option-typed column gives None. A null or missing value in the plain Int or
   * Boolean columns makes the whole row fail to parse.
   */
  val parser: RowParser[SensorOutput] = {
    // This chain, the pattern below and the constructor call must keep the same order. Adding a
    // field means editing all three.
    SqlParser.get[Int]("idcapteur") ~
      SqlParser.get[Option[String]]("gamme") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[Int]]("type") ~
      SqlParser.get[Option[DateTime]]("dateachat") ~
      SqlParser.get[Option[Int]]("dureegarantie") ~
      SqlParser.get[Option[DateTime]]("datefabrication") ~
      SqlParser.get[Option[String]]("noserie") ~
      SqlParser.get[Option[Double]]("longueurcable") ~
      SqlParser.get[Option[String]]("nocellule") ~
      SqlParser.get[Option[Int]]("codefournisseur") ~
      SqlParser.get[Option[Double]]("hauteur") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[String]]("loginreferent") ~
      SqlParser.get[Option[Int]]("codefabricant") ~
      SqlParser.get[Option[Int]]("codegestionnaire") ~
      SqlParser.get[Option[String]]("code") ~
      SqlParser.get[Option[Int]]("typealimentation") ~
      SqlParser.get[Option[String]]("dessicant") ~
      SqlParser.get[Option[Int]]("nbpiles") ~
      SqlParser.get[Option[Int]]("codereseau") ~
      SqlParser.get[Option[Int]]("dureealimentation") ~
      SqlParser.get[Option[Int]]("codegestionnaire") ~
      SqlParser.get[Boolean]("isEquipment") map {
      // Names bind by position in the left-nested `~` chain, not by column name.
      case id ~ range ~ comment ~ sensorType ~ purchaseDate ~ warrantyTime ~
        manufactureDate ~ serialNumber ~ length ~ cellNumber ~ providerId ~ height ~
        updateDate ~ updateLogin ~ referentLogin ~ manufacturerId ~ administrator ~
        reference ~ powerSupplyType ~ desiccant ~ pileNumber ~ networkCode ~ supplyTime ~ managerCode ~
        isEquipment=> SensorOutput(
        id, range, comment, sensorType, purchaseDate, warrantyTime,
        manufactureDate, serialNumber, length, cellNumber, providerId, height, updateDate,
        updateLogin, referentLogin, manufacturerId, administrator, reference, powerSupplyType, desiccant,
        pileNumber, networkCode, supplyTime, managerCode, isEquipment
      )
    }
  }
}
