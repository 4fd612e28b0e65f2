/*
 * Fetches the UserInput for a login through a blocking Producer RPC request.
 */
package fr.belrabex.daeau.materiel.rpc

import javax.inject.Inject

import fr.belrabex.daeau.materiel.domain.rpc.UserInput
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.UserRouting
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

class UserDao @Inject() extends Producer {

  def getUser(login : String) : UserInput = {
    // With no reply after two minutes, Await.result throws TimeoutException; request failures are
    // rethrown here.
    Await.result(
      this.sendRPC[UserInput](UserRouting.USER_READ,
        Json.obj("login" -> login).toString
      ), 2 minutes)
  }
}
