package fr.belrabex

import fr.belrabex.rabbitmq.util.RabbitMQ
import fr.belrabex.utils.EnvsUtil
import play.api.{Application, Play}
import play.api.db.Database
import play.api.inject.{ApplicationLifecycle, bind}
import play.api.inject.guice.GuiceApplicationBuilder

import scala.concurrent.Future
import scala.reflect.ClassTag

/**
 * The program's start: Play's application, built by Guice, on the database that .env names.
 * Every job is taken from its injector; its stop closes the broker's connection, if one was opened.
 */
object Start {
  lazy val application: Application = {
    val app = new GuiceApplicationBuilder()
      .configure("play.allowGlobalApplication" -> true)
      .overrides(bind[Database].toInstance(EnvsUtil.getLocalEnv()))
      .build()
    // Play's current application: play.api.libs.concurrent.Execution's default context reads it
    Play.start(app)
    app.injector.instanceOf[ApplicationLifecycle].addStopHook(() => Future.successful(RabbitMQ.close()))
    app
  }

  def instanceOf[T: ClassTag]: T = application.injector.instanceOf[T]
}
