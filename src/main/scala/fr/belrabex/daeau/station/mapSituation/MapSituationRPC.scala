/*
 * Asks the station service over RabbitMQ RPC for map situation results, then blocks the caller
 * until the reply arrives.
 */
package fr.belrabex.daeau.station.mapSituation

import javax.inject.{Inject, Singleton}

import fr.belrabex.daeau.piezometry.model.mapSituation.MapSituation
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.StationRouting
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

import scala.concurrent.Await
import scala.concurrent.duration._

/**
  * Map situation results RPC producer
  */
@Singleton
class MapSituationRPC @Inject()() extends Producer {
  def getMapSItuationResults(mapSituation: MapSituation, stationType: String, date: Option[DateTime],
                             ids: Option[Seq[Int]]): Seq[MapSituationResult] = {
    // Sends mapSituation, stationType, date and ids as one JSON string and decodes the reply as a
    // JSON array of MapSituationResult using its explicit format. Await.result blocks for up to
    // five minutes, then throws on timeout or rethrows any failure from the RPC.
    Await.result(
      sendRPC(
        StationRouting.MAP_SITUATION_RESULTS,
        Json.obj(
          "mapSituation" -> Json.toJson(mapSituation),
          "stationType" -> stationType,
          "date" -> date,
          "ids" -> ids
        ).toString(), Reads.traversableReads[Seq, MapSituationResult](implicitly, MapSituationResult.format)
      ), 5.minutes
    )
  }
}
