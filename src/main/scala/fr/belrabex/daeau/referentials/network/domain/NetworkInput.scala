/*
 * Holds the JSON input form of a network record and converts it to and from the Network model,
 * copying field by field in the same order. A generated Format reads and writes the whole record,
 * while a separate Reads accepts an update payload that pairs a code with a nested network object.
 */
package fr.belrabex.daeau.referentials.network.domain

import ai.x.play.json.Jsonx
import fr.belrabex.daeau.referentials.network.model.Network
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class NetworkInput(
  code: Int,
  name: Option[String], 
  mnemonic: Option[String] = None, 
  finality: Option[String] = None, 
  dce: Option[String] = None, 
  comment: Option[String] = None, 
  sandreCode: Option[String], 
  toEdit: Option[String] = None, 
  contributorCode: Option[Int] = None, 
  jobexecutionid: Option[Long] = None, 
  loginmaj: Option[String] = None,
  datemaj: Option[DateTime] = None)

object NetworkInput {
  implicit val readNetwork: Format[NetworkInput] = Jsonx.formatCaseClass[NetworkInput]

  /**
   * For example, {"code": 5, "network": {...}} reads as (5, input); the outer code is read
   * separately from network.code.
   */
  implicit val readUpdateNetwork: Reads[(Int, NetworkInput)] = (
    (JsPath \ "code").read[Int] and
      (JsPath \ "network").read[NetworkInput]
    ).tupled

  /**
   * Arguments are passed by position, so they must follow Network's parameter order; swapping two
   * Option[String] fields would still compile.
   */
  def toNetwork(networkInput: NetworkInput) =
    Network(
      networkInput.code,
      networkInput.name, 
      networkInput.mnemonic, 
      networkInput.finality, 
      networkInput.dce, 
      networkInput.comment, 
      networkInput.sandreCode, 
      networkInput.toEdit, 
      networkInput.contributorCode, 
      networkInput.jobexecutionid, 
      networkInput.loginmaj, 
      networkInput.datemaj)

  def toNetworkInput(n: Network) =
    new NetworkInput(n.code, n.name, n.mnemonic, n.finality, n.dce, n.comment, n.sandreCode, n.toEdit, n.contributorCode, n.jobexecutionid, n.loginmaj, n.datemaj)
}
