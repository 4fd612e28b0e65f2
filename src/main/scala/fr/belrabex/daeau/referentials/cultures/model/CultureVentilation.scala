/*
 * Converts a culture's need ventilation between database rows and JSON. The companion's parser
 * maps one result row, by column name, onto the case class. The implicit Format reads each JSON
 * field on its own, collects every field error before building the object, and writes the object
 * back while leaving out absent values. The parser pattern, the reads calls and the writes entries
 * all follow the constructor's field order, so a new field must be added to the class and to all
 * three together.
 */
package fr.belrabex.daeau.referentials.cultures.model

// data mapping
import java.io.{PrintWriter, StringWriter}

import anorm.{RowParser, SqlParser, ~}
import org.joda.time.DateTime
import play.api.libs.json._

// JSON facilities
import play.api.libs.json.{JsonValidationError => ValidationError}

/**
 * Ventilation of needs for a culture
 */
case class
// Only cultureId and year are required, both by the row parser and by the JSON reads; every other
// field may be None, whether from a SQL NULL or from a missing JSON key.
CultureVentilation(    cultureId: Int,
                       managementCode: Option[Long],
                       year: Int,
                       status: Option[Int],
                       requirement: Option[Double],
                       month01: Option[Double],
                       month02: Option[Double],
                       month03: Option[Double],
                       month04: Option[Double],
                       month05: Option[Double],
                       month06: Option[Double],
                       month07: Option[Double],
                       month08: Option[Double],
                       month09: Option[Double],
                       month10: Option[Double],
                       month11: Option[Double],
                       month12: Option[Double],
                       datemaj: Option[DateTime],
                       usermaj: Option[String],
                       groundCriterias: Option[Boolean],
                       mainIrrigationMode: Option[Long],
                       irrigationNeed: Option[Double],
                       scenarioId: Option[Long])

/**
 * Companion object for the CultureVentilation class
 */
object CultureVentilation {

