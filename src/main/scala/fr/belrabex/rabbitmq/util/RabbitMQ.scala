package fr.belrabex.rabbitmq.util

import com.rabbitmq.client.{Connection, ConnectionFactory}

/**
 * The connection to the broker, opened on first use. Its address is the RABBITMQ_HOST setting,
 * localhost when unset.
 */
object RabbitMQ {
  lazy val connection: Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(Option(System.getenv("RABBITMQ_HOST")).getOrElse("localhost"))
    factory.newConnection()
  }
}
