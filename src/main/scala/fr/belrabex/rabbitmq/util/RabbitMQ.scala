package fr.belrabex.rabbitmq.util

import com.rabbitmq.client.{Connection, ConnectionFactory}

import scala.io.Source
import scala.util.Try

/**
 * The connection to the broker, opened on first use. Its address is the RABBITMQ_HOST setting,
 * localhost when unset. Its virtual host is the name of the database that .env names (read as
 * EnvsUtil reads it; "/" without one), so that copies of the project with their own databases on one
 * machine never answer each other's requests; .ci/setup creates it.
 */
object RabbitMQ {
  lazy val connection: Connection = {
    val factory = new ConnectionFactory()
    factory.setHost(Option(System.getenv("RABBITMQ_HOST")).getOrElse("localhost"))
    factory.setVirtualHost(Try(Source.fromFile(System.getenv("PWD") + "/.env").getLines()
      .collectFirst { case line if line.startsWith("DATABASE_URL=") => line.replaceAll(".*/([^/?]+).*", "$1") }.get).getOrElse("/"))
    factory.newConnection()
  }
}
