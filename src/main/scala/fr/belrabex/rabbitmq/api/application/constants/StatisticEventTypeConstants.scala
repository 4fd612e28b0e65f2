package fr.belrabex.rabbitmq.api.application.constants

/**
 * The event types of the users' statistics.
 */
object StatisticEventTypeConstants {
  val LOGIN = "LOGIN"
}
