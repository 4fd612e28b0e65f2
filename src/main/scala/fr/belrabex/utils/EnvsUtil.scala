/*
 * Creates Play Database handles whose HikariCP pools keep three connections, either from fixed
 * PostgreSQL settings or from KEY=VALUE lines read from the .env file under the directory named by
 * PWD.
 */
package fr.belrabex.utils

import com.typesafe.config.ConfigFactory
import play.api.db.{Database, Databases}

import scala.io.Source

object EnvsUtil {
  def getNiceEnv(): Database = {
    ConfigFactory.load()

    Databases("org.postgresql.Driver",
      "jdbc:postgresql://db.example:5432/sieau_nice", "default", Map(
      "username" -> "dao_test",
      "password" -> "<DATABASE_PASSWORD>",
      "hikaricp.maximumPoolSize" -> 3,
      "hikaricp.minimumIdle" -> 3
    ))
  }

  def getLocalEnv(): Database = {
    val localEnv = scala.collection.mutable.HashMap[String, String]()
    // Reads KEY=VALUE lines from the .env file of the working directory
    val source = Source.fromFile(System.getenv("PWD") + "/.env")
    try {
      for (line <- source.getLines)
        // The split limit of 2 keeps later '=' signs in the value, so "A=b=c" maps A to "b=c"; a
        // line without '=' throws.
        localEnv += (line.split("=", 2).head -> line.split("=", 2)(1))
    } finally source.close()
    Databases(localEnv("DATABASE_DRIVER"),
      localEnv("DATABASE_URL"), "default", Map(
        "username" -> localEnv("DATABASE_USER"),
        "password" ->  localEnv("DATABASE_PASSWORD"),
        "hikaricp.maximumPoolSize" -> 3,
        "hikaricp.minimumIdle" -> 3
      ))
  }
}
