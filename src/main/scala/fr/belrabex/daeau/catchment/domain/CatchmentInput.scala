package fr.belrabex.daeau.catchment.domain
import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, Reads, __}

/**
  * Data needed to create/update a catchment
  * @param code catchment code
  * @param name catchment name
  * @param pond population of the catchment
  * @param department departement's code where the catchment belongs
  * @param sampleType type of the catchment
  * @param sdageWork finished work of the sdage ?
  * @param grenelleWork finished work of the grenelle ?
  * @param stateStudy state of the catchment
  * @param stateDiagnosticPressure state of diagnostic
  * @param stateActionPlan state of action plan
  * @param abandonedCatchment activation of the catchment
  * @param causeAbandonment cause if abandoned
  * @param derogationConformity derogation
  * @param agriOrientation agricultural orientation of the catchment
  * @param catchmentPoints list of catchment points
  * @param sdages list of sdages
  */
case class CatchmentInput(
  code: Option[String],
  name: Option[String],
  pond: Option[Int],
  department: Option[String],
  bnpeCode: Option[String],
  sampleType: Option[Int],
  sdageWork: Option[Boolean],
  grenelleWork: Option[Boolean],
  meCode: Option[String],
  aacNum: Option[String],
  stateStudy: Option[Int],
  stateDiagnosticPressure: Option[Int],
  stateActionPlan: Option[Int],
  problematic: Option[String],
  aacArea: Option[Double],
  abandonedCatchment: Option[Boolean],
  causeAbandonment: Option[String],
  derogationConformity: Option[Boolean],
  agriOrientation: Option[String],
  catchmentPoints: Option[Seq[CatchmentPointInput]],
  sdages: Option[Seq[SDAGEInput]]
)

object CatchmentInput{
  // Use ai.x.play.json library to handle undefined values
  implicit val format: Format[CatchmentInput] = Jsonx.formatCaseClass[CatchmentInput]

  /**
   * Fails with a JsError when "id" is absent or not an integer.
   */
  val idRead: Reads[Int] = (__ \ "id").read[Int]
  /**
   * Uses the implicit format above. It must stay declared after `format`, because object vals
   * initialise in order and `format` would still be null here.
   */
  val catchmentRead: Reads[CatchmentInput] = (__ \ "catchment").read[CatchmentInput]
  /**
   * Reads "id" and "catchment" from the same JSON object into one pair. Play's `and` combinator
   * collects the errors of both paths, so a body lacking both keys reports both failures, not only
   * the first.
   */
  val idAndCatchmentRead: Reads[(Int, CatchmentInput)] =
    ((__ \ "id").read[Int] and (__ \ "catchment").read[CatchmentInput]).tupled
}
