/*
 * Converts power-supply records to and from JSON with Play JSON, and reads a request body that
 * pairs a user string with such a record. The hand-written reads resolves each of the eighteen
 * fields on its own and fixes each error path to its field name. It collects every field error
 * before deciding, so one bad input reports all its faulty fields at once. The writes emits only
 * the fields that are set. powerSupplyInputRead depends on the implicit format defined above it to
 * decode its nested object.
 */
package fr.belrabex.daeau.materiel.domain.Input

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.JsLookupResultExtensions
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json._
import play.api.libs.functional.syntax._
import org.joda.time.DateTime

/**
 * Every field is an Option, so a record may carry any subset of its data, and the JSON keys are
 * exactly these field names. The three DateTime fields use Joda time, so JSON conversion depends
 * on whatever implicit Reads and Writes for DateTime are in scope.
 */
case class PowerSupplyInput (id : Option[Int],
                             reference : Option[String],
                             comment : Option[String],
                             powerSupplyType : Option[Int],
                             purchaseDate : Option[DateTime],
                             warrantyTime : Option[Int],
                             manufactureDate : Option[DateTime],
                             providerId : Option[Int],
                             lifeTime : Option[Double],
                             voltage : Option[Double],
                             serialNumber : Option[String],
                             updateDate : Option[DateTime],
                             updateLogin: Option[String],
                             referentLogin: Option[String],
                             manufacturerId : Option[Int],
                             administrator : Option[Int],
                             networkCode : Option[Int],
                             jobexecutionid : Option[Int])

/**
 * Holds the implicit JSON format and a request reader, so importing this companion makes
 * PowerSupplyInput usable with Json.toJson and validate.
 */
object PowerSupplyInput {

