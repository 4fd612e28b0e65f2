/*
 * Asks the file service over RabbitMQ for a station's pictures and waits for the reply.
 */
package fr.belrabex.rpc.file

import javax.inject.Inject

import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.FileRouting
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

class FileRPC @Inject() () extends Producer {
  def getStationPictures(code: String): Seq[FileOutput] = {
    // Blocks the calling thread for up to two minutes. If no reply arrives in that time,
    // Await.result throws a TimeoutException.
    Await.result(
      this.sendRPC[Seq[FileOutput]](FileRouting.FILE_PICTURES_STATION_READ, Json.obj(
        "code" -> code
      ).toString()),
      2.minutes
    )
  }
}
