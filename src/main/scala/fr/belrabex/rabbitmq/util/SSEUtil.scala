package fr.belrabex.rabbitmq.util

import com.rabbitmq.client.AMQP
import javax.inject.Singleton

import scala.collection.JavaConverters._

/**
 * Publishes server-sent events for one user on the broker's "sse" topic exchange, under the
 * event's routing key; the user goes in the "user" header.
 */
@Singleton
class SSEUtil {
  def send(routingKey: String, message: String, user: String): Unit = {
    val channel = RabbitMQ.connection.createChannel()
    try {
      channel.exchangeDeclare(SSEUtil.EXCHANGE, "topic", true)
      val properties = new AMQP.BasicProperties.Builder()
        .headers(Map[String, AnyRef]("user" -> user).asJava).contentType("application/json").build()
      channel.basicPublish(SSEUtil.EXCHANGE, routingKey, properties, message.getBytes("UTF-8"))
    } finally channel.close()
  }
}

object SSEUtil {
  val EXCHANGE = "sse"
}
