/*
 * Forwards messages to the Play logger named application; printError logs a throwable's message
 * together with its stack trace.
 */
package fr.belrabex.rabbitmq.util

import javax.inject.Singleton
import play.api.Logger

/**
 * Writes to the program's log.
 */
@Singleton
class LogUtil {
  private val logger = Logger("application")

  def error(message: String): Unit = logger.error(message)

  def info(message: String): Unit = logger.info(message)

  def debug(message: String): Unit = logger.debug(message)

  def printError(error: Throwable): Unit = logger.error(error.getMessage, error)
}
