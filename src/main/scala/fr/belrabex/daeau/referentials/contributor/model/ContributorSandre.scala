/*
 * Holds a contributor record in which every attribute is optional, and converts it between JSON
 * and SQL rows. Two JSON Formats with identical logic read each of the thirty-three keys on its
 * own and gather every field error before deciding. Only then do they build the instance, and
 * their writes emit the same keys but leave out any whose value is None. A row parser maps
 * result-set columns onto the constructor by position, and four of those columns are named
 * differently from their fields. interReads applies the second Format to a JSON array, and
 * siretRead extracts a required siret string from a JSON object by itself.
 */
package fr.belrabex.daeau.referentials.contributor.model

import java.io.{PrintWriter, StringWriter}

import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._
import ai.x.play.json.JsLookupResultExtensions
import anorm.SqlParser._

/**
 * Every field defaults to None, so an instance can be built with named arguments for only the
 * known attributes, and ContributorSandre() is an all-empty record. The reads methods and the row
 * parser both pass values in this constructor order by position. A new field must therefore go in
 * at the same spot in each of them and in the parser's pattern.
 */
case class ContributorSandre (
  name: Option[String] = None,
  siret: Option[String] = None,
  sandre: Option[String] = None,
  creationDate: Option[DateTime] = None,
  status: Option[String] = None,
  updateDate: Option[DateTime] = None,
  auteur : Option[String] = None,
  mnemonique: Option[String] = None,
  postalBox: Option[String] = None,
  addressComplement: Option[String] = None,
  road: Option[String] = None,
  statePlace: Option[String] = None,
  city:   Option[String] = None,
  department: Option[String] = None,
  comments: Option[String] = None,
  domain: Option[Int] = None,
  email: Option[String] = None,
  phoneTel: Option[String] = None,
  phoneTelSecond: Option[String] = None,
  fax: Option[String] = None,
  mobile: Option[String] = None,
  cityCode: Option[String] = None,
  cedexCode: Option[Double] = None,
  otherReference: Option[String] = None,
  codepostal: Option[String] = None,
  contributorCode: Option[Int] = None,
  raisonsociale: Option[String] = None,
  titre: Option[String] = None,
  jobexecutionid: Option[Long] = None,
  loginmaj: Option[String] = None,
  datemaj: Option[DateTime] = None,
  publicSchedule: Option[String] = None,
  schedule: Option[String] = None
)

/**
 * Both Formats below share the same reading and writing rules. interReads names interFormat
 * explicitly rather than leaving the choice to implicit lookup.
 */
