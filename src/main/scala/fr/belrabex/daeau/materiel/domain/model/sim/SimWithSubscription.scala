/*
 * Combines a SIM record with its optional subscription into one value that can be written to and
 * read from JSON, and parses a request body holding an id, a user and a SIM input.
 * toSimWithSubscription copies each Sim field into the flat case class, and simFormat serializes
 * the result.
 */
package fr.belrabex.daeau.materiel.domain.model.sim

import fr.belrabex.daeau.materiel.domain.Input.SimInput
import fr.belrabex.daeau.materiel.domain.model.subscription.Subscription
import org.joda.time.DateTime
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx

case class SimWithSubscription(id: Int,
                   serialNumber: Option[String],
                   comment: Option[String],
                   simType: Option[Int],
                   enableDate: Option[DateTime],
                   disableDate: Option[DateTime],
                   explanationDisable: Option[String],
                   callNumber: Option[String],
                   providerId: Option[Int],
                   updateDate: Option[DateTime],
                   updateLogin: Option[String],
                   loginReferent: Option[String],
                   administrator: Option[Int],
                   purchaseDate: Option[DateTime],
                   networkCode: Option[Int],
                   subscription: Option[Subscription])

object SimWithSubscription{
  /**
   * The format is derived from the field types, so Subscription and DateTime need implicit JSON
   * formats in scope.
   */
  implicit val simFormat: Format[SimWithSubscription] = Jsonx.formatCaseClass[SimWithSubscription]

  /**
   * The sim must be present, since sim.get throws when it is None. The result is always Some, and
   * the subscription is passed through unchanged, even when it is None.
   */
  def toSimWithSubscription(sim : Option[Sim], subscription: Option[Subscription]): Option[SimWithSubscription] =  Some(new SimWithSubscription(
    sim.get.id, sim.get.serialNumber, sim.get.comment, sim.get.simType, sim.get.enableDate, sim.get.disableDate,
    sim.get.explanationDisable, sim.get.callNumber, sim.get.providerId,
    sim.get.updateDate, sim.get.updateLogin, sim.get.loginReferent, sim.get.administrator, sim.get.purchaseDate, sim.get.networkCode, subscription))

  /**
   * All three keys are required, so a missing or mistyped key gives a JsError. For example,
   * {"id":3,"user":"u","sim":{...}} yields (3, "u", simInput). This Reads is not implicit, so
   * callers must pass it explicitly.
   */
  val simInputRead: Reads[(Int, String, SimInput)] =
    ((JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "sim").read[SimInput])
      .tupled
}
