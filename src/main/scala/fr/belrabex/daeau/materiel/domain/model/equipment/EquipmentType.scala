/*
 * Converts equipment type records from database rows and from JSON into one case class. The row
 * parser reads 23 nullable columns, joins them with ~ and unpacks them, in the same order, into
 * the case class. The JSON format is derived by Jsonx. inputRead parses a request body that pairs
 * a user string with an equipment type.
 */
package fr.belrabex.daeau.materiel.domain.model.equipment

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

/**
 * Every field is an Option, so a SQL null becomes None.
 */
case class EquipmentType(materielType: Option[Int], name: Option[String], provider: Option[Int], comment: Option[String],
                         updateDate: Option[DateTime], updateLogin: Option[String], startDate: Option[DateTime],
                         endDate: Option[DateTime], centralType: Option[Int], centralIntegrated: Option[Boolean],
                         sensorType: Option[Int], sensorIntegrated: Option[Boolean], telecomType: Option[Int],
                         telecomIntegrated: Option[Boolean], powerSupplyType: Option[Int],
                         powerSupplyIntegrated: Option[Boolean], variousMaterielType: Option[Int],
                         variousMaterielIntegrated: Option[Boolean], simType: Option[Int], simIntegrated: Option[Boolean],
                         manufacturerId: Option[Int], warrantyTime: Option[Int], jobExecutionId: Option[Long])

object EquipmentType {
  val parser: RowParser[EquipmentType] = {
    // A null column gives None, but a column missing from the result fails the row parse. The
    // columns map to fields only by position, so this order must match the pattern below.
    get[Option[Int]]("typeequipement") ~
      get[Option[String]]("libelle") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj")  ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[Int]]("typecentrale") ~
      get[Option[Boolean]]("centraleintegree") ~
      get[Option[Int]]("typecapteur") ~
      get[Option[Boolean]]("capteurintegree") ~
      get[Option[Int]]("typetelecom") ~
      get[Option[Boolean]]("telecomintegree") ~
      get[Option[Int]]("typealimentation") ~
      get[Option[Boolean]]("alimentationintegree") ~
      get[Option[Int]]("typedivers") ~
      get[Option[Boolean]]("diversintegree") ~
      get[Option[Int]]("typesim") ~
      get[Option[Boolean]]("simintegree") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Int]]("dureegarantie") ~
      get[Option[Long]]("jobexecutionid") map {
      // Values bind by position. Swapping two entries of the same type, such as typecentrale and
      // typecapteur, still compiles but fills the wrong fields.
      case materielType ~ name ~ provider ~ comment ~ updateDate ~
           updateLogin ~ startDate ~endDate ~ centralType ~ centralIntegrated ~
           sensorType ~ sensorIntegrated ~ telecomType ~ telecomIntegrated ~
           powerSupplyType ~ powerSupplyIntegrated ~ variousMaterielType ~
           variousMaterielIntegrated ~ simType ~ simIntegrated ~ manufacturerId ~
           warrantyTime ~ jobExecutionId
      => new EquipmentType(materielType, name, provider, comment, updateDate, updateLogin, startDate, endDate,
        centralType, centralIntegrated, sensorType, sensorIntegrated, telecomType, telecomIntegrated,
        powerSupplyType, powerSupplyIntegrated, variousMaterielType, variousMaterielIntegrated, simType, simIntegrated,
        manufacturerId, warrantyTime, jobExecutionId)
    }
  }

  /**
   * The JSON keys are the case class field names (materielType, not typeequipement). inputRead
   * finds this format implicitly when it reads input.
   */
  implicit val format: Format[EquipmentType] = Jsonx.formatCaseClass[EquipmentType]
  /**
   * Reads {"user": "...", "input": {...}} into (user, equipmentType). It fails if user is absent
   * or not a string.
   */
  val inputRead: Reads[(String, EquipmentType)] = (
    (JsPath \ "user").read[String] and
    (JsPath \ "input").read[EquipmentType]
  ).tupled
}