object ContributorSandre {
  /**
   * Defines both directions: reads validates a JSON value into the record, and writes renders the
   * record back as a JSON object.
   */
  implicit val writes = new Format[ContributorSandre] {
    // Works in two phases: each key is validated into its own JsResult, and then all results are
    // inspected together. A bad value in one key therefore never hides the errors of the keys
    // after it.
    def reads(json: JsValue): JsResult[ContributorSandre] = {
      // This pattern repeats for every key. Validate the looked-up value and keep a success
      // unchanged. On failure, resolve the key again from the root. If that lookup fails too, its
      // error replaces the validation error. If it succeeds, flatMap throws away the found value
      // and returns the original validation error. For example, {"name": 5} finds the key, so the
      // error kept is the type error from validating 5 as a string.
      val _nameResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "name").validateAuto[Option[String]]
        // The type argument of JsSuccess is erased, so this test checks only the outcome, and any
        // success passes whatever its content.
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "name").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // siret is optional in this Format. siretRead at the end of the object is the only reader
      // that requires it.
      val _siretResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "siret").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "siret").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _sandreResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "sandre").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "sandre").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // DateTime values are validated by the implicit Reads[DateTime] that validateAuto finds. A
      // value it rejects fails this field alone, and the other fields still report their own
      // results.
      val _creationDateResultMarshal: JsResult[Option[DateTime]] = {
        val jsResult = (json \ "creationDate").validateAuto[Option[DateTime]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "creationDate").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _statusResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "status").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "status").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _updateDateResultMarshal: JsResult[Option[DateTime]] = {
        val jsResult = (json \ "updateDate").validateAuto[Option[DateTime]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "updateDate").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _auteurResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "auteur").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "auteur").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _mnemoniqueResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "mnemonique").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "mnemonique").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _postalBoxResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "postalBox").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "postalBox").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _addressComplementResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "addressComplement").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "addressComplement").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _roadResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "road").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "road").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _statePlaceResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "statePlace").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "statePlace").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _cityResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "city").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "city").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _departmentResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "department").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "department").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _commentsResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "comments").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "comments").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // domain is an Int. A JSON number with a fraction, such as 3.5, or a quoted number, such as
      // "3", fails this field, while the string fields around it are unaffected.
      val _domainResultMarshal: JsResult[Option[Int]] = {
        val jsResult = (json \ "domain").validateAuto[Option[Int]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "domain").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _emailResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "email").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "email").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _phoneTelResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "phoneTel").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "phoneTel").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _phoneTelSecondResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "phoneTelSecond").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "phoneTelSecond").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _faxResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "fax").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "fax").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _mobileResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "mobile").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "mobile").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _cityCodeResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "cityCode").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "cityCode").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // cedexCode is a Double. A JSON number such as 75008 reads as Some(75008.0), while the same
      // digits sent as a JSON string fail.
      val _cedexCodeResultMarshal: JsResult[Option[Double]] = {
        val jsResult = (json \ "cedexCode").validateAuto[Option[Double]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "cedexCode").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _otherReferenceResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "otherReference").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "otherReference").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _codepostalResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "codepostal").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "codepostal").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // In JSON this field uses the key contributorCode, while the row parser fills it from column
      // codegestionnaire.
      val _contributorCodeResultMarshal: JsResult[Option[Int]] = {
        val jsResult = (json \ "contributorCode").validateAuto[Option[Int]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "contributorCode").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // The JSON key is raisonsociale, while the row parser reads this field from column
      // raisonsocaile. The two spellings belong to different sources and are not interchangeable.
      val _raisonsocialeResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "raisonsociale").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "raisonsociale").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _titreResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "titre").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "titre").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // jobexecutionid is a Long, so a JSON number with a fraction or outside the Long range fails
      // here.
      val _jobexecutionidResultMarshal: JsResult[Option[Long]] = {
        val jsResult = (json \ "jobexecutionid").validateAuto[Option[Long]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "jobexecutionid").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _loginmajResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "loginmaj").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "loginmaj").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // datemaj goes through the same DateTime validation as creationDate and updateDate.
      val _datemajResultMarshal: JsResult[Option[DateTime]] = {
        val jsResult = (json \ "datemaj").validateAuto[Option[DateTime]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "datemaj").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // In JSON the key is publicSchedule, while rows supply this field from column
      // horairesPublic.
      val _publicScheduleResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "publicSchedule").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "publicSchedule").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // schedule is the last key and matches the last constructor parameter. In rows its column is
      // horaires.
      val _scheduleResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "schedule").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "schedule").asSingleJsResult(json).flatMap(_ => jsResult)
      }

      // all field errors are gathered before failing
      val errors = Seq(_nameResultMarshal, _siretResultMarshal, _sandreResultMarshal, _creationDateResultMarshal, _statusResultMarshal, _updateDateResultMarshal, _auteurResultMarshal, _mnemoniqueResultMarshal, _postalBoxResultMarshal, _addressComplementResultMarshal, _roadResultMarshal, _statePlaceResultMarshal, _cityResultMarshal, _departmentResultMarshal, _commentsResultMarshal, _domainResultMarshal, _emailResultMarshal, _phoneTelResultMarshal, _phoneTelSecondResultMarshal, _faxResultMarshal, _mobileResultMarshal, _cityCodeResultMarshal, _cedexCodeResultMarshal, _otherReferenceResultMarshal, _codepostalResultMarshal, _contributorCodeResultMarshal, _raisonsocialeResultMarshal, _titreResultMarshal, _jobexecutionidResultMarshal, _loginmajResultMarshal, _datemajResultMarshal, _publicScheduleResultMarshal, _scheduleResultMarshal)
        .collect { case JsError(values) => values }.flatten
      // errors holds the (path, messages) pairs of every failing field in field order, so one bad
      // key and several bad keys both end in a single JsError. The record is built only when that
      // list is empty.
      if (errors.isEmpty) {
        // Every result is a JsSuccess at this point, so each .get below returns its value. The
        // arguments follow constructor order by position.
        try {
          JsSuccess(ContributorSandre(_nameResultMarshal.get, _siretResultMarshal.get, _sandreResultMarshal.get, _creationDateResultMarshal.get, _statusResultMarshal.get, _updateDateResultMarshal.get, _auteurResultMarshal.get, _mnemoniqueResultMarshal.get, _postalBoxResultMarshal.get, _addressComplementResultMarshal.get, _roadResultMarshal.get, _statePlaceResultMarshal.get, _cityResultMarshal.get, _departmentResultMarshal.get, _commentsResultMarshal.get, _domainResultMarshal.get, _emailResultMarshal.get, _phoneTelResultMarshal.get, _phoneTelSecondResultMarshal.get, _faxResultMarshal.get, _mobileResultMarshal.get, _cityCodeResultMarshal.get, _cedexCodeResultMarshal.get, _otherReferenceResultMarshal.get, _codepostalResultMarshal.get, _contributorCodeResultMarshal.get, _raisonsocialeResultMarshal.get, _titreResultMarshal.get, _jobexecutionidResultMarshal.get, _loginmajResultMarshal.get, _datemajResultMarshal.get, _publicScheduleResultMarshal.get, _scheduleResultMarshal.get))
        }
        catch {
          // Only an IllegalArgumentException thrown while building the record becomes a JsError.
          // Any other exception escapes reads.
          case e: IllegalArgumentException =>
            // The stack trace is printed into an in-memory buffer so that its full text can become
            // the validation message.
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            // A JsError built from one ValidationError puts it at the root path. It carries the
            // printed trace as its message and the exception itself as the message argument.
            JsError(ValidationError(sw.toString, e))
        }
      } else JsError(errors)
    }

    // Each field is converted with Json.toJson and paired with its key. Pairs whose value is
    // JsNull are then removed, so None fields are absent rather than null. Example:
    // ContributorSandre(name = Some("A"), domain = Some(3)) writes {"name":"A","domain":3}, and an
    // all-None record writes {}. Output keys follow the order listed here.
    def writes(obj: ContributorSandre): JsObject = JsObject(Seq[(String, JsValue)](
      "name" -> Json.toJson(obj.name),
      "siret" -> Json.toJson(obj.siret),
      "sandre" -> Json.toJson(obj.sandre),
      "creationDate" -> Json.toJson(obj.creationDate),
      "status" -> Json.toJson(obj.status),
      "updateDate" -> Json.toJson(obj.updateDate),
      "auteur" -> Json.toJson(obj.auteur),
      "mnemonique" -> Json.toJson(obj.mnemonique),
      "postalBox" -> Json.toJson(obj.postalBox),
      "addressComplement" -> Json.toJson(obj.addressComplement),
      "road" -> Json.toJson(obj.road),
      "statePlace" -> Json.toJson(obj.statePlace),
      "city" -> Json.toJson(obj.city),
      "department" -> Json.toJson(obj.department),
      "comments" -> Json.toJson(obj.comments),
      "domain" -> Json.toJson(obj.domain),
      "email" -> Json.toJson(obj.email),
      "phoneTel" -> Json.toJson(obj.phoneTel),
      "phoneTelSecond" -> Json.toJson(obj.phoneTelSecond),
      "fax" -> Json.toJson(obj.fax),
      "mobile" -> Json.toJson(obj.mobile),
      "cityCode" -> Json.toJson(obj.cityCode),
      "cedexCode" -> Json.toJson(obj.cedexCode),
      "otherReference" -> Json.toJson(obj.otherReference),
      "codepostal" -> Json.toJson(obj.codepostal),
      "contributorCode" -> Json.toJson(obj.contributorCode),
      "raisonsociale" -> Json.toJson(obj.raisonsociale),
      "titre" -> Json.toJson(obj.titre),
      "jobexecutionid" -> Json.toJson(obj.jobexecutionid),
      "loginmaj" -> Json.toJson(obj.loginmaj),
      "datemaj" -> Json.toJson(obj.datemaj),
      "publicSchedule" -> Json.toJson(obj.publicSchedule),
      "schedule" -> Json.toJson(obj.schedule)

    ).filterNot { case (_, value) => value == JsNull})
  }

  /**
   * Reads one SQL result row into a record. Every column is read as an Option, so SQL NULL becomes
   * None, while a column missing from the result set makes the whole row fail to parse. Most
   * column names equal the field names, but contributorCode, raisonsociale, publicSchedule and
   * schedule come from codegestionnaire, raisonsocaile, horairesPublic and horaires.
   */
  implicit val parser: RowParser[ContributorSandre] = {
    // Each ~ nests the next parsed value into a left-leaning chain. map is an alphanumeric
    // operator and binds more loosely than ~, so it applies to the whole chain of thirty-three
    // columns, not only the last one.
    get[Option[String]]("name") ~
      get[Option[String]]("siret") ~
      get[Option[String]]("sandre") ~
      get[Option[DateTime]]("creationDate")~
      get[Option[String]]("status")~
      // DateTime columns are decoded by the implicit anorm column conversion for DateTime. That
      // conversion decides which SQL types a row may carry here.
      get[Option[DateTime]]("updateDate") ~
      get[Option[String]]("auteur") ~
      get[Option[String]]("mnemonique") ~
      get[Option[String]]("postalBox") ~
      get[Option[String]]("addressComplement") ~
      get[Option[String]]("road") ~
      get[Option[String]]("statePlace") ~
      get[Option[String]]("city") ~
      get[Option[String]]("department") ~
      get[Option[String]]("comments") ~
      get[Option[Int]]("domain") ~
      get[Option[String]]("email") ~
      get[Option[String]]("phoneTel") ~
      get[Option[String]]("phoneTelSecond") ~
      get[Option[String]]("fax") ~
      get[Option[String]]("mobile") ~
      get[Option[String]]("cityCode") ~
      get[Option[Double]]("cedexCode") ~
      get[Option[String]]("otherReference") ~
      get[Option[String]]("codepostal") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[String]]("raisonsocaile") ~
      get[Option[String]]("titre") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") ~
        get[Option[String]]("horairesPublic") ~
        get[Option[String]]("horaires") map {
      // The pattern takes the chain apart in the same order as the get calls above and binds by
      // position. The position decides which field each value lands in. For example, the value of
      // column horairesPublic is bound to publicSchedule because it is the thirty-second get.
      case name~siret~sandre~creationDate~status~updateDate~auteur~mnemonique~postalBox~addressComplement~road~statePlace~city~department~comments~domain~email~phoneTel~phoneTelSecond~fax~mobile~cityCode~cedexCode~otherReference~codepostal~contributorCode~raisonsociale~titre~jobexecutionid~loginmaj~datemaj~publicSchedule~schedule =>
        // These arguments must follow constructor order. Same-typed arguments given in another
        // order would still compile and would put values into the wrong fields.
        ContributorSandre(name, siret, sandre, creationDate, status, updateDate, auteur, mnemonique, postalBox, addressComplement, road, statePlace, city, department, comments, domain, email, phoneTel, phoneTelSecond, fax, mobile, cityCode, cedexCode, otherReference, codepostal, contributorCode, raisonsociale, titre, jobexecutionid, loginmaj, datemaj, publicSchedule, schedule)
    }
  }

  /**
   * A second Format with the same per-key validation, error gathering and None-dropping writes as
   * the first one. interReads passes it explicitly.
   */
  implicit val interFormat: Format[ContributorSandre] = new Format[ContributorSandre] {
    // Uses the same two-phase read: validate each key alone, then either build the record or
    // return every gathered error together.
    override def reads(json: JsValue): JsResult[ContributorSandre] = {
      // Same fallback as in the first Format: when validation fails, a failed re-lookup of the key
      // from the root replaces the validation error, and otherwise the validation error stands.
      val _nameResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "name").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "name").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _siretResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "siret").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "siret").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _sandreResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "sandre").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "sandre").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // creationDate is checked by the implicit DateTime reader, and a failure here does not stop
      // the other keys from being validated.
      val _creationDateResultMarshal: JsResult[Option[DateTime]] = {
        val jsResult = (json \ "creationDate").validateAuto[Option[DateTime]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "creationDate").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _statusResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "status").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "status").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _updateDateResultMarshal: JsResult[Option[DateTime]] = {
        val jsResult = (json \ "updateDate").validateAuto[Option[DateTime]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "updateDate").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _auteurResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "auteur").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "auteur").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _mnemoniqueResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "mnemonique").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "mnemonique").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _postalBoxResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "postalBox").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "postalBox").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _addressComplementResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "addressComplement").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "addressComplement").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _roadResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "road").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "road").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _statePlaceResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "statePlace").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "statePlace").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _cityResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "city").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "city").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _departmentResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "department").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "department").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _commentsResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "comments").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "comments").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // A non-integral or quoted number under domain fails only this field.
      val _domainResultMarshal: JsResult[Option[Int]] = {
        val jsResult = (json \ "domain").validateAuto[Option[Int]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "domain").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _emailResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "email").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "email").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _phoneTelResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "phoneTel").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "phoneTel").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _phoneTelSecondResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "phoneTelSecond").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "phoneTelSecond").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _faxResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "fax").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "fax").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _mobileResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "mobile").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "mobile").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _cityCodeResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "cityCode").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "cityCode").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // A string such as "75008" under cedexCode fails, and a JSON number reads as Some of its
      // Double value.
      val _cedexCodeResultMarshal: JsResult[Option[Double]] = {
        val jsResult = (json \ "cedexCode").validateAuto[Option[Double]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "cedexCode").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _otherReferenceResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "otherReference").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "otherReference").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _codepostalResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "codepostal").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "codepostal").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // contributorCode uses the same JSON key as the first Format, and it differs from the
      // codegestionnaire column used by the row parser.
      val _contributorCodeResultMarshal: JsResult[Option[Int]] = {
        val jsResult = (json \ "contributorCode").validateAuto[Option[Int]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "contributorCode").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // The raisonsociale key is read here, not the raisonsocaile spelling used for the SQL
      // column.
      val _raisonsocialeResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "raisonsociale").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "raisonsociale").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _titreResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "titre").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "titre").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // The value must fit a Long, so a fraction or an out-of-range number fails.
      val _jobexecutionidResultMarshal: JsResult[Option[Long]] = {
        val jsResult = (json \ "jobexecutionid").validateAuto[Option[Long]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "jobexecutionid").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _loginmajResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "loginmaj").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "loginmaj").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      val _datemajResultMarshal: JsResult[Option[DateTime]] = {
        val jsResult = (json \ "datemaj").validateAuto[Option[DateTime]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "datemaj").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // In rows this value comes from horairesPublic, but in JSON the key is publicSchedule.
      val _publicScheduleResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "publicSchedule").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "publicSchedule").asSingleJsResult(json).flatMap(_ => jsResult)
      }
      // Read from the key schedule, which is horaires on the SQL side.
      val _scheduleResultMarshal: JsResult[Option[String]] = {
        val jsResult = (json \ "schedule").validateAuto[Option[String]]
        if (jsResult.isInstanceOf[JsSuccess[_]]) jsResult
        else (JsPath() \ "schedule").asSingleJsResult(json).flatMap(_ => jsResult)
      }

      // all field errors are gathered before failing
      val errors = Seq(_nameResultMarshal, _siretResultMarshal, _sandreResultMarshal, _creationDateResultMarshal, _statusResultMarshal, _updateDateResultMarshal, _auteurResultMarshal, _mnemoniqueResultMarshal, _postalBoxResultMarshal, _addressComplementResultMarshal, _roadResultMarshal, _statePlaceResultMarshal, _cityResultMarshal, _departmentResultMarshal, _commentsResultMarshal, _domainResultMarshal, _emailResultMarshal, _phoneTelResultMarshal, _phoneTelSecondResultMarshal, _faxResultMarshal, _mobileResultMarshal, _cityCodeResultMarshal, _cedexCodeResultMarshal, _otherReferenceResultMarshal, _codepostalResultMarshal, _contributorCodeResultMarshal, _raisonsocialeResultMarshal, _titreResultMarshal, _jobexecutionidResultMarshal, _loginmajResultMarshal, _datemajResultMarshal, _publicScheduleResultMarshal, _scheduleResultMarshal)
        .collect { case JsError(values) => values }.flatten
      // The record is built only when no field reported an error. Otherwise all collected (path,
      // messages) pairs are returned together in one JsError.
      if (errors.isEmpty) {
        // Every .get here reads a JsSuccess, because errors is empty at this point.
        try {
          JsSuccess(ContributorSandre(_nameResultMarshal.get, _siretResultMarshal.get, _sandreResultMarshal.get, _creationDateResultMarshal.get, _statusResultMarshal.get, _updateDateResultMarshal.get, _auteurResultMarshal.get, _mnemoniqueResultMarshal.get, _postalBoxResultMarshal.get, _addressComplementResultMarshal.get, _roadResultMarshal.get, _statePlaceResultMarshal.get, _cityResultMarshal.get, _departmentResultMarshal.get, _commentsResultMarshal.get, _domainResultMarshal.get, _emailResultMarshal.get, _phoneTelResultMarshal.get, _phoneTelSecondResultMarshal.get, _faxResultMarshal.get, _mobileResultMarshal.get, _cityCodeResultMarshal.get, _cedexCodeResultMarshal.get, _otherReferenceResultMarshal.get, _codepostalResultMarshal.get, _contributorCodeResultMarshal.get, _raisonsocialeResultMarshal.get, _titreResultMarshal.get, _jobexecutionidResultMarshal.get, _loginmajResultMarshal.get, _datemajResultMarshal.get, _publicScheduleResultMarshal.get, _scheduleResultMarshal.get))
        }
        catch {
          // Only an IllegalArgumentException is caught. Other exceptions thrown while building the
          // record propagate to the caller of reads.
          case e: IllegalArgumentException =>
            // The StringWriter and PrintWriter capture the full stack trace as text for the error
            // message.
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            // The resulting JsError has a single entry at the root path, with the trace text as
            // message and the exception as argument.
            JsError(ValidationError(sw.toString, e))
        }
      } else JsError(errors)
    }

    // Writes every key whose value is not JsNull. Example: a record with only siret = Some("123")
    // and cedexCode = Some(75008.0) writes {"siret":"123","cedexCode":75008.0}.
    def writes(obj: ContributorSandre): JsObject = JsObject(Seq[(String, JsValue)](
      "name" -> Json.toJson(obj.name),
      "siret" -> Json.toJson(obj.siret),
      "sandre" -> Json.toJson(obj.sandre),
      "creationDate" -> Json.toJson(obj.creationDate),
      "status" -> Json.toJson(obj.status),
      "updateDate" -> Json.toJson(obj.updateDate),
      "auteur" -> Json.toJson(obj.auteur),
      "mnemonique" -> Json.toJson(obj.mnemonique),
      "postalBox" -> Json.toJson(obj.postalBox),
      "addressComplement" -> Json.toJson(obj.addressComplement),
      "road" -> Json.toJson(obj.road),
      "statePlace" -> Json.toJson(obj.statePlace),
      "city" -> Json.toJson(obj.city),
      "department" -> Json.toJson(obj.department),
      "comments" -> Json.toJson(obj.comments),
      "domain" -> Json.toJson(obj.domain),
      "email" -> Json.toJson(obj.email),
      "phoneTel" -> Json.toJson(obj.phoneTel),
      "phoneTelSecond" -> Json.toJson(obj.phoneTelSecond),
      "fax" -> Json.toJson(obj.fax),
      "mobile" -> Json.toJson(obj.mobile),
      "cityCode" -> Json.toJson(obj.cityCode),
      "cedexCode" -> Json.toJson(obj.cedexCode),
      "otherReference" -> Json.toJson(obj.otherReference),
      "codepostal" -> Json.toJson(obj.codepostal),
      "contributorCode" -> Json.toJson(obj.contributorCode),
      "raisonsociale" -> Json.toJson(obj.raisonsociale),
      "titre" -> Json.toJson(obj.titre),
      "jobexecutionid" -> Json.toJson(obj.jobexecutionid),
      "loginmaj" -> Json.toJson(obj.loginmaj),
      "datemaj" -> Json.toJson(obj.datemaj),
      "publicSchedule" -> Json.toJson(obj.publicSchedule),
      "schedule" -> Json.toJson(obj.schedule)

    ).filterNot { case (_, value) => value == JsNull})
  }

  /**
   * Reads a JSON array of records with interFormat. Reads.seq rejects an input that is not an
   * array. When elements fail, it reports their errors under paths that begin with each element's
   * index, so an invalid domain in the second element of [{}, {"domain":"x"}] is reported under
   * index 1.
   */
  val interReads: Reads[Seq[ContributorSandre]] = Reads.seq[ContributorSandre](interFormat)
  /**
   * Reads a required string under the key siret: a missing key, null or a non-string value fails,
   * unlike the optional siret of the Formats. Example: {"siret": "123"} gives JsSuccess("123").
   */
  val siretRead: Reads[String] = (JsPath \ "siret").read[String]
}
