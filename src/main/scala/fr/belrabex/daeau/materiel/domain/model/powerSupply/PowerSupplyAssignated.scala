/*
 * Turns a database row about a power supply and its site situation into a PowerSupplyAssignated
 * value, and gives that value a JSON format. The Anorm parser reads nineteen columns one by one,
 * chains them with ~, and then pattern-matches the chain into the case class in constructor order.
 */
package fr.belrabex.daeau.materiel.domain.model.powerSupply

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.Format

object PowerSupplyAssignated {
  /**
   * The JSON keys are the case class field names, such as id and reference, not the column names,
   * so the JSON shape and the SQL shape can change independently.
   */
  implicit val powerSupplyAssignatedFormat: Format[PowerSupplyAssignated] = Jsonx.formatCaseClass[PowerSupplyAssignated]

  /**
   * Every column is read as an Option, so a NULL value becomes None; a column missing from the
   * result set still makes the row fail.
   */
  val parser: RowParser[PowerSupplyAssignated] = {
    get[Option[Int]]("idbatterie") ~
      get[Option[String]]("code") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("type") ~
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
      get[Option[Int]]("codesite") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") map {

      // The match is positional: swapping two columns of the same type, such as dureegarantie and
      // codefournisseur, would still compile but fill the wrong fields.
      case idbattery ~ code ~ comment ~ powerSupplyType ~ dateAchat ~ dureeGarantie ~ dateFabrication ~
        codeFournisseur ~ duree ~ voltage ~ noSerie ~ dateMaj ~ loginMaj ~ loginReferent ~ codeFabricant ~
        codeGestionnaire ~ codeSite ~ dateSituation ~ dateFinSituation =>
        // Some fields are renamed here: idbatterie goes to id, code to reference, duree to
        // lifeTime and codegestionnaire to administrator.
        PowerSupplyAssignated(idbattery, code, comment, powerSupplyType, dateAchat, dureeGarantie, dateFabrication,
          codeFournisseur, duree, voltage, noSerie, dateMaj, loginMaj, loginReferent, codeFabricant, codeGestionnaire,
          codeSite, dateSituation, dateFinSituation)
    }
  }

}

/**
 * Every field is optional, so partly filled rows or JSON still build a value.
 */
case class PowerSupplyAssignated (
                                id: Option[Int],
                                reference: Option[String],
                                comment: Option[String],
                                powerSupplyType: Option[Int],
                                purchaseDate: Option[DateTime],
                                warrentyDuration: Option[Int],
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
                                siteCode: Option[Int],
                                situationDate: Option[DateTime],
                                situationEndDate: Option[DateTime]
                               )
