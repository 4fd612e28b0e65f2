/*
 * Defines the record for a central together with its site assignment, built from a database row or
 * from JSON. The Anorm parser reads each French-named column by name into the matching English
 * field, and the companion's implicit Format serialises the same record for Play JSON. Every
 * column is optional, so SQL NULLs become None instead of failing the row.
 */
package fr.belrabex.daeau.materiel.domain.model.central
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.belrabex.daeau.commons.Formats._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * All 24 fields are Option, so partial rows and partial JSON objects both produce a value. The
 * field order matters because the parser below fills the constructor by position.
 */
case class CentralAssignated(id: Option[Int],
                             reference: Option[String],
                             comment: Option[String],
                             centralType: Option[Int],
                             purchaseDate: Option[DateTime],
                             warrentyDuration: Option[Int],
                             manufactureDate: Option[DateTime],
                             providerId: Option[Int],
                             serialNumber: Option[String],
                             thresholdOverrun: Option[String],
                             manufacturerId: Option[Int],
                             updateDate: Option[DateTime],
                             callFrequency: Option[Int],
                             callHour: Option[Int],
                             updateLogin: Option[String],
                             referentLogin: Option[String],
                             pileNumber: Option[Int],
                             powerSupplyType: Option[Int],
                             transmissionVolume: Option[Int],
                             administrator: Option[Int],
                             desiccant: Option[String],
                             siteCode: Option[Int],
                             situationDate: Option[DateTime],
                             situationEndDate: Option[DateTime])

object CentralAssignated {
  /**
   * Each get looks a column up by name, and the ~ operator chains the readers into one row parser.
   * Reading as Option turns a NULL into None, but a column missing from the result set still makes
   * the whole row fail.
   */
  val parser: RowParser[CentralAssignated] = {
    get[Option[Int]]("idcentrale") ~
      get[Option[String]]("code") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("type") ~
      get[Option[DateTime]]("dateachat") ~
      get[Option[Int]]("dureegarantie") ~
      get[Option[DateTime]]("datefabrication") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[String]]("noserie") ~
      get[Option[String]]("seuildepassement") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[Int]]("frequenceappel") ~
      get[Option[Int]]("heureappel") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("loginreferent") ~
      get[Option[Int]]("nbpiles") ~
      get[Option[Int]]("typealimentation") ~
      get[Option[Int]]("volumetransmission") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[String]]("dessicant") ~
      get[Option[Int]]("codesite") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") map {
      // The ~ pattern unpacks the values in exactly the order of the gets above. For example, the
      // "type" column lands in centralType.
      case idcentrale ~ code ~ commentaire ~ centralType ~ dateachat ~ dureegarantie ~ datefabrication ~
        codefournisseur ~ noserie ~ seuildepassement ~ codefabricant ~ datemaj ~ frequenceappel ~
        heureappel ~ loginmaj ~ loginreferent ~ nbpiles ~ typealimentation ~ volumetransmission ~
        codegestionnaire ~ dessicant ~ codesite ~ datesituation ~ datefinsituation =>
        // Arguments are positional. Swapping two of the same type, such as codefournisseur and
        // codefabricant, would still compile but would store the provider id in manufacturerId.
        CentralAssignated(idcentrale, code, commentaire, centralType, dateachat, dureegarantie, datefabrication,
          codefournisseur, noserie, seuildepassement, codefabricant, datemaj, frequenceappel, heureappel,
          loginmaj, loginreferent, nbpiles, typealimentation, volumetransmission, codegestionnaire, dessicant,
          codesite, datesituation, datefinsituation)
    }
  }

  // Jsonx handles case classes with more than 22 fields
  implicit val centralAssignatedFormat: Format[CentralAssignated] = Jsonx.formatCaseClass[CentralAssignated]
}
