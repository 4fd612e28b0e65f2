/*
 * Holds one telecom record as read from a database row and sent as JSON. The Anorm parser builds a
 * TelecomOutput from the row's columns, and the implicit Play Format turns it to and from JSON.
 * There is no shared state.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * All fields except id and isEquipment are optional. warantyLength defaults to None, but because
 * isEquipment follows it with no default, a positional call must still pass both.
 */
case class TelecomOutput(id: Int,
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
                         warantyLength: Option[Int] = None,
                         isEquipment: Boolean)

object TelecomOutput {
  // Reads collect the errors of every field; writes leave out null values
  implicit val telecomFormat: Format[TelecomOutput] = Jsonx.formatCaseClass[TelecomOutput]

  /**
   * Row parser that maps each named column to one field. The non-optional getters for idtelecom
   * and isEquipment make the parse fail when that column is NULL or absent. The Option getters
   * turn SQL NULL into None.
   */
  val parser = {
    get[Int]("idtelecom") ~
    get[Option[Int]]("typetelecom") ~
    get[Option[String]]("code") ~
    get[Option[String]]("commentaire") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj")  ~
    get[Option[String]]("loginreferent")  ~
    get[Option[Int]]("codefabricant")  ~
    get[Option[Int]]("volumetransmission")  ~
    get[Option[Int]]("codegestionnaire")  ~
    get[Option[DateTime]]("dateachat") ~
    get[Option[String]]("imeitelecom") ~
    get[Option[Int]]("codereseau") ~
    get[Option[Boolean]]("lignenumerique") ~
    get[Option[Int]]("modetelecom") ~
    get[Option[Int]]("typealimentation") ~
    get[Option[Int]]("nbpiles") ~
    get[Option[Int]]("dureealimentation") ~
    get[Option[String]]("dessicant") ~
    get[Option[String]]("noserie") ~
    get[Option[Int]]("dureegarantie") ~
    get[Boolean]("isEquipment") map {
      // The pattern takes apart the left-nested ~ chain by position, so its order must match the
      // get calls above. Swapping two same-typed lines, such as codefournisseur and codefabricant,
      // would still compile but silently swap providerId and manufacturerId.
      case id~telecomType~reference~comment~providerId~updateDate~updateLogin~loginReferent~manufacturerId~
        transmissionVolume~administrator~purchaseDate~imei~networkCode~digitalLine~telecomMode~powerSupplyType~
        pileNumber~supplyTime~desiccant~serialNumber~warantyLength~isEquipment =>
        TelecomOutput(id, telecomType, reference, comment, providerId, updateDate, updateLogin, loginReferent,
          manufacturerId, transmissionVolume, administrator, purchaseDate, imei, networkCode, digitalLine, telecomMode,
          powerSupplyType, pileNumber, supplyTime, desiccant, serialNumber, warantyLength, isEquipment)
    }
  }
}
