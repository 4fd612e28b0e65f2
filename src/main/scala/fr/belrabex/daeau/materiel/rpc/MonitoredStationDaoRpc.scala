/*
 * Requests a login's StationEvent list over RPC, blocking until the reply arrives.
 */
package fr.belrabex.daeau.materiel.rpc

import javax.inject.{Inject, Singleton}

import fr.belrabex.daeau.materiel.domain.model.StationEvent
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.StationRouting
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class MonitoredStationDaoRpc @Inject() extends Producer {

  def getMonitoredStation(login : String) : Seq[StationEvent] = {
    // Blocks the caller for at most two minutes; past that Await.result throws TimeoutException,
    // and a failed request rethrows its error here.
    Await.result(
      this.sendRPC[Seq[StationEvent]](StationRouting.STATION_MONITORED_READ,
        Json.obj("user" -> login).toString
      ), 2 minutes)
  }

}
