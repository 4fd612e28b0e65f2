/*
 * Describes the JSON input for one various materiel item, which has 23 optional fields, with
 * optional pump and counter parts and codification links. The companion supplies the JSON format
 * for the item and a reader that pairs the item with the user name sent alongside it.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.materiel.domain.model.MaterielCodification
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class VariousMaterielInput(id: Option[Int], reference: Option[String],
                                comment: Option[String], materielType: Option[Int],
                                purchaseDate: Option[DateTime], manufactureDate: Option[DateTime],
                                providerId: Option[Int], serialNumber: Option[String],
                                updateDate: Option[DateTime], updateLogin: Option[String],
                                loginReferent: Option[String], manufacturerId: Option[Int],
                                administrator: Option[Int], networkCode: Option[Int],
                                warrantyTime: Option[Int], jobexecutionid: Option[Int],
                                isShared: Option[Boolean], mobilityCode: Option[Int],
                                rent: Option[Boolean], managerCode: Option[Int] = None,
                                pump: Option[PumpInput], counter: Option[CounterInput],
                                link_codifications: Option[Seq[MaterielCodification]] = None)

object VariousMaterielInput {
  /**
   * This format must stay declared before variousInputRead, which captures it while the object
   * initialises; moved after it, the format would be captured as null.
   */
  implicit val variousMaterielFormat = Jsonx.formatCaseClass[VariousMaterielInput]
  /**
   * Both keys are read strictly, so a body missing "user" or "various" fails validation. For
   * example, {"user":"a","various":{"id":3}} gives ("a", input with id Some(3)).
   */
  val variousInputRead: Reads[(String, VariousMaterielInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "various").read[VariousMaterielInput]
    ).tupled
}
