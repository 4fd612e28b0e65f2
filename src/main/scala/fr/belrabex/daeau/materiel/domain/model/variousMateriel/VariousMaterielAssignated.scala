/*
 * Turns one SQL row into an equipment record and gives that record a JSON format. The Anorm parser
 * reads sixteen columns as a ~ chain, and the map step unpacks that chain by position into the
 * case class constructor.
 */
package fr.belrabex.daeau.materiel.domain.model.variousMateriel

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only id is required; every other field becomes None when its column is NULL.
 */
case class VariousMaterielAssignated(id: Int, reference: Option[String], comment: Option[String],
                                     materielType: Option[Int], purchaseDate: Option[DateTime],
                                     warrentyDuration: Option[Int], manufactureDate: Option[DateTime],
                                     providerId: Option[Int], serialNumber: Option[String],
                                     updateDate: Option[DateTime], updateLogin: Option[String],
                                     loginReferent: Option[String], manufacturerId: Option[Int],
                                     administrator: Option[Int], siteCode: Option[Int], situationDate: Option[DateTime])

object VariousMaterielAssignated {
  /**
   * Implicit so that Play JSON reads and writes can find it.
   */
  implicit val variousMaterielAssignatedFormat: Format[VariousMaterielAssignated] = Jsonx.formatCaseClass[VariousMaterielAssignated]

  val parser = {
    // A NULL or missing id column makes the whole row fail to parse.
    get[Int]("id") ~
    get[Option[String]]("code") ~
    get[Option[String]]("commentaire") ~
    get[Option[Int]]("type") ~
    get[Option[DateTime]]("dateachat") ~
    get[Option[Int]]("dureegarantie") ~
    get[Option[DateTime]]("datefabrication") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("noserie") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[String]]("loginreferent") ~
    get[Option[Int]]("codefabricant") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[Int]]("codesite") ~
    get[Option[DateTime]]("datesituation") map {
      // The pattern binds by position, so a new column must go at the same place here and in the
      // constructor.
      case codeEqpt ~ reference ~ commentaire ~ materielType ~ dateAchat ~ dureeGarantie ~
        dateFabrication ~ codeFournisseur ~ noSerie ~ dateMaj ~ loginMaj ~ loginReferent ~
        codeFabricant ~ codeGestionnaire ~ codeSite ~ dateSituation =>
        // Column names differ from field names: code fills reference and codefournisseur fills
        // providerId.
        VariousMaterielAssignated(codeEqpt, reference, commentaire, materielType, dateAchat,
          dureeGarantie, dateFabrication, codeFournisseur, noSerie, dateMaj, loginMaj,
          loginReferent, codeFabricant, codeGestionnaire, codeSite, dateSituation)
    }
  }
}
