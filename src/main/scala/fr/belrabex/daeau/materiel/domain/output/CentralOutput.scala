/*
 * Turns a database row about a central unit into a typed record and lets that record travel as
 * JSON. The companion's parser reads each column by name and links them with anorm's ~. A pattern
 * match then splits the chain back into values and builds the case class in constructor order. The
 * implicit Format reads and writes the same case class for Play JSON.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Only id and isEquipment are required; every other field is an Option, so a missing or null value
 * stays None instead of failing.
 */
case class CentralOutput (id : Int,
                          reference : Option[String],
                          comment : Option[String],
                          centralType : Option[Int],
                          purchaseDate : Option[DateTime],
                          warrantyTime : Option[Int],
                          manufactureDate : Option[DateTime],
                          providerId : Option[Int],
                          serialNumber : Option[String],
                          thresholdOverrun : Option[String],
                          manufacturerId : Option[Int],
                          updateDate : Option[DateTime],
                          callFrequency : Option[Int],
                          callHour : Option[Int],
                          updateLogin : Option[String],
                          referentLogin : Option[String],
                          pileNumber : Option[Int],
                          powerSupplyType : Option[Int],
                          transmissionVolume : Option[Int],
                          administrator : Option[Int],
                          desiccant : Option[String],
                          networkCode : Option[Int],
                          supplyTime : Option[Int],
                          telecomType : Option[Int],
                          managerCode : Option[Int] = None,
                          isEquipment : Boolean
                         )

object CentralOutput {
  /**
   * The case class has 26 fields, more than Play's own Json.format macro handles (22), so Jsonx
   * builds the Format instead.
   */
  implicit val sensorFormat: Format[CentralOutput] = Jsonx.formatCaseClass[CentralOutput]

  /**
   * Column names differ from field names, for example "code" fills reference and "commentaire"
   * fills comment, so renaming a column means editing the matching string here.
   */
  val parser: RowParser[CentralOutput] = {
      // get[Int] and get[Boolean] fail the row if the column is null or absent, while each
      // get[Option[...]] yields None on a null value.
      SqlParser.get[Int]("idcentrale") ~
      SqlParser.get[Option[String]]("code") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[Int]]("type") ~
      SqlParser.get[Option[DateTime]]("dateachat") ~
      SqlParser.get[Option[Int]]("dureegarantie") ~
      SqlParser.get[Option[DateTime]]("datefabrication") ~
      SqlParser.get[Option[Int]]("codefournisseur") ~
      SqlParser.get[Option[String]]("noserie") ~
      SqlParser.get[Option[String]]("seuildepassement") ~
      SqlParser.get[Option[Int]]("codefabricant") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[Int]]("frequenceappel") ~
      SqlParser.get[Option[Int]]("heureappel") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[String]]("loginreferent") ~
      SqlParser.get[Option[Int]]("nbpiles") ~
      SqlParser.get[Option[Int]]("typealimentation") ~
      SqlParser.get[Option[Int]]("volumetransmission") ~
      SqlParser.get[Option[Int]]("codegestionnaire") ~
      SqlParser.get[Option[String]]("dessicant") ~
      SqlParser.get[Option[Int]]("codereseau") ~
      SqlParser.get[Option[Int]]("dureealimentation") ~
      SqlParser.get[Option[Int]]("typetelecom") ~
      SqlParser.get[Option[Int]]("codegestionnaire") ~
      SqlParser.get[Boolean]("isEquipment") map {
      // Because ~ groups to the left, this pattern takes the nested pairs apart in the chain's
      // order. A column added above must go in the same position here and in the constructor call,
      // or values shift into the wrong fields.
      case id~reference~comment~centralType~purchaseDate~warrantyTime~manufactureDate~providerId~serialNumber~
        thresholdOverrun~manufacturerId~updateDate~callFrequency~callHour~updateLogin~referentLogin~pileNumber~
        powerSupplyType~transmissionVolume~administrator~desiccant~networkCode~supplyTime~telecomType~managerCode~
        isEquipment
      => CentralOutput(id, reference, comment, centralType, purchaseDate, warrantyTime,manufactureDate, providerId,
        serialNumber, thresholdOverrun, manufacturerId, updateDate, callFrequency, callHour, updateLogin, referentLogin,
        pileNumber, powerSupplyType, transmissionVolume, administrator, desiccant, networkCode, supplyTime, telecomType, managerCode,
        isEquipment)
    }
  }

}
