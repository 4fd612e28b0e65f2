package fr.belrabex

import fr.belrabex.utils.EnvsUtil
import play.api.Application
import play.api.db.Database
import play.api.inject.bind
import play.api.inject.guice.GuiceApplicationBuilder

import scala.reflect.ClassTag

/**
 * The program's start: Play's application, built by Guice, on the database that .env names.
 * Every job is taken from its injector.
 */
object Start {
  lazy val application: Application = new GuiceApplicationBuilder()
    .overrides(bind[Database].toInstance(EnvsUtil.getLocalEnv()))
    .build()

  def instanceOf[T: ClassTag]: T = application.injector.instanceOf[T]
}