  /**
   * Declared implicit so that read[PowerSupplyInput] in powerSupplyInputRead, and any caller with
   * this object in scope, picks it up without naming it.
   */
  implicit val powerSupplyFormat = new Format[PowerSupplyInput] {
    // Runs one block per field, each ending in a JsResult whose name ends in 3, then either builds
    // the record from all eighteen successes or returns every collected error together.
    def reads(json: JsValue): JsResult[PowerSupplyInput] = {
      // A failed field keeps its own error, unless its path itself cannot be resolved
      val id0 = json \ "id"
      val p0 = JsPath \ "id"
      // Yields a JsError when the id path does not resolve in json, and the resolved value
      // otherwise.
      val id1: JsResult[JsValue] = p0.asSingleJsResult(json)
      // repath moves any error onto the id path, so the field is named in error output.
      // validateAuto comes from the imported play-json-extensions helpers.
      val id2: JsResult[Option[Int]] = id0.validateAuto[Option[Int]].repath(p0)
      val id3: JsResult[Option[Int]] = id2 match {
        case id2: JsSuccess[Option[Int]] => id2
        // When the path resolves, flatMap ignores the value and yields id2's error. When it does
        // not resolve, flatMap short-circuits, and the lookup error from id1 is reported instead.
        case id2: JsError => id1.flatMap((id1value: JsValue) => id2) }

      // This block and the ones below repeat the id pattern exactly, changing only the key, the
      // path value and the target type.
      val reference0 = json \ "reference"
      val p1 = JsPath \ "reference"
      val reference1: JsResult[JsValue] = p1.asSingleJsResult(json)
      val reference2: JsResult[Option[String]] = reference0.validateAuto[Option[String]].repath(p1)
      val reference3: JsResult[Option[String]] = reference2 match {
        case reference2: JsSuccess[Option[String]] => reference2
        case reference2: JsError => reference1.flatMap((id1value: JsValue) => reference2) }

      val comment0 = json \ "comment"
      val p2 = JsPath \ "comment"
      val comment1: JsResult[JsValue] = p2.asSingleJsResult(json)
      val comment2: JsResult[Option[String]] = comment0.validateAuto[Option[String]].repath(p2)
      val comment3: JsResult[Option[String]] = comment2 match {
        case comment2: JsSuccess[Option[String]] => comment2
        case comment2: JsError => comment1.flatMap((id1value: JsValue) => comment2) }

      val powerSupplyType0 = json \ "powerSupplyType"
      val p3 = JsPath \ "powerSupplyType"
      val powerSupplyType1: JsResult[JsValue] = p3.asSingleJsResult(json)
      val powerSupplyType2: JsResult[Option[Int]] = powerSupplyType0.validateAuto[Option[Int]].repath(p3)
      val powerSupplyType3: JsResult[Option[Int]] = powerSupplyType2 match {
        case powerSupplyType2: JsSuccess[Option[Int]] => powerSupplyType2
        case powerSupplyType2: JsError => powerSupplyType1.flatMap((id1value: JsValue) => powerSupplyType2) }

      val purchaseDate0 = json \ "purchaseDate"
      val p4 = JsPath \ "purchaseDate"
      val purchaseDate1: JsResult[JsValue] = p4.asSingleJsResult(json)
      val purchaseDate2: JsResult[Option[DateTime]] = purchaseDate0.validateAuto[Option[DateTime]].repath(p4)
      val purchaseDate3: JsResult[Option[DateTime]] = purchaseDate2 match {
        case purchaseDate2: JsSuccess[Option[DateTime]] => purchaseDate2
        case purchaseDate2: JsError => purchaseDate1.flatMap((id1value: JsValue) => purchaseDate2) }

      val warrantyTime0 = json \ "warrantyTime"
      val p5 = JsPath \ "warrantyTime"
      val warrantyTime1: JsResult[JsValue] = p5.asSingleJsResult(json)
      val warrantyTime2: JsResult[Option[Int]] = warrantyTime0.validateAuto[Option[Int]].repath(p5)
      val warrantyTime3: JsResult[Option[Int]] = warrantyTime2 match {
        case warrantyTime2: JsSuccess[Option[Int]] => warrantyTime2
        case warrantyTime2: JsError => warrantyTime1.flatMap((id1value: JsValue) => warrantyTime2) }

      val manufactureDate0 = json \ "manufactureDate"
      val p6 = JsPath \ "manufactureDate"
      val manufactureDate1: JsResult[JsValue] = p6.asSingleJsResult(json)
      val manufactureDate2: JsResult[Option[DateTime]] = manufactureDate0.validateAuto[Option[DateTime]].repath(p6)
      val manufactureDate3: JsResult[Option[DateTime]] = manufactureDate2 match {
        case manufactureDate2: JsSuccess[Option[DateTime]] => manufactureDate2
        case manufactureDate2: JsError => manufactureDate1.flatMap((id1value: JsValue) => manufactureDate2) }

      val providerId0 = json \ "providerId"
      val p7 = JsPath \ "providerId"
      val providerId1: JsResult[JsValue] = p7.asSingleJsResult(json)
      val providerId2: JsResult[Option[Int]] = providerId0.validateAuto[Option[Int]].repath(p7)
      val providerId3: JsResult[Option[Int]] = providerId2 match {
        case providerId2: JsSuccess[Option[Int]] => providerId2
        case providerId2: JsError => providerId1.flatMap((id1value: JsValue) => providerId2) }

      // lifeTime and voltage are the only fields validated as Double. A JSON number with a
      // fraction is accepted here but would fail on the Int fields.
      val lifeTime0 = json \ "lifeTime"
      val p8 = JsPath \ "lifeTime"
      val lifeTime1: JsResult[JsValue] = p8.asSingleJsResult(json)
      val lifeTime2: JsResult[Option[Double]] = lifeTime0.validateAuto[Option[Double]].repath(p8)
      val lifeTime3: JsResult[Option[Double]] = lifeTime2 match {
        case lifeTime2: JsSuccess[Option[Double]] => lifeTime2
        case lifeTime2: JsError => lifeTime1.flatMap((id1value: JsValue) => lifeTime2) }

      val voltage0 = json \ "voltage"
      val p9 = JsPath \ "voltage"
      val voltage1: JsResult[JsValue] = p9.asSingleJsResult(json)
      val voltage2: JsResult[Option[Double]] = voltage0.validateAuto[Option[Double]].repath(p9)
      val voltage3: JsResult[Option[Double]] = voltage2 match {
        case voltage2: JsSuccess[Option[Double]] => voltage2
        case voltage2: JsError => voltage1.flatMap((id1value: JsValue) => voltage2) }

      val serialNumber0 = json \ "serialNumber"
      val p10 = JsPath \ "serialNumber"
      val serialNumber1: JsResult[JsValue] = p10.asSingleJsResult(json)
      val serialNumber2: JsResult[Option[String]] = serialNumber0.validateAuto[Option[String]].repath(p10)
      val serialNumber3: JsResult[Option[String]] = serialNumber2 match {
        case serialNumber2: JsSuccess[Option[String]] => serialNumber2
        case serialNumber2: JsError => serialNumber1.flatMap((id1value: JsValue) => serialNumber2) }

      val updateDate0 = json \ "updateDate"
      val p11 = JsPath \ "updateDate"
      val updateDate1: JsResult[JsValue] = p11.asSingleJsResult(json)
      val updateDate2: JsResult[Option[DateTime]] = updateDate0.validateAuto[Option[DateTime]].repath(p11)
      val updateDate3: JsResult[Option[DateTime]] = updateDate2 match {
        case updateDate2: JsSuccess[Option[DateTime]] => updateDate2
        case updateDate2: JsError => updateDate1.flatMap((id1value: JsValue) => updateDate2) }

      val updateLogin0 = json \ "updateLogin"
      val p12 = JsPath \ "updateLogin"
      val updateLogin1: JsResult[JsValue] = p12.asSingleJsResult(json)
      val updateLogin2: JsResult[Option[String]] = updateLogin0.validateAuto[Option[String]].repath(p12)
      val updateLogin3: JsResult[Option[String]] = updateLogin2 match {
        case updateLogin2: JsSuccess[Option[String]] => updateLogin2
        case updateLogin2: JsError => updateLogin1.flatMap((id1value: JsValue) => updateLogin2) }

      val referentLogin0 = json \ "referentLogin"
      val p13 = JsPath \ "referentLogin"
      val referentLogin1: JsResult[JsValue] = p13.asSingleJsResult(json)
      val referentLogin2: JsResult[Option[String]] = referentLogin0.validateAuto[Option[String]].repath(p13)
      val referentLogin3: JsResult[Option[String]] = referentLogin2 match {
        case referentLogin2: JsSuccess[Option[String]] => referentLogin2
        case referentLogin2: JsError => referentLogin1.flatMap((id1value: JsValue) => referentLogin2) }

      val manufacturerId0 = json \ "manufacturerId"
      val p14 = JsPath \ "manufacturerId"
      val manufacturerId1: JsResult[JsValue] = p14.asSingleJsResult(json)
      val manufacturerId2: JsResult[Option[Int]] = manufacturerId0.validateAuto[Option[Int]].repath(p14)
      val manufacturerId3: JsResult[Option[Int]] = manufacturerId2 match {
        case manufacturerId2: JsSuccess[Option[Int]] => manufacturerId2
        case manufacturerId2: JsError => manufacturerId1.flatMap((id1value: JsValue) => manufacturerId2) }

      val administrator0 = json \ "administrator"
      val p15 = JsPath \ "administrator"
      val administrator1: JsResult[JsValue] = p15.asSingleJsResult(json)
      val administrator2: JsResult[Option[Int]] = administrator0.validateAuto[Option[Int]].repath(p15)
      val administrator3: JsResult[Option[Int]] = administrator2 match {
        case administrator2: JsSuccess[Option[Int]] => administrator2
        case administrator2: JsError => administrator1.flatMap((id1value: JsValue) => administrator2) }

      val networkCode0 = json \ "networkCode"
      val p16 = JsPath \ "networkCode"
      val networkCode1: JsResult[JsValue] = p16.asSingleJsResult(json)
      val networkCode2: JsResult[Option[Int]] = networkCode0.validateAuto[Option[Int]].repath(p16)
      val networkCode3: JsResult[Option[Int]] = networkCode2 match {
        case networkCode2: JsSuccess[Option[Int]] => networkCode2
        case networkCode2: JsError => networkCode1.flatMap((id1value: JsValue) => networkCode2) }

      // The key is all lowercase here, unlike the camel-cased keys above, and must match the
      // incoming JSON exactly.
      val jobexecutionid0 = json \ "jobexecutionid"
      val p17 = JsPath \ "jobexecutionid"
      val jobexecutionid1: JsResult[JsValue] = p17.asSingleJsResult(json)
      val jobexecutionid2: JsResult[Option[Int]] = jobexecutionid0.validateAuto[Option[Int]].repath(p17)
      val jobexecutionid3: JsResult[Option[Int]] = jobexecutionid2 match {
        case jobexecutionid2: JsSuccess[Option[Int]] => jobexecutionid2
        case jobexecutionid2: JsError => jobexecutionid1.flatMap((id1value: JsValue) => jobexecutionid2) }

      // The results are typed JsResult[_] so fields of different types fit in one Seq. collect
      // keeps only the failures, and flatten merges their path-and-message pairs. For example, a
      // bad voltage and a bad purchaseDate give a two-entry list.
      val errors = Seq[JsResult[_]](id3, reference3, comment3, powerSupplyType3, purchaseDate3, warrantyTime3, manufactureDate3, providerId3, lifeTime3,
        voltage3, serialNumber3, updateDate3, updateLogin3, referentLogin3, manufacturerId3, administrator3, networkCode3, jobexecutionid3)
        .collect { case JsError(values) => values }
        .flatten

      // An empty error list means all eighteen results are JsSuccess.
      if (errors.isEmpty) {
        try {
          // Each .get is reached only after the emptiness check, so none of them is called on a
          // JsError.
          JsSuccess(PowerSupplyInput(
            id3.get,
            reference3.get,
            comment3.get,
            powerSupplyType3.get,
            purchaseDate3.get,
            warrantyTime3.get,
            manufactureDate3.get,
            providerId3.get,
            lifeTime3.get,
            voltage3.get,
            serialNumber3.get,
            updateDate3.get,
            updateLogin3.get,
            referentLogin3.get,
            manufacturerId3.get,
            administrator3.get,
            networkCode3.get,
            jobexecutionid3.get
          ))
        } catch {
          // Only IllegalArgumentException thrown while building the record is turned into a failed
          // result. Any other exception propagates to the caller of reads.
          case e: IllegalArgumentException =>
            val sw: StringWriter = new StringWriter
            val pw: PrintWriter = new PrintWriter(sw)
            e.printStackTrace(pw)

            // The message is the full printed stack trace, and the exception itself is passed as
            // the error's argument. The error has no field path, so it sits at the root.
            JsError(ValidationError(sw.toString, e))
        }
      } else {
        // Returns every field error gathered above in one JsError, keyed by the paths set by each
        // repath.
        JsError(errors)
      }
    }

    // Builds the object in the same key order as the case class, with each Option converted
    // through Json.toJson.
    def writes(powerSupplyInput: PowerSupplyInput): JsObject =
      // A None field is written as JsNull by the Option writes, and filterNot then drops that
      // pair. An empty record therefore serialises to {} rather than to eighteen nulls.
      JsObject(Seq(
        "id" -> Json.toJson(powerSupplyInput.id),
        "reference" -> Json.toJson(powerSupplyInput.reference),
        "comment" -> Json.toJson(powerSupplyInput.comment),
        "powerSupplyType" -> Json.toJson(powerSupplyInput.powerSupplyType),
        "purchaseDate" -> Json.toJson(powerSupplyInput.purchaseDate),
        "warrantyTime" -> Json.toJson(powerSupplyInput.warrantyTime),
        "manufactureDate" -> Json.toJson(powerSupplyInput.manufactureDate),
        "providerId" -> Json.toJson(powerSupplyInput.providerId),
        "lifeTime" -> Json.toJson(powerSupplyInput.lifeTime),
        "voltage" -> Json.toJson(powerSupplyInput.voltage),
        "serialNumber" -> Json.toJson(powerSupplyInput.serialNumber),
        "updateDate" -> Json.toJson(powerSupplyInput.updateDate),
        "updateLogin" -> Json.toJson(powerSupplyInput.updateLogin),
        "referentLogin" -> Json.toJson(powerSupplyInput.referentLogin),
        "manufacturerId" -> Json.toJson(powerSupplyInput.manufacturerId),
        "administrator" -> Json.toJson(powerSupplyInput.administrator),
        "networkCode" -> Json.toJson(powerSupplyInput.networkCode),
        "jobexecutionid" -> Json.toJson(powerSupplyInput.jobexecutionid)
      ).filterNot(field => field._2 == JsNull))
  }

  /**
   * Reads a wrapper object whose "user" key must hold a string and whose "powerSupply" key is
   * decoded with powerSupplyFormat. The two results are combined into a (String, PowerSupplyInput)
   * tuple. Both parts must succeed, otherwise the errors of both are returned. For example,
   * {"user":"u","powerSupply":{"id":3}} yields "u" paired with a record whose id is Some(3).
   */
  val powerSupplyInputRead: Reads[(String, PowerSupplyInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "powerSupply").read[PowerSupplyInput]
    ) tupled
}
