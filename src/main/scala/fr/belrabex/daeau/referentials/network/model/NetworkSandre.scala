/*
 * Models one network referential record with a play-json format derived by Jsonx, plus a reader
 * that decodes a JSON array of such records.
 */
package fr.belrabex.daeau.referentials.network.model

import play.api.libs.json._
import ai.x.play.json.Jsonx

case class NetworkSandre(
    CodeSandreRdd: String,
    NomRdd: Option[String],
    MnRdd: Option[String],
    ComRdd: Option[String],
    DescriptionFinaliteRdd: Option[String],
    contributorCode:Option[Int],
    jobexecutionid:Option[Int])

object NetworkSandre {
  implicit val networkFormat = Jsonx.formatCaseClass[NetworkSandre]
  /**
   * Reads.seq applies networkFormat to each element of a JSON array; any invalid element makes the
   * whole read fail.
   */
  val networkReads: Reads[Seq[NetworkSandre]] = Reads.seq(networkFormat)
}
