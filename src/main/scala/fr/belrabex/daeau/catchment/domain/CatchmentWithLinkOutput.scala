/*
 * Converts a catchment together with its linked catchment points and SDAGE records into one output
 * value, and maps that value to and from JSON. toOutput builds the value field by field from a
 * Catchment. The hand-written Format then serialises it: fields that are None are left out of the
 * JSON object. When reading, it validates every field on its own and gathers all failures before
 * building anything, so one bad input reports every faulty key at once.
 */
package fr.belrabex.daeau.catchment.domain

import ai.x.play.json.JsLookupResultExtensions
import fr.belrabex.daeau.catchment.model.{Catchment, CatchmentPoint, SDAGE}
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.json.{Format, JsError, JsNull, JsObject, JsPath, JsResult, JsSuccess, JsValue, Json}

/**
 * Holds the Catchment's scalar fields unchanged, plus the two linked collections; only id,
 * catchmentPoints and sdages are not Option.
 */
case class CatchmentWithLinkOutput(id: Int,
                             code: Option[String],
                             name: Option[String],
                             pond: Option[Int],
                             department: Option[String],
                             bnpeCode: Option[String],
                             sampleType: Option[Int],
                             sdageWork: Option[Boolean],
                             grenelleWork : Option[Boolean],
                             meCode: Option[String],
                             aacNum: Option[String],
                             stateStudy: Option[Int],
                             stateDiagnosticPressure: Option[Int],
                             stateActionPlan: Option[Int],
                             problematic : Option[String],
                             aacArea: Option[Double],
                             abandonedCatchment: Option[Boolean],
                             causeAbandonment: Option[String],
                             derogationConformity: Option[Boolean],
                             agriOrientation: Option[String],
                             catchmentPoints: Seq[CatchmentPoint],
                             sdages : Seq[SDAGE])

object CatchmentWithLinkOutput {
  /**
   * Copies each Catchment field into the parameter of the same name and stores the two linked
   * sequences as given, so an empty Seq stays empty in the output.
   */
  def toOutput(catchment: Catchment, catchmentPoints: Seq[CatchmentPoint], sdages : Seq[SDAGE]) : CatchmentWithLinkOutput ={
    CatchmentWithLinkOutput(id = catchment.id,
      code = catchment.code,
      name = catchment.name,
      pond = catchment.pond,
      department = catchment.department,
      bnpeCode = catchment.bnpeCode,
      sampleType = catchment.sampleType,
      sdageWork = catchment.sdageWork,
      grenelleWork = catchment.grenelleWork,
      meCode = catchment.meCode,
      aacNum = catchment.aacNum,
      stateStudy = catchment.stateStudy,
      stateDiagnosticPressure = catchment.stateDiagnosticPressure,
      stateActionPlan = catchment.stateActionPlan,
      problematic = catchment.problematic,
      aacArea = catchment.aacArea,
      abandonedCatchment = catchment.abandonedCatchment,
      causeAbandonment = catchment.causeAbandonment,
      derogationConformity = catchment.derogationConformity,
      agriOrientation = catchment.agriOrientation,
      catchmentPoints = catchmentPoints,
      sdages = sdages
    )
  }

