/*
 * Models one power supply situation record and converts it between JSON, database rows and input
 * payloads. The Format reads each of the thirteen fields separately through validateField and
 * gathers every failure into one JsError. It builds the case class only when no field failed, and
 * writing drops keys whose value is null. The anorm parser maps a result row into the same
 * constructor order, toPowerSupplySituation builds a record from an id plus an input object, and
 * the remaining Reads pick ids and pairs out of small request bodies.
 */
package fr.belrabex.daeau.materiel.domain.model.powerSupply

import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}
import anorm.SqlParser._
import anorm.~
import fr.belrabex.daeau.materiel.domain.Input.PowerSupplySituationInput
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Only the record id is mandatory; every other field is optional, and None values are left out of
 * the JSON written below.
 */
case class PowerSupplySituation (idPowerSupplySituation: Int,
                                 siteCode: Option[Int],
                                 siteType: Option[Int],
                                 siteName: Option[String],
                                 idPowerSupply: Option[Int],
                                 statusCode: Option[Int],
                                 comment: Option[String],
                                 situationDate: Option[DateTime],
                                 situationEndDate: Option[DateTime],
                                 expectedRenewalDate: Option[DateTime],
                                 campaignCode: Option[Int],
                                 eventCode: Option[Int],
                                 administratorCode: Option[Int])

