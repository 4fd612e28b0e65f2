/*
 * Represents one equipment record with its component links, purchase, update and site-situation
 * data as a case class of 30 optional fields. A database row becomes an instance through the Anorm
 * parser in the companion object, and the same class is read and written as JSON through an
 * implicit Jsonx format. Every field is an Option, so a SQL NULL or absent JSON value becomes None
 * rather than failing.
 */
package fr.belrabex.daeau.materiel.domain.model.equipment

import anorm.{RowParser, ~}
import anorm.SqlParser._
import org.joda.time.DateTime
import ai.x.play.json.Jsonx

/**
 * Each component kind (central, sensor, telecom, power supply, various, SIM) has an id paired with
 * an integrated flag; the two are independent Options, so either may be None without the other.
 */
case class EquipmentAssignated(
  equipmentId: Option[Int],
  equipmentType: Option[Int],
  centralId: Option[Int],
  centralIntegrated: Option[Boolean],
  sensorId: Option[Int],
  sensorIntegrated: Option[Boolean],
  telecomId: Option[Int],
  telecomIntegrated: Option[Boolean],
  powerSupplyId: Option[Int],
  powerSupplyIntegrated: Option[Boolean],
  variousMaterielId: Option[Int],
  variousMaterielIntegrated: Option[Boolean],
  comment: Option[String],
  purchaseDate: Option[DateTime],
  warrentyDuration: Option[Int],
  manufactureDate: Option[DateTime],
  providerId: Option[Int],
  serialNumber: Option[String],
  administrator: Option[Int],
  updateDate: Option[DateTime],
  updateLogin: Option[String],
  simId: Option[Int],
  simIntegrated: Option[Boolean],
  networkCode: Option[Int],
  reference: Option[String],
  supplyDuration: Option[Int],
  siteCode: Option[Int],
  situationDate: Option[DateTime],
  situationEndDate: Option[DateTime],
  manufacturerId: Option[Long]
)

object EquipmentAssignated {
  /**
   * Jsonx is used because Play JSON's own case-class macros stop at 22 fields and this class has
   * 30; the JSON keys are the Scala field names, not the database column names.
   */
  implicit val equipmentAssignatedFormat = Jsonx.formatCaseClass[EquipmentAssignated]
 
  /**
   * Fails the row if any named column is absent from the result set; a present column holding NULL
   * yields None.
   */
  val parser: RowParser[EquipmentAssignated] = {
    // Column names differ from field names, for example "code" fills reference and
    // "codegestionnaire" fills administrator, so renaming a column means editing only its get
    // here.
    get[Option[Int]]("idequipement") ~
    get[Option[Int]]("typeequipement") ~
    get[Option[Int]]("idcentrale") ~
    get[Option[Boolean]]("centraleintegree") ~
    get[Option[Int]]("idcapteur") ~
    get[Option[Boolean]]("capteurintegree") ~
    get[Option[Int]]("idtelecom") ~
    get[Option[Boolean]]("telecomintegree") ~
    get[Option[Int]]("idalimentation") ~
    get[Option[Boolean]]("alimentationintegree") ~
    get[Option[Int]]("iddivers") ~
    get[Option[Boolean]]("diversintegree") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("dateachat") ~
    get[Option[Int]]("dureegarantie") ~
    get[Option[DateTime]]("datefabrication") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("noserie") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[Int]]("idsim") ~
    get[Option[Boolean]]("simintegree") ~
    get[Option[Int]]("codereseau") ~
    get[Option[String]]("code") ~
    get[Option[Int]]("dureealimentation") ~
    get[Option[Int]]("codesite") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[Long]]("codefabricant") map {
      // The ~ chain nests to the left and this pattern takes it apart by position, so its order
      // must match the get calls above exactly; moving one get without moving its binding shifts
      // every later value.
      case equipmentId ~
           equipmentType ~
           centralId ~
           centralIntegrated ~
           sensorId ~
           sensorIntegrated ~
           telecomId ~
           telecomIntegrated ~
           powerSupplyId ~
           powerSupplyIntegrated ~
           variousMaterielId ~
           variousMaterielIntegrated ~
           comment ~
           purchaseDate ~
           warrentyDuration ~
           manufactureDate ~
           providerId ~
           serialNumber ~
           administrator ~
           updateDate ~
           updateLogin ~
           simId ~
           simIntegrated ~
           networkCode ~
           reference ~
           supplyDuration ~
           siteCode ~
           situationDate ~
           situationEndDate ~
           manufacturerId =>
        // The type ascriptions only check types, and many neighbouring fields share Option[Int],
        // so a swapped argument still compiles; the order must follow the case class parameters.
        EquipmentAssignated(
          equipmentId: Option[Int],
          equipmentType: Option[Int],
          centralId: Option[Int],
          centralIntegrated: Option[Boolean],
          sensorId: Option[Int],
          sensorIntegrated: Option[Boolean],
          telecomId: Option[Int],
          telecomIntegrated: Option[Boolean],
          powerSupplyId: Option[Int],
          powerSupplyIntegrated: Option[Boolean],
          variousMaterielId: Option[Int],
          variousMaterielIntegrated: Option[Boolean],
          comment: Option[String],
          purchaseDate: Option[DateTime],
          warrentyDuration: Option[Int],
          manufactureDate: Option[DateTime],
          providerId: Option[Int],
          serialNumber: Option[String],
          administrator: Option[Int],
          updateDate: Option[DateTime],
          updateLogin: Option[String],
          simId: Option[Int],
          simIntegrated: Option[Boolean],
          networkCode: Option[Int],
          reference: Option[String],
          supplyDuration: Option[Int],
          siteCode: Option[Int],
          situationDate: Option[DateTime],
          situationEndDate: Option[DateTime],
          manufacturerId: Option[Long]
      )
    }
  }
}
