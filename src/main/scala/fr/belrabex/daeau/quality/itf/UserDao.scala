/*
 * Fetches user data by RPC through the inherited Producer's sendRPC, blocking the calling thread
 * on each reply. Each method serialises its arguments as a JSON object string and sends it under a
 * UserRouting key. It then waits up to two minutes: Await.result throws a TimeoutException when no
 * reply arrives, and rethrows any failure of the future.
 */
package fr.belrabex.daeau.quality.itf

import javax.inject.Inject

import fr.belrabex.daeau.quality.domain.input.UserInput
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.UserRouting
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

class UserDao @Inject() extends Producer{

  def getAvailableStation(login: String, stationType: String, module: String): Seq[String] = {
    Await.result(
      sendRPC[Seq[String]](
        UserRouting.USER_SITE_AVAILABLE,
        Json.obj(
          "login" -> login,
          "stationType" -> stationType,
          "module" -> module
        ).toString()
      ),
      2 minutes
    )
  }

  def getUser(login: String): UserInput = {
    Await.result(
      sendRPC[UserInput](
        UserRouting.USER_READ,
        Json.obj(
          "login" -> login
        ).toString()
      ),
      2 minutes
    )
  }

}
