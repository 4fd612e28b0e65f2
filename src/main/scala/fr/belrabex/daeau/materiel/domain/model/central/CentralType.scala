/*
 * Models a central type as a record whose fields are all optional, and converts it to and from two
 * outside forms. The Anorm `parser` turns a SQL result row into a `CentralType` by reading the
 * named columns in a fixed order. `format` handles JSON both ways. `inputRead` uses `format` to
 * decode a request body that pairs a user name with a `CentralType`.
 */
package fr.belrabex.daeau.materiel.domain.model.central
import anorm.SqlParser._
import anorm.~
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class CentralType (
  materielType: Option[Int],
  name: Option[String],
  provider: Option[Int],
  comment: Option[String],
  updateDate: Option[DateTime],
  updateLogin: Option[String],
  startDate: Option[DateTime],
  endDate: Option[DateTime],
  powerSupplyType: Option[Int],
  pileNumber: Option[Int],
  manufacturerId: Option[Int],
  callFrequency: Option[Int],
  callHour: Option[Int],
  transmissionVolume: Option[Int],
  telecomType: Option[Int],
  thresholdOverrun: Option[String],
  desiccant: Option[String],
  supplyTime: Option[Int],
  warrantyTime: Option[Double],
  jobExecutionId: Option[Int]
)

object CentralType {
  val parser = {
    // Each column is read as an Option, so a SQL NULL becomes None instead of failing the row, but
    // a column missing from the result still makes the parse fail.
    get[Option[Int]]("typecentrale") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Int]]("typealimentation") ~
      get[Option[Int]]("nbpiles") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Int]]("frequenceappel") ~
      get[Option[Int]]("heureappel") ~
      get[Option[Int]]("volumetransmission") ~
      get[Option[Int]]("typetelecom") ~
      get[Option[String]]("seuildepassement") ~
      get[Option[String]]("dessicant") ~
      get[Option[Int]]("dureealimentation") ~
      get[Option[Double]]("dureegarantie") ~
      get[Option[Int]]("jobexecutionid") map {
      // The `~` pattern binds by position, so this order must match the column chain above. If the
      // chain were reordered, values of the same type would go to the wrong field without any
      // error, for example `frequenceappel` landing in `callHour`.
      case materielType ~ name~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ powerSupplyType ~ pileNumber ~ manufacturerId ~
          callFrequency ~ callHour ~ transmissionVolume ~ telecomType ~ thresholdOverrun ~ desiccant ~ supplyTime ~ warrantyTime ~
          jobExecutionId => CentralType(materielType, name, provider, comment, updateDate, updateLogin, startDate, endDate, powerSupplyType, pileNumber,
        manufacturerId, callFrequency, callHour, transmissionVolume, telecomType, thresholdOverrun, desiccant, supplyTime, warrantyTime,
        jobExecutionId)
    }
  }

  implicit val format: Format[CentralType] = Jsonx.formatCaseClass[CentralType]
  /**
   * Expects a body shaped like `{"user": "...", "input": {...}}`, and the result fails if `user`
   * is missing or is not a string.
   */
  val inputRead: Reads[(String, CentralType)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "input").read[CentralType](format)).tupled
}
