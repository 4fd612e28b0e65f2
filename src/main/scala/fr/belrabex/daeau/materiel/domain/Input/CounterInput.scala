/*
 * Carries optional counter attributes, each field an Option, with a derived Play JSON format for
 * reading and writing.
 */
package fr.belrabex.daeau.materiel.domain.Input

import ai.x.play.json.Jsonx

case class CounterInput(
                         counterType : Option[Int],
                         brand : Option[String],
                         readingCoefficient : Option[Double],
                         installationYear : Option[Int],
                         revisionYear : Option[Int],
                         informative : Option[Boolean]
                       )

object CounterInput {
  /**
   * Implicit so Play JSON calls on CounterInput find this format without passing it explicitly.
   */
  implicit val format = Jsonx.formatCaseClass[CounterInput]
}
