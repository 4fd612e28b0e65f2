/*
 * Statistic event input with an optional value, readable and writable as JSON.
 */
package fr.belrabex.daeau.user.model.input

import ai.x.play.json.Jsonx

case class StatisticInput (login : String, eventType : String,
                      module : String, value : Option[String])

object StatisticInput {
 /**
  * Implicit, so play-json picks it up wherever StatisticInput is parsed or written.
  */
 implicit val telecomFormat = Jsonx.formatCaseClass[StatisticInput]
}