object PowerSupplySituation {
  /**
   * Hand-written so that reading reports the errors of all fields together rather than stopping at
   * the first one.
   */
  implicit val powerSupplySituationFormat: Format[PowerSupplySituation] = new Format[PowerSupplySituation]{
    // Reads one field; on failure, an unresolvable path is reported before the field's own error
    private def validateField[T](json: JsValue, name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
      val path = JsPath \ name
      // Resolves the key on its own, only to supply an error for an absent key when the typed read
      // fails.
      val resolved = path.asSingleJsResult(json)
      val result = (json \ name).validateAuto[T].repath(path)
      // A success is returned without looking at resolved, so whatever validateAuto accepts for an
      // absent key stands. On failure, an absent key yields the lookup error, and a present but
      // mistyped key yields the read error repathed to the field name.
      result match {
        case JsSuccess(_, _) => result
        case _ => resolved.flatMap(_ => result)
      }
    }

    def reads(json: JsValue): JsResult[PowerSupplySituation] = {
      // Every field is read up front and independently, so one bad field does not hide the others.
      val idPowerSupplySituationResult = validateField[Int](json, "idPowerSupplySituation")
      val siteCodeResult = validateField[Option[Int]](json, "siteCode")
      val siteTypeResult = validateField[Option[Int]](json, "siteType")
      val siteNameResult = validateField[Option[String]](json, "siteName")
      val idPowerSupplyResult = validateField[Option[Int]](json, "idPowerSupply")
      val statusCodeResult = validateField[Option[Int]](json, "statusCode")
      val commentResult = validateField[Option[String]](json, "comment")
      val situationDateResult = validateField[Option[DateTime]](json, "situationDate")
      val situationEndDateResult = validateField[Option[DateTime]](json, "situationEndDate")
      val expectedRenewalDateResult = validateField[Option[DateTime]](json, "expectedRenewalDate")
      val campaignCodeResult = validateField[Option[Int]](json, "campaignCode")
      val eventCodeResult = validateField[Option[Int]](json, "eventCode")
      val administratorCodeResult = validateField[Option[Int]](json, "administratorCode")

      // Gathers the errors of every failed field; e.g. if siteCode holds a string and
      // situationDate an unparsable value, both errors come back in the same JsError.
      val errors = Seq(
        idPowerSupplySituationResult, siteCodeResult, siteTypeResult, siteNameResult, idPowerSupplyResult, statusCodeResult,
        commentResult, situationDateResult, situationEndDateResult, expectedRenewalDateResult,  campaignCodeResult,
        eventCodeResult, administratorCodeResult
      ).collect { case JsError(e) => e }.flatten

      if (errors.isEmpty) {
        try {
          // No .get here can throw, because an empty errors list means every result is a
          // JsSuccess.
          JsSuccess(PowerSupplySituation(idPowerSupplySituationResult.get, siteCodeResult.get, siteTypeResult.get,
            siteNameResult.get, idPowerSupplyResult.get, statusCodeResult.get, commentResult.get, situationDateResult.get,
            situationEndDateResult.get, expectedRenewalDateResult.get, campaignCodeResult.get, eventCodeResult.get,
            administratorCodeResult.get))
        } catch {
          // An IllegalArgumentException raised while building the record becomes one validation
          // error whose message is the full stack trace text.
          case e: IllegalArgumentException =>
            val sw = new java.io.StringWriter()
            val pw = new java.io.PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      } else {
        JsError(errors)
      }
    }

    // None fields turn into JsNull and are filtered out, so e.g. comment = None writes no comment
    // key at all; only idPowerSupplySituation is always present.
    def writes(obj: PowerSupplySituation): JsObject = JsObject(Seq(
      "idPowerSupplySituation" -> Json.toJson(obj.idPowerSupplySituation),
      "siteCode" -> Json.toJson(obj.siteCode),
      "siteType" -> Json.toJson(obj.siteType),
      "siteName" -> Json.toJson(obj.siteName),
      "idPowerSupply" -> Json.toJson(obj.idPowerSupply),
      "statusCode" -> Json.toJson(obj.statusCode),
      "comment" -> Json.toJson(obj.comment),
      "situationDate" -> Json.toJson(obj.situationDate),
      "situationEndDate" -> Json.toJson(obj.situationEndDate),
      "expectedRenewalDate" -> Json.toJson(obj.expectedRenewalDate),
      "campaignCode" -> Json.toJson(obj.campaignCode),
      "eventCode" -> Json.toJson(obj.eventCode),
      "administratorCode" -> Json.toJson(obj.administratorCode)
    ).filterNot(_._2 == JsNull))
  }

  /**
   * Builds a record from an id and its input; idPowerSupply is wrapped in Some, so records made
   * here always carry a power supply id.
   */
  def toPowerSupplySituation(id: Int, powerSupplySituationInput: PowerSupplySituationInput) = {
    PowerSupplySituation(
      id,
      powerSupplySituationInput.siteCode,
      powerSupplySituationInput.siteType,
      powerSupplySituationInput.siteName,
      Some(powerSupplySituationInput.idPowerSupply),
      powerSupplySituationInput.statusCode,
      powerSupplySituationInput.comment,
      powerSupplySituationInput.situationDate,
      powerSupplySituationInput.situationEndDate,
      powerSupplySituationInput.expectedRenewalDate,
      powerSupplySituationInput.campaignCode,
      powerSupplySituationInput.eventCode,
      powerSupplySituationInput.administratorCode
    )
  }

  val powerSupplySituationRead: Reads[Int] =
    (JsPath \ "idPowerSupplySituation").read[Int]

  /**
   * Reads the id together with the nested powerSupplySituation object; both must succeed, and
   * failures of both keys are reported together.
   */
  val powerSupplySituationInputRead: Reads[(Int, PowerSupplySituationInput)] = (
    (JsPath \ "idPowerSupplySituation").read[Int] and
      (JsPath \ "powerSupplySituation").read[PowerSupplySituationInput]
    ).tupled

  /**
   * Pairs the siteId value with the typeSite value, in that order in the tuple.
   */
  val powerSupplySituationTypeRead: Reads[(Int, Int)] = (
    (JsPath \ "siteId").read[Int] and
      (JsPath \ "typeSite").read[Int]
    ).tupled

  val powerSupplyIdRead: Reads[Int] =
    (JsPath \ "id").read[Int]

  /**
   * The tuple holds id first and siteId second.
   */
  val powerSupplyAssignmentRead: Reads[(Int, Int)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "siteId").read[Int]
    ).tupled

  val powerSupplyRead: Reads[Int] =
    (JsPath \ "idPowerSupply").read[Int]

  val parser = {
    // Maps one result row to the record, reading columns in constructor order. The non-Option id
    // column must hold a value, while NULL in any other column gives None.
    get[Int]("idbatteriesituation") ~
      get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite") ~
      get[Option[Int]]("idbatterie") ~
      get[Option[Int]]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") ~
      get[Option[DateTime]]("daterenouvellementprevue") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[Int]]("codeevenement") ~
      get[Option[Int]]("codegestionnaire") map {
      // The ~ pattern must list values in the same order as the get calls above; reordering either
      // side silently swaps fields of the same type.
      case idPowerSupplySituation ~ siteCode ~ siteType ~ siteName ~ idPowerSupply ~ statusCode ~ comment ~
        situationDate ~ situationEndDate ~ expectedRenewalDate ~ campaignCode~ eventCode ~ administratorCode =>
        PowerSupplySituation(idPowerSupplySituation, siteCode, siteType, siteName, idPowerSupply, statusCode, comment, situationDate,
          situationEndDate, expectedRenewalDate, campaignCode, eventCode, administratorCode)
    }
  }
}