  /**
   * Chains 23 column getters whose column names differ from the field names (for example "codeuge"
   * feeds managementCode and "loginmaj" feeds usermaj). A non-Option getter such as "cid" or
   * "annee" makes the row fail on a NULL value, while an Option getter turns NULL into None.
   */
  def parser: RowParser[CultureVentilation] = {
    SqlParser.get[Int]("cid") ~
      SqlParser.get[Option[Long]]("codeuge") ~
      SqlParser.get[Int]("annee") ~
      SqlParser.get[Option[Int]]("codestatut") ~
      SqlParser.get[Option[Double]]("besoin") ~
      SqlParser.get[Option[Double]]("mois01") ~
      SqlParser.get[Option[Double]]("mois02") ~
      SqlParser.get[Option[Double]]("mois03") ~
      SqlParser.get[Option[Double]]("mois04") ~
      SqlParser.get[Option[Double]]("mois05") ~
      SqlParser.get[Option[Double]]("mois06") ~
      SqlParser.get[Option[Double]]("mois07") ~
      SqlParser.get[Option[Double]]("mois08") ~
      SqlParser.get[Option[Double]]("mois09") ~
      SqlParser.get[Option[Double]]("mois10") ~
      SqlParser.get[Option[Double]]("mois11") ~
      SqlParser.get[Option[Double]]("mois12") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[Boolean]]("criteresol") ~
      SqlParser.get[Option[Long]] ("modeirrigationprincipal") ~
      SqlParser.get[Option[Double]] ("besoinirrigation") ~
      SqlParser.get[Option[Long]] ("codescenario") map {
      // The ~ pattern takes the values apart by position, so its order must match the getter chain
      // above. Swapping two Option[Double] month columns would still compile and would silently
      // put values in the wrong month.
      case cultureId ~ managementCode ~ year ~ status ~ requirement ~ month01 ~ month02 ~ month03 ~ month04 ~
        month05 ~ month06 ~ month07 ~ month08 ~ month09 ~ month10 ~ month11 ~ month12 ~ datemaj ~ usermaj ~
        groundCriterias ~ mainIrrigationMode ~ irrigationNeed ~ scenarioId =>
          CultureVentilation(cultureId, managementCode, year, status, requirement, month01, month02, month03, month04,
            month05, month06, month07, month08, month09, month10, month11, month12, datemaj, usermaj, groundCriterias,
            mainIrrigationMode, irrigationNeed, scenarioId) }
  }

  /**
   * Although named writeCulture, this value supplies both reads and writes, and being implicit it
   * is the instance that Json.toJson and JSON validation pick up for CultureVentilation.
   */
  implicit val writeCulture: Format[CultureVentilation] = new Format [ CultureVentilation ]{
    override def reads(json: JsValue): JsResult[CultureVentilation] = {

      // Each field is read separately against the whole document so that one failure does not hide
      // the others. read fails when the key is missing or has the wrong type. readNullable gives
      // None for a missing key or a null value, but fails when the value has the wrong type, such
      // as "month03": "abc".
      val cultureId: JsResult[Int] = (__ \ "cultureId").read[Int].reads(json)
      val managementCode: JsResult[Option[Long]] = (__ \ "managementCode").readNullable[Long].reads(json)
      val year: JsResult[Int] = (__ \ "year").read[Int].reads(json)
      val status: JsResult[Option[Int]] = (__ \ "status").readNullable[Int].reads(json)
      val requirement: JsResult[Option[Double]] = (__ \ "requirement").readNullable[Double].reads(json)
      val month01: JsResult[Option[Double]] = (__ \ "month01").readNullable[Double].reads(json)
      val month02: JsResult[Option[Double]] = (__ \ "month02").readNullable[Double].reads(json)
      val month03: JsResult[Option[Double]] = (__ \ "month03").readNullable[Double].reads(json)
      val month04: JsResult[Option[Double]] = (__ \ "month04").readNullable[Double].reads(json)
      val month05: JsResult[Option[Double]] = (__ \ "month05").readNullable[Double].reads(json)
      val month06: JsResult[Option[Double]] = (__ \ "month06").readNullable[Double].reads(json)
      val month07: JsResult[Option[Double]] = (__ \ "month07").readNullable[Double].reads(json)
      val month08: JsResult[Option[Double]] = (__ \ "month08").readNullable[Double].reads(json)
      val month09: JsResult[Option[Double]] = (__ \ "month09").readNullable[Double].reads(json)
      val month10: JsResult[Option[Double]] = (__ \ "month10").readNullable[Double].reads(json)
      val month11: JsResult[Option[Double]] = (__ \ "month11").readNullable[Double].reads(json)
      val month12: JsResult[Option[Double]] = (__ \ "month12").readNullable[Double].reads(json)
      val datemaj: JsResult[Option[DateTime]] = (__ \ "datemaj").readNullable[DateTime].reads(json)
      val usermaj: JsResult[Option[String]] = (__ \ "usermaj").readNullable[String].reads(json)
      val groundCriterias: JsResult[Option[Boolean]] = (__ \ "groundCriterias").readNullable[Boolean].reads(json)
      val mainIrrigationMode: JsResult[Option[Long]] = (__ \ "mainIrrigationMode").readNullable[Long].reads(json)
      val irrigationNeed: JsResult[Option[Double]] = (__ \ "irrigationNeed").readNullable[Double].reads(json)
      val scenarioId: JsResult[Option[Long]] = (__ \ "scenarioId").readNullable[Long].reads(json)

      // gather the errors of every field before building the object
      val errors = Seq(cultureId, managementCode, year, status, requirement, month01, month02, month03, month04,
        month05, month06, month07, month08, month09, month10, month11, month12, datemaj, usermaj, groundCriterias,
        mainIrrigationMode, irrigationNeed, scenarioId).collect { case JsError(e) => e }.flatten

      // An empty error list means every JsResult above is a JsSuccess, so the .get calls below
      // cannot fail. For example, {"cultureId": 5} has no year, so it ends in the else branch with
      // an error on the /year path.
      if (errors.isEmpty) {
        try{
          JsSuccess(CultureVentilation(
            cultureId = cultureId.get,
            managementCode = managementCode.get,
            year = year.get,
            status = status.get,
            requirement = requirement.get,
            month01 = month01.get,
            month02 = month02.get,
            month03 = month03.get,
            month04 = month04.get,
            month05 = month05.get,
            month06 = month06.get,
            month07 = month07.get,
            month08 = month08.get,
            month09 = month09.get,
            month10 = month10.get,
            month11 = month11.get,
            month12 = month12.get,
            datemaj = datemaj.get,
            usermaj = usermaj.get,
            groundCriterias = groundCriterias.get,
            mainIrrigationMode = mainIrrigationMode.get,
            irrigationNeed = irrigationNeed.get,
            scenarioId = scenarioId.get
          ))
        }
        catch{
          // An IllegalArgumentException raised while building the object becomes a JsError whose
          // message is the full printed stack trace. Any other exception type is not caught here
          // and propagates to the caller.
          case e: IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      } else {
        // Returns the flattened (path, errors) pairs of every failing field at once, so the caller
        // sees all invalid fields and not only the first one.
        JsError(errors)
      }
    }

    // Each field is written under the same key that reads expects, so the output of writes can be
    // read back. A None becomes JsNull through Json.toJson and is removed by the filter, so that
    // key is left out. readNullable later turns the missing key back into None. For example,
    // managementCode = None produces no "managementCode" key, while cultureId and year are always
    // written.
    override def writes(cultureVentilation: CultureVentilation): JsObject = JsObject(Seq(
      "cultureId" -> Json.toJson(cultureVentilation.cultureId),
      "managementCode" -> Json.toJson(cultureVentilation.managementCode),
      "year" -> Json.toJson(cultureVentilation.year),
      "status" -> Json.toJson(cultureVentilation.status),
      "requirement" -> Json.toJson(cultureVentilation.requirement),
      "month01" -> Json.toJson(cultureVentilation.month01),
      "month02" -> Json.toJson(cultureVentilation.month02),
      "month03" -> Json.toJson(cultureVentilation.month03),
      "month04" -> Json.toJson(cultureVentilation.month04),
      "month05" -> Json.toJson(cultureVentilation.month05),
      "month06" -> Json.toJson(cultureVentilation.month06),
      "month07" -> Json.toJson(cultureVentilation.month07),
      "month08" -> Json.toJson(cultureVentilation.month08),
      "month09" -> Json.toJson(cultureVentilation.month09),
      "month10" -> Json.toJson(cultureVentilation.month10),
      "month11" -> Json.toJson(cultureVentilation.month11),
      "month12" -> Json.toJson(cultureVentilation.month12),
      "datemaj" -> Json.toJson(cultureVentilation.datemaj),
      "usermaj" -> Json.toJson(cultureVentilation.usermaj),
      "groundCriterias" -> Json.toJson(cultureVentilation.groundCriterias),
      "mainIrrigationMode" -> Json.toJson(cultureVentilation.mainIrrigationMode),
      "irrigationNeed" -> Json.toJson(cultureVentilation.irrigationNeed),
      "scenarioId" -> Json.toJson(cultureVentilation.scenarioId)
    ).filterNot(_._2 == JsNull))
  }

}
