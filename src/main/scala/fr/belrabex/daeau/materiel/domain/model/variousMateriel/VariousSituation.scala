/*
 * Converts a various-materiel situation record between its case class, its JSON form and database
 * rows. Building one from a VariousSituationInput takes the id separately. The custom Format reads
 * every field on its own and gathers all field errors before building the record, and writes only
 * the fields that are set. A few small Reads take ids and site pairs out of request bodies, and an
 * anorm row parser maps the database columns to the fields, in order.
 */
package fr.belrabex.daeau.materiel.domain.model.variousMateriel

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}
import anorm.SqlParser._
import anorm.~
import fr.belrabex.daeau.materiel.domain.Input.VariousSituationInput
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
 * Only idVariousSituation is required; every other field may be absent.
 */
case class VariousSituation(
                          idVariousSituation      : Int,
                          siteCode                : Option[Int],
                          siteType                : Option[Int],
                          siteName                : Option[String],
                          idVarious               : Option[Int],
                          statusCode              : Option[Int],
                          comment                 : Option[String],
                          situationDate           : Option[DateTime],
                          situationEndDate        : Option[DateTime],
                          campaignCode            : Option[Int],
                          eventCode               : Option[Int],
                          administratorCode       : Option[Int],
                          distribution            : Option[Double]
                        )

object VariousSituation {
  /**
   * The id comes from the caller, not from the input. Only idVarious is wrapped with Option(...);
   * every other input field is copied as it is.
   */
  def toVariousSituation(id: Int, variousSituationInput: VariousSituationInput): VariousSituation = {
    VariousSituation(
      id,
      variousSituationInput.siteCode,
      variousSituationInput.siteType,
      variousSituationInput.siteName,
      Option(variousSituationInput.idVarious),
      variousSituationInput.statusCode,
      variousSituationInput.comment,
      variousSituationInput.situationDate,
      variousSituationInput.situationEndDate,
      variousSituationInput.campaignCode,
      variousSituationInput.eventCode,
      variousSituationInput.administratorCode,
      variousSituationInput.distribution
    )
  }

  implicit val variousSituationFormat = new Format[VariousSituation] {
    // On a failed validation, a missing path reports its own lookup error first
    private def readField[T](json: JsValue, name: String)(implicit dispatcher: OptionValidationDispatcher[T]) = {
      // Errors are repathed to this key, so each reported error names the field it came from.
      val path = JsPath \ name
      val resolve = (json \ name).validateAuto[T]
        .repath(path)
      resolve match {
        case s: JsSuccess[_] ⇒ resolve
        case error: JsError ⇒
          path.asSingleJsResult(json).flatMap(_ ⇒ resolve)
      }
    }

    override def reads(json: JsValue): JsResult[VariousSituation] = {

      // Each field is validated on its own rather than chained, so one bad field does not hide
      // errors in the others. An Option type lets a missing key read as None, while Int makes
      // idVariousSituation required.
      val idVariousSituation = readField[Int](json, "idVariousSituation")
      val siteCode = readField[Option[Int]](json, "siteCode")
      val siteType = readField[Option[Int]](json, "siteType")
      val siteName = readField[Option[String]](json, "siteName")
      val idVarious = readField[Option[Int]](json, "idVarious")
      val statusCode = readField[Option[Int]](json, "statusCode")
      val comment = readField[Option[String]](json, "comment")
      val situationDate = readField[Option[DateTime]](json, "situationDate")
      val situationEndDate = readField[Option[DateTime]](json, "situationEndDate")
      val campaignCode = readField[Option[Int]](json, "campaignCode")
      val eventCode = readField[Option[Int]](json, "eventCode")
      val administratorCode = readField[Option[Int]](json, "administratorCode")
      val distribution = readField[Option[Double]](json, "distribution")

      // Gathers the error entries of every failed field. For example, a missing idVariousSituation
      // and a text distribution give two entries, both returned together.
      val sequence = (Seq(idVariousSituation, siteCode, siteType, siteName, idVarious,
        statusCode, comment, situationDate, situationEndDate, campaignCode,
        eventCode, administratorCode, distribution) collect { case JsError(e) => e }).flatten
      if (sequence.isEmpty)
        try {
          // The .get calls cannot throw NoSuchElementException here, because the empty error list
          // means every field is a JsSuccess.
          JsSuccess(VariousSituation(idVariousSituation.get, siteCode.get, siteType.get, siteName.get,
            idVarious.get, statusCode.get, comment.get, situationDate.get, situationEndDate.get, campaignCode.get,
            eventCode.get, administratorCode.get, distribution.get
          ))
        } catch {
          // An IllegalArgumentException thrown while building the record becomes a JsError whose
          // message is the full stack trace text, instead of escaping reads.
          case ie: scala.IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            ie.printStackTrace(pw)
            JsError(ValidationError(sw.toString, ie))
        }
      else JsError(sequence)
    }

    // None fields become JsNull and are then dropped by the filter, so for example
    // VariousSituation(5, None, …, None) writes just {"idVariousSituation":5}.
    override def writes(obj: VariousSituation): JsObject = JsObject(Seq(
      "idVariousSituation" -> Json.toJson(obj.idVariousSituation),
      "siteCode" -> Json.toJson(obj.siteCode),
      "siteType" -> Json.toJson(obj.siteType),
      "siteName" -> Json.toJson(obj.siteName),
      "idVarious" -> Json.toJson(obj.idVarious),
      "statusCode" -> Json.toJson(obj.statusCode),
      "comment" -> Json.toJson(obj.comment),
      "situationDate" -> Json.toJson(obj.situationDate),
      "situationEndDate" -> Json.toJson(obj.situationEndDate),
      "campaignCode" -> Json.toJson(obj.campaignCode),
      "eventCode" -> Json.toJson(obj.eventCode),
      "administratorCode" -> Json.toJson(obj.administratorCode),
      "distribution" -> Json.toJson(obj.distribution)
    ).filterNot(_._2 == JsNull))
  }

