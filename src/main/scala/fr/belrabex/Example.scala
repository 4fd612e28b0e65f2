/*
 * Runs against the database Start builds: both updates write under "EXAMPLE" with "example" as
 * update's second argument, then every "EXAMPLE" entry prints as JSON.
 */
package fr.belrabex

import fr.belrabex.daeau.administration.itf.SieauParametersDao
import fr.belrabex.daeau.administration.model.SieauParameters
import play.api.libs.json.Json

/**
 * Starts the application, saves two SIEau parameters, reads them back and prints them.
 */
object Example {
  def main(args: Array[String]): Unit = {
    val parametersDao = Start.instanceOf[SieauParametersDao]
    parametersDao.update(SieauParameters("EXAMPLE", "applicationName", Some("daeau")), Some("example"))
    parametersDao.update(SieauParameters("EXAMPLE", "previewSize", Some("5000")), Some("example"))
    parametersDao.getAll(None, "EXAMPLE").foreach(parameter => println(Json.toJson(parameter)))
    println("previewSize as Int: " + parametersDao.getInt("previewSize", "EXAMPLE"))
    // Stopping runs the stop hook Start registered, which calls RabbitMQ.close.
    Start.application.stop()
  }
}
