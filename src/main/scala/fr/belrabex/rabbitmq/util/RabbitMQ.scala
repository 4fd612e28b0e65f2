package fr.belrabex.rabbitmq.util

import com.rabbitmq.client.{Connection, ConnectionFactory}

/**
 * The connection to the broker, opened on first use. Its address is the RABBITMQ_HOST setting,
 * localhost when unset. close() closes it when it was opened (the application's stop calls it).
 */
object RabbitMQ {
  @volatile private var opened = false

  lazy val connection: Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(Option(System.getenv("RABBITMQ_HOST")).getOrElse("localhost"))
    val newConnection = factory.newConnection()
    opened = true
    newConnection
  }

  def close(): Unit = if (opened) connection.close()
}
