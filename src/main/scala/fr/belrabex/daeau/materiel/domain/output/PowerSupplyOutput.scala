/*
 * Turns a power-supply database row into an immutable record and converts that record to and from
 * JSON. The companion's Anorm parser reads eighteen named columns in a fixed order and builds the
 * case class from them. The implicit Format lets Play JSON read and write the same record, so a
 * query used with this parser must select every listed column name.
 */
package fr.belrabex.daeau.materiel.domain.output

import anorm.{~, RowParser, SqlParser}
import org.joda.time.DateTime
import play.api.libs.json._
import ai.x.play.json.Jsonx

/**
 * Every field except id and isEquipment is an Option, so a NULL in those nullable columns becomes
 * None rather than a failed parse.
 */
case class PowerSupplyOutput(id: Int,
                          reference: Option[String],
                          comment: Option[String],
                          powerSupplyType: Option[Int],
                          purchaseDate: Option[DateTime],
                          warrantyTime: Option[Int],
                          manufactureDate: Option[DateTime],
                          providerId: Option[Int],
                          lifeTime: Option[Double],
                          voltage: Option[Double],
                          serialNumber: Option[String],
                          updateDate: Option[DateTime],
                          updateLogin: Option[String],
                          referentLogin: Option[String],
                          manufacturerId: Option[Int],
                          administrator: Option[Int],
                          networkCode: Option[Int],
                          isEquipment: Boolean)

object PowerSupplyOutput {
  /**
   * JSON keys come from the case class field names, such as reference and providerId, not from the
   * database column names.
   */
  implicit val powerSupplyFormat: Format[PowerSupplyOutput] = Jsonx.formatCaseClass[PowerSupplyOutput]

  val parser: RowParser[PowerSupplyOutput] = {
    // The parse fails for a row that lacks any named column, or that holds NULL in idbatterie or
    // isEquipment, since only those two columns are read as non-optional.
    SqlParser.get[Int]("idbatterie") ~
      SqlParser.get[Option[String]]("code") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[Int]]("type") ~
      SqlParser.get[Option[DateTime]]("dateachat") ~
      SqlParser.get[Option[Int]]("dureegarantie") ~
      SqlParser.get[Option[DateTime]]("datefabrication") ~
      SqlParser.get[Option[Int]]("codefournisseur") ~
      SqlParser.get[Option[Double]]("duree") ~
      SqlParser.get[Option[Double]]("voltage") ~
      SqlParser.get[Option[String]]("noserie") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[String]]("loginreferent") ~
      SqlParser.get[Option[Int]]("codefabricant") ~
      SqlParser.get[Option[Int]]("codegestionnaire") ~
      SqlParser.get[Option[Int]]("codereseau") ~
      SqlParser.get[Boolean]("isEquipment") map {
      // The pattern binds values in the same order as the parser chain, so the column "code"
      // becomes reference and "codefournisseur" becomes providerId; adding or moving a column
      // means changing both places.
      case id ~ reference ~ comment ~ powerSupplyType ~ purchaseDate ~ warrantyTime ~ manufactureDate ~ providerId ~
        lifeTime ~ voltage ~ serialNumber ~ updateDate ~ updateLogin ~ referentLogin ~ manufacturerId ~ administrator ~
        networkCode ~ isEquipment =>
        // The arguments are positional, so swapping two fields of the same type, such as
        // providerId and manufacturerId, would still compile but store each value in the wrong
        // field.
        PowerSupplyOutput(
          id, reference, comment, powerSupplyType, purchaseDate, warrantyTime, manufactureDate, providerId, lifeTime,
          voltage, serialNumber, updateDate, updateLogin, referentLogin, manufacturerId, administrator, networkCode,
          isEquipment
        )
    }
  }
}