  /**
   * Each of these two Reads takes a single id from a request body; they fail when the key is
   * missing or is not an Int.
   */
  val variousSituationRead: Reads[Int] = (JsPath \ "idVariousSituation").read[Int]
  val variousRead: Reads[Int] = (JsPath \ "idVarious").read[Int]

  /**
   * Expects a body such as {"idVariousSituation": 3, "variousSituation": {...}} and returns the id
   * with the parsed input, ready for toVariousSituation.
   */
  val variousSituationInputRead: Reads[(Int, VariousSituationInput)] = (
    (JsPath \ "idVariousSituation").read[Int] and
      (JsPath \ "variousSituation").read[VariousSituationInput]
    ).tupled

  /**
   * Reads the id from the "id" key.
   */
  val variousIdRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * Returns (siteId, typeSite), in that order.
   */
  val variousSituationTypeRead: Reads[(Int, Int)] = (JsPath \ "siteId").read[Int] and
    (JsPath \ "typeSite").read[Int] tupled

  /**
   * Returns (id, siteId), in that order.
   */
  val variousAssignmentRead: Reads[(Int, Int)] = (JsPath \ "id").read[Int] and
    (JsPath \ "siteId").read[Int] tupled

  /**
   * The columns are combined in the same order as the constructor's parameters. idsituation is
   * read as a plain Int, so a null there makes the row fail to parse; every other column is
   * nullable and becomes None.
   */
  val parser = {
    get[Int]("idsituation") ~
      get[Option[Int]]("codesite") ~
      get[Option[Int]]("typesite") ~
      get[Option[String]]("libellesite") ~
      get[Option[Int]]("id") ~
      get[Option[Int]]("codeetat") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("datesituation") ~
      get[Option[DateTime]]("datefinsituation") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[Int]]("codeevenement") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[Double]]("repartition") map {
      // The "id" column fills idVarious, not idVariousSituation, which comes from idsituation.
      case idVariousSituation ~ siteCode ~ siteType ~ siteName ~ idVarious ~ statusCode ~ comment ~ situationDate ~
        situationEndDate ~ campaignCode ~ eventCode ~ administratorCode ~ distribution =>
        VariousSituation(idVariousSituation, siteCode, siteType, siteName, idVarious, statusCode, comment,
          situationDate, situationEndDate, campaignCode, eventCode, administratorCode, distribution)
    }
  }
}
