package fr.belrabex.rabbitmq.api

import java.util.UUID

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import fr.belrabex.rabbitmq.util.RabbitMQ
import play.api.libs.json.{Json, Reads}

import scala.concurrent.{Future, Promise}
import scala.util.Try

/**
 * Sends a request to the service that consumes its routing key and completes with the reply.
 */
trait Producer {

  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T]): Future[T] =
    sendRPC(routingKey, message, reads)

  /**
   * Publishes the message with a reply queue and a correlation id; the future completes with the
   * matching reply read as T, or fails when it isn't JSON of that shape. (The DummyImplicit tells it
   * apart from the form above once erased.)
   */
  def sendRPC[T](routingKey: String, message: String, reads: Reads[T])(implicit d: DummyImplicit): Future[T] = {
    val promise = Promise[T]()
    val channel = RabbitMQ.connection.createChannel()
    val replyQueue = channel.queueDeclare().getQueue
    val correlationId = UUID.randomUUID().toString
    channel.basicConsume(replyQueue, true, new DefaultConsumer(channel) {
      override def handleDelivery(consumerTag: String, envelope: Envelope, properties: AMQP.BasicProperties,
                                  body: Array[Byte]): Unit =
        if (properties.getCorrelationId == correlationId) {
          promise.complete(Try(Json.parse(new String(body, "UTF-8")).as[T](reads)))
          Try(channel.close())
        }
    })
    val properties = new AMQP.BasicProperties.Builder().correlationId(correlationId).replyTo(replyQueue)
      .contentType("application/json").build()
    try channel.basicPublish("", routingKey, properties, message.getBytes("UTF-8"))
    catch {
      case e: Exception =>
        Try(channel.close())
        promise.tryFailure(e)
    }
    promise.future
  }
}
