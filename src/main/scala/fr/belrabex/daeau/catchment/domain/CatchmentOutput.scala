/*
 * Carries a catchment record together with its SDAGE list as an API output, converting it to and
 * from JSON and building it from a Catchment model. The hand-written Format reads all 21 fields
 * independently so that every failing path is reported at once. It writes absent optional fields
 * by leaving their keys out. toOutput copies the model's fields in constructor order and attaches
 * the SDAGE list the caller supplies.
 */
package fr.belrabex.daeau.catchment.domain

import fr.belrabex.daeau.catchment.model.{Catchment, SDAGE}
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json.{Format, _}

/**
 * Only id and sdages are required. Every other field is an Option that is None when its JSON key
 * is missing or null.
 */
case class CatchmentOutput(id: Int, code: Option[String], name: Option[String], pond: Option[Int],
                           department: Option[String], bnpeCode: Option[String],
                           sampleType: Option[Int], sdageWork: Option[Boolean], grenelleWork: Option[Boolean],
                           meCode: Option[String ], aacNum: Option[String], stateStudy: Option[Int],
                           stateDiagnosticPressure: Option[Int], stateActionPlan: Option[Int],
                           problematic: Option[String], aacArea: Option[Double], abandonedCatchment: Option[Boolean],
                           causeAbandonment: Option[String], derogationConformity: Option[Boolean], agriOrientation: Option[String],
                           sdages: Seq[SDAGE])

object CatchmentOutput {
  implicit val format: Format[CatchmentOutput] = new Format[CatchmentOutput] {
    // Runs each field reader against the whole object before checking any of them. Input missing
    // both "id" and "sdages" therefore yields one JsError listing both paths, not just the first.
    // Input such as {"id": 3, "sdages": []} succeeds with every Option set to None and an empty
    // sdages.
    def reads(json: JsValue): JsResult[CatchmentOutput] = {
      val r1 = (__ \ "id").read[Int].reads(json)
      val r2 = (__ \ "code").readNullable[String].reads(json)
      val r3 = (__ \ "name").readNullable[String].reads(json)
      val r4 = (__ \ "pond").readNullable[Int].reads(json)
      val r5 = (__ \ "department").readNullable[String].reads(json)
      val r6 = (__ \ "bnpeCode").readNullable[String].reads(json)
      val r7 = (__ \ "sampleType").readNullable[Int].reads(json)
      val r8 = (__ \ "sdageWork").readNullable[Boolean].reads(json)
      val r9 = (__ \ "grenelleWork").readNullable[Boolean].reads(json)
      val r10 = (__ \ "meCode").readNullable[String].reads(json)
      val r11 = (__ \ "aacNum").readNullable[String].reads(json)
      val r12 = (__ \ "stateStudy").readNullable[Int].reads(json)
      val r13 = (__ \ "stateDiagnosticPressure").readNullable[Int].reads(json)
      val r14 = (__ \ "stateActionPlan").readNullable[Int].reads(json)
      val r15 = (__ \ "problematic").readNullable[String].reads(json)
      val r16 = (__ \ "aacArea").readNullable[Double].reads(json)
      val r17 = (__ \ "abandonedCatchment").readNullable[Boolean].reads(json)
      val r18 = (__ \ "causeAbandonment").readNullable[String].reads(json)
      val r19 = (__ \ "derogationConformity").readNullable[Boolean].reads(json)
      val r20 = (__ \ "agriOrientation").readNullable[String].reads(json)
      val r21 = (__ \ "sdages").read[Seq[SDAGE]].reads(json)
      // The wildcard element type lets results of different value types share one sequence, which
      // is used only to gather errors.
      val seq = Seq[JsResult[_]](r1, r2, r3, r4, r5, r6, r7, r8, r9, r10,
        r11, r12, r13, r14, r15, r16, r17, r18, r19, r20, r21)

      // Joins the (path, errors) pairs of every failed result into one list, in field order.
      val errors = seq.collect {
        case JsError(e) => e
      }.flatten

      // Each .get below is reached only after all 21 results have been checked as successes, so
      // none of them can throw on a JsError.
      if (errors.isEmpty) {
        try {
          JsSuccess(
            CatchmentOutput(
              r1.get,
              r2.get,
              r3.get,
              r4.get,
              r5.get,
              r6.get,
              r7.get,
              r8.get,
              r9.get,
              r10.get,
              r11.get,
              r12.get,
              r13.get,
              r14.get,
              r15.get,
              r16.get,
              r17.get,
              r18.get,
              r19.get,
              r20.get,
              r21.get
            )
          )
        }
        catch {
          // Turns an IllegalArgumentException raised while building the value into a JsError. Its
          // message is the full printed stack trace and its argument is the exception itself.
          case e: IllegalArgumentException =>
            val sw = new java.io.StringWriter; val pw = new java.io.PrintWriter(sw); e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      }
      else {
        // Returns the combined errors of all failing fields, not only the first failure.
        JsError(errors)
      }
    }

    // Play writes a None Option as JsNull, and filterNot then removes those pairs. A value with
    // only id 3 and empty sdages is written as {"id":3,"sdages":[]}, which the reads above turn
    // back into the same value.
    def writes(o: CatchmentOutput): JsObject =
      JsObject(
        Seq(
          "id" -> Json.toJson(o.id),
          "code" -> Json.toJson(o.code),
          "name" -> Json.toJson(o.name),
          "pond" -> Json.toJson(o.pond),
          "department" -> Json.toJson(o.department),
          "bnpeCode" -> Json.toJson(o.bnpeCode),
          "sampleType" -> Json.toJson(o.sampleType),
          "sdageWork" -> Json.toJson(o.sdageWork),
          "grenelleWork" -> Json.toJson(o.grenelleWork),
          "meCode" -> Json.toJson(o.meCode),
          "aacNum" -> Json.toJson(o.aacNum),
          "stateStudy" -> Json.toJson(o.stateStudy),
          "stateDiagnosticPressure" -> Json.toJson(o.stateDiagnosticPressure),
          "stateActionPlan" -> Json.toJson(o.stateActionPlan),
          "problematic" -> Json.toJson(o.problematic),
          "aacArea" -> Json.toJson(o.aacArea),
          "abandonedCatchment" -> Json.toJson(o.abandonedCatchment),
          "causeAbandonment" -> Json.toJson(o.causeAbandonment),
          "derogationConformity" -> Json.toJson(o.derogationConformity),
          "agriOrientation" -> Json.toJson(o.agriOrientation),
          "sdages" -> Json.toJson(o.sdages)
        ).filterNot(_._2 == JsNull)
      )
  }

  /**
   * The sdages argument is used as given, so an empty Seq produces an output with an empty list.
   */
  def toOutput(c: Catchment, sdages: Seq[SDAGE]): CatchmentOutput = {
    CatchmentOutput(c.id, c.code, c.name, c.pond, c.department, c.bnpeCode, c.sampleType, c.sdageWork, c.grenelleWork,
    c.meCode, c.aacNum, c.stateStudy, c.stateDiagnosticPressure, c.stateActionPlan, c.problematic, c.aacArea,
    c.abandonedCatchment, c.causeAbandonment, c.derogationConformity, c.agriOrientation, sdages)
  }
}
