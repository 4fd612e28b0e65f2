package fr.belrabex.daeau.export.exportRPC

import fr.belrabex.daeau.export.ExportedData
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.ExportRouting
import javax.inject.{Inject, Singleton}
import play.api.libs.json.{JsObject, Json}
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

@Singleton
class ExportRPC @Inject() extends Producer {

  // Asks the export service for the file and waits up to five minutes for its reply
  def generateExcelOrCsv(data: Seq[Seq[ExportedData]], exportType: String): String =
    // Blocks the calling thread; no reply within five minutes throws a TimeoutException. The
    // result is the reply object rendered as JSON text.
    Await.result(sendRPC[JsObject](ExportRouting.EXPORT_DATA, Json.obj(
      "type" -> exportType,
      "data" -> Json.toJson(data)
    ).toString()), 5 minutes).toString()

}