  implicit val format : Format[CatchmentWithLinkOutput] = new Format[CatchmentWithLinkOutput] {
    // Keys are the field names; filterNot drops every pair whose value is JsNull, so a None such
    // as code = None produces no "code" key at all, while an empty catchmentPoints still writes as
    // [].
    def writes(obj: CatchmentWithLinkOutput): JsObject =  JsObject(Seq(
      "id" -> Json.toJson(obj.id),
      "code" -> Json.toJson(obj.code),
      "name" -> Json.toJson(obj.name),
      "pond" -> Json.toJson(obj.pond),
      "department" -> Json.toJson(obj.department),
      "bnpeCode" -> Json.toJson(obj.bnpeCode),
      "sampleType" -> Json.toJson(obj.sampleType),
      "sdageWork" -> Json.toJson(obj.sdageWork),
      "grenelleWork" -> Json.toJson(obj.grenelleWork),
      "meCode" -> Json.toJson(obj.meCode),
      "aacNum" -> Json.toJson(obj.aacNum),
      "stateStudy" -> Json.toJson(obj.stateStudy),
      "stateDiagnosticPressure" -> Json.toJson(obj.stateDiagnosticPressure),
      "stateActionPlan" -> Json.toJson(obj.stateActionPlan),
      "problematic" -> Json.toJson(obj.problematic),
      "aacArea" -> Json.toJson(obj.aacArea),
      "abandonedCatchment" -> Json.toJson(obj.abandonedCatchment),
      "causeAbandonment" -> Json.toJson(obj.causeAbandonment),
      "derogationConformity" -> Json.toJson(obj.derogationConformity),
      "agriOrientation" -> Json.toJson(obj.agriOrientation),
      "catchmentPoints" -> Json.toJson(obj.catchmentPoints),
      "sdages" -> Json.toJson(obj.sdages)
    ).filterNot(_._2 == JsNull))

    // Each field is validated separately instead of chained, so errors from all fields can be
    // combined rather than stopping at the first.
    def reads(json: JsValue): JsResult[CatchmentWithLinkOutput] = {
      // on a failed validation, a path that cannot be resolved reports its own lookup error first
      def withPath[T](path: JsPath, result: JsResult[T]): JsResult[T] = {
        // Looks up the field's path in the whole input; for an absent key this yields a JsError,
        // which is only used below when the field's own validation has failed.
        val resolved = path.asSingleJsResult(json)
        result match {
          case JsSuccess(_, _) => result
          // flatMap keeps the lookup error if the lookup failed; if the lookup succeeded, the
          // field's original validation error is returned unchanged.
          case _ => resolved.flatMap(_ => result)
        }
      }
      // repath places each error under the field's key, so a failure reads as being at /id rather
      // than at the root.
      val id = withPath(JsPath \ "id", (json \ "id").validateAuto[Int].repath(JsPath \ "id"))
      val code = withPath(JsPath \ "code", (json \ "code").validateAuto[Option[String]].repath(JsPath \ "code"))
      val name = withPath(JsPath \ "name", (json \ "name").validateAuto[Option[String]].repath(JsPath \ "name"))
      val pond = withPath(JsPath \ "pond", (json \ "pond").validateAuto[Option[Int]].repath(JsPath \ "pond"))
      val department = withPath(JsPath \ "department", (json \ "department").validateAuto[Option[String]].repath(JsPath \ "department"))
      val bnpeCode = withPath(JsPath \ "bnpeCode", (json \ "bnpeCode").validateAuto[Option[String]].repath(JsPath \ "bnpeCode"))
      val sampleType = withPath(JsPath \ "sampleType", (json \ "sampleType").validateAuto[Option[Int]].repath(JsPath \ "sampleType"))
      val sdageWork = withPath(JsPath \ "sdageWork", (json \ "sdageWork").validateAuto[Option[Boolean]].repath(JsPath \ "sdageWork"))
      val grenelleWork = withPath(JsPath \ "grenelleWork", (json \ "grenelleWork").validateAuto[Option[Boolean]].repath(JsPath \ "grenelleWork"))
      val meCode = withPath(JsPath \ "meCode", (json \ "meCode").validateAuto[Option[String]].repath(JsPath \ "meCode"))
      val aacNum = withPath(JsPath \ "aacNum", (json \ "aacNum").validateAuto[Option[String]].repath(JsPath \ "aacNum"))
      val stateStudy = withPath(JsPath \ "stateStudy", (json \ "stateStudy").validateAuto[Option[Int]].repath(JsPath \ "stateStudy"))
      val stateDiagnosticPressure = withPath(JsPath \ "stateDiagnosticPressure", (json \ "stateDiagnosticPressure").validateAuto[Option[Int]].repath(JsPath \ "stateDiagnosticPressure"))
      val stateActionPlan = withPath(JsPath \ "stateActionPlan", (json \ "stateActionPlan").validateAuto[Option[Int]].repath(JsPath \ "stateActionPlan"))
      val problematic = withPath(JsPath \ "problematic", (json \ "problematic").validateAuto[Option[String]].repath(JsPath \ "problematic"))
      val aacArea = withPath(JsPath \ "aacArea", (json \ "aacArea").validateAuto[Option[Double]].repath(JsPath \ "aacArea"))
      val abandonedCatchment = withPath(JsPath \ "abandonedCatchment", (json \ "abandonedCatchment").validateAuto[Option[Boolean]].repath(JsPath \ "abandonedCatchment"))
      val causeAbandonment = withPath(JsPath \ "causeAbandonment", (json \ "causeAbandonment").validateAuto[Option[String]].repath(JsPath \ "causeAbandonment"))
      val derogationConformity = withPath(JsPath \ "derogationConformity", (json \ "derogationConformity").validateAuto[Option[Boolean]].repath(JsPath \ "derogationConformity"))
      val agriOrientation = withPath(JsPath \ "agriOrientation", (json \ "agriOrientation").validateAuto[Option[String]].repath(JsPath \ "agriOrientation"))
      // The two collections are read with the implicit formats that CatchmentPoint and SDAGE bring
      // into scope.
      val catchmentPoints = withPath(JsPath \ "catchmentPoints", (json \ "catchmentPoints").validateAuto[Seq[CatchmentPoint]].repath(JsPath \ "catchmentPoints"))
      val sdages = withPath(JsPath \ "sdages", (json \ "sdages").validateAuto[Seq[SDAGE]].repath(JsPath \ "sdages"))
      // All 22 results are checked and each JsError's path-and-errors pairs are flattened into one
      // list, so bad values in both pond and sdages are reported together.
      val errors = Seq(id, code, name, pond, department, bnpeCode, sampleType, sdageWork, grenelleWork, meCode, aacNum, stateStudy, stateDiagnosticPressure,
        stateActionPlan, problematic, aacArea, abandonedCatchment, causeAbandonment, derogationConformity, agriOrientation, catchmentPoints, sdages)
        .collect{ case JsError(e) => e }.flatten
      // The .get calls below are only reached when no result failed, because .get on a JsError
      // throws.
      if (errors.isEmpty) {
        try {
          JsSuccess(CatchmentWithLinkOutput(id.get, code.get, name.get, pond.get, department.get, bnpeCode.get, sampleType.get, sdageWork.get,
            grenelleWork.get, meCode.get, aacNum.get, stateStudy.get, stateDiagnosticPressure.get, stateActionPlan.get, problematic.get, aacArea.get, abandonedCatchment.get,
            causeAbandonment.get, derogationConformity.get, agriOrientation.get, catchmentPoints.get, sdages.get))
        } catch {
          // An IllegalArgumentException thrown while building the instance is turned into a
          // JsError whose message is the full stack trace text, with the exception kept as an
          // argument.
          case e: IllegalArgumentException =>
            val sw = new java.io.StringWriter
            val pw = new java.io.PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
        }
      } else {
        // Returns the gathered errors from every failing field in one JsError.
        JsError(errors)
      }

    }
  }
}
