/*
 * Maps a central between database rows, JSON and input objects. The Anorm parser builds a Central
 * from a result row, and toCentral builds one from a caller-supplied id plus a CentralInput. The
 * implicit Jsonx format serialises the whole case class. The three Reads pull an id, and
 * optionally a user and a CentralInput, out of a request body.
 */
package fr.belrabex.daeau.materiel.domain.model.central

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.belrabex.daeau.materiel.domain.Input.CentralInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Every field except id is optional, and managerCode defaults to None, so callers may omit the
 * last argument.
 */
case class Central (id: Int,
                    reference: Option[String],
                    comment: Option[String],
                    centralType: Option[Int],
                    purchaseDate: Option[DateTime],
                    warrantyTime: Option[Int],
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
                    networkCode: Option[Int],
                    supplyTime: Option[Int],
                    telecomType: Option[Int],
                    managerCode: Option[Int] = None)

object Central {
  /**
   * The 25 getters are chained with ~ in constructor order. A non-null idcentrale is required,
   * since get[Int] fails the row otherwise, while the optional columns yield None on SQL NULL.
   */
  val parser: RowParser[Central] = {
    get[Int]("idcentrale") ~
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
      get[Option[Int]]("codereseau") ~
      get[Option[Int]]("dureealimentation") ~
      get[Option[Int]]("typetelecom") ~
      get[Option[Int]]("codegestionnaire") map {
      // Matching is positional, so reordering the getters without reordering this pattern silently
      // swaps values of the same type. For example, code and commentaire are both Option[String].
      case id ~ reference ~ comment ~ centralType ~ purchaseDate ~ warrantyTime ~ manufactureDate ~
        providerId ~ serialNumber ~ thresholdOverrun ~ manufacturerId ~ updateDate ~
        callFrequency ~ callHour ~ updateLogin ~ referentLogin ~ pileNumber ~ powerSupplyType ~
        transmissionVolume ~ administrator ~ desiccant ~ networkCode ~ supplyTime ~ telecomType ~ managerCode
      =>
        Central(id, reference, comment, centralType, purchaseDate, warrantyTime, manufactureDate,
          providerId, serialNumber, thresholdOverrun, manufacturerId, updateDate,
          callFrequency, callHour, updateLogin, referentLogin, pileNumber, powerSupplyType, transmissionVolume,
          administrator, desiccant, networkCode, supplyTime, telecomType, managerCode)
    }
  }

  /**
   * The id comes from the argument, and every other field is copied from the input. toCentral(42,
   * input) yields a Central with id 42 and input's values.
   */
  def toCentral(id: Int, centralInput: CentralInput): Central = {
    Central(id, centralInput.reference, centralInput.comment, centralInput.centralType,
      centralInput.purchaseDate, centralInput.warrantyTime, centralInput.manufactureDate,
      centralInput.providerId, centralInput.serialNumber, centralInput.thresholdOverrun,
      centralInput.manufacturerId, centralInput.updateDate, centralInput.callFrequency,
      centralInput.callHour, centralInput.updateLogin, centralInput.referentLogin,
      centralInput.pileNumber, centralInput.powerSupplyType, centralInput.transmissionVolume,
      centralInput.administrator, centralInput.desiccant, centralInput.networkCode,
      centralInput.supplyTime, centralInput.telecomType, centralInput.managerCode)
  }

  /**
   * Jsonx is used because Central has more than the 22 fields that play-json's standard macros
   * handle.
   */
  implicit val centralFormat = Jsonx.formatCaseClass[Central]
  /**
   * Only id is read, so {"id": 5} gives 5. A missing or non-integer id gives a JsError.
   */
  val centralRead: Reads[(Int)] = (
    (JsPath \ "id").read[Int]
    )
  /**
   * For example, {"id": 5, "user": "u"} gives (5, "u"). Errors from both paths are accumulated
   * rather than stopping at the first.
   */
  val centralUserRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]
    ).tupled
  /**
   * The central object is decoded through the implicit Reads for CentralInput. A failure under any
   * of the three paths makes the whole read a JsError.
   */
  val centralInputRead: Reads[(Int, String, CentralInput)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "central").read[CentralInput]
    ).tupled
}
