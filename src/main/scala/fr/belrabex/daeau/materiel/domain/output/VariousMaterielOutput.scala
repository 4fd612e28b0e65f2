/*
 * Turns a database row describing an item of miscellaneous equipment into an immutable case class,
 * and derives a Play JSON format for that class. The Anorm parser reads French-named columns (such
 * as "commentaire" or "noserie") into English-named fields, so it is the single place where the
 * two naming schemes meet.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Every field except id and isEquipment is optional, mirroring nullable columns; the defaults on
 * managerCode and isEquipment only matter when the class is built directly in code.
 */
case class VariousMaterielOutput(id: Int, reference: Option[String], comment: Option[String], materielType: Option[Int],
                                 purchaseDate: Option[DateTime], manufactureDate: Option[DateTime],
                                 providerId: Option[Int], serialNumber: Option[String], updateDate: Option[DateTime],
                                 updateLogin: Option[String], loginReferent: Option[String],
                                 manufacturerId: Option[Int], administrator: Option[Int], networkCode: Option[Int],
                                 warrantyTime: Option[Int], isShared: Option[Boolean], mobilityCode: Option[Int],
                                 rent: Option[Boolean], managerCode: Option[Int] = None,
                                 isEquipment: Boolean = false)

object VariousMaterielOutput {
  implicit val variousMaterielFormat: Format[VariousMaterielOutput] = Jsonx.formatCaseClass[VariousMaterielOutput]

  val parser: RowParser[VariousMaterielOutput] = {
    // Columns are found by name, but the tilde chain is positional: the pattern below must bind in
    // exactly this order. Swapping two columns of the same type, such as two Option[Int] values,
    // still compiles and silently fills the wrong field. An Option column gives None on SQL NULL,
    // while a NULL id or isEquipment fails the row.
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
    get[Option[Int]]("codegestionnaire") ~
    get[Boolean]("isEquipment") map {
      case id ~ reference ~ comment ~ materielType ~ purchaseDate ~ manufactureDate ~ providerId ~ serialNumber ~
        updateDate ~ updateLogin ~ loginReferent ~ manufacturerId ~ administrator ~ networkCode ~ warrantyTime ~
        isShared ~ mobilityCode ~ rent ~ managerCode ~ isEquipment  =>
      // Arguments are passed by position, so they must keep the case class's field order.
      VariousMaterielOutput(id, reference, comment, materielType, purchaseDate, manufactureDate, providerId,
        serialNumber, updateDate, updateLogin, loginReferent, manufacturerId, administrator, networkCode,
        warrantyTime, isShared, mobilityCode, rent, managerCode, isEquipment)
    }
  }
}
