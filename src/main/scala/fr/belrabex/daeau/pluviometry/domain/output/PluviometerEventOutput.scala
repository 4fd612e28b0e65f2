/*
 * Maps one pluviometer event between a database row and JSON. The case class holds the event's
 * fields, all but the first two optional. The companion's row parser reads each field from a named
 * column and builds the case class, and the companion's JSON format reads and writes the same
 * class. Both are implicits in the companion, so any code that needs a RowParser or Format for
 * this type finds them without an import.
 */
package fr.belrabex.daeau.pluviometry.domain.output

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._

/**
 * Only code and number have no default and must always be given. The other 34 fields default to
 * None, so PluviometerEventOutput(12, 3) is a complete value with every other field empty.
 */
case class PluviometerEventOutput(code: Int,
                                  number: Int,
                                  date: Option[DateTime] = None,
                                  volt: Option[Double] = None,
                                  nc: Option[Double] = None,
                                  comment: Option[String] = None,
                                  chgtpiles: Option[String] = None,
                                  graph: Option[String] = None,
                                  bankExport: Option[String] = None,
                                  eventType: Option[String] = None,
                                  problem: Option[String] = None,
                                  solution: Option[String] = None,
                                  eventHour: Option[DateTime] = None,
                                  razstation: Option[String] = None,
                                  valeurcalee: Option[Double] = None,
                                  sondeTemperature: Option[Double] = None,
                                  centralTemperature: Option[Double] = None,
                                  contactCode: Option[Int] = None,
                                  closeDate: Option[DateTime] = None,
                                  campaignCode: Option[Int] = None,
                                  updateDate: Option[DateTime] = None,
                                  updateLogin: Option[String] = None,
                                  params: Option[String] = None,
                                  startDate: Option[DateTime] = None,
                                  endDate: Option[DateTime] = None,
                                  downloadData: Option[Boolean] = None,
                                  transmissionPowerSupplyUpdate: Option[Boolean] = None,
                                  transmissionTest: Option[Boolean] = None,
                                  calibrationUpdate: Option[Boolean] = None,
                                  sensorPowerSupplyUpdate: Option[Boolean] = None,
                                  transmissionPowerSupplyReplacementDate: Option[DateTime] = None,
                                  sensorVoltage: Option[Double] = None,
                                  sensorPowerSupplyReplacementDate: Option[DateTime] = None,
                                  replaceDesiccant: Option[Boolean] = None,
                                  replaceORings: Option[Boolean] = None,
                                  firmwareUpdate: Option[Boolean] = None)

/**
 * Holds the database and JSON conversions, which implicit search for this type finds here.
 */
object PluviometerEventOutput {
  /**
   * Chains 36 column getters with ~ and maps the nested result to the case class. A row fails to
   * parse if any named column is absent from the result set.
   */
  implicit val parser: RowParser[PluviometerEventOutput] = {
    // A plain Int getter fails the row when its column is NULL, while an Option getter turns NULL
    // into None. For example, a row with codepluviometre 12, numero 3 and a NULL volt gives code
    // 12, number 3 and volt None. The order of the columns here must match the pattern below
    // position by position.
    get[Int]("codepluviometre") ~
    get[Int]("numero") ~
    get[Option[DateTime]]("dateevenement") ~
    get[Option[Double]]("volt") ~
    get[Option[Double]]("nc") ~
    get[Option[String]]("commentaires") ~
    get[Option[String]]("chgtpiles") ~
    get[Option[String]]("graphique") ~
    get[Option[String]]("exportbanque") ~
    get[Option[String]]("type") ~
    get[Option[String]]("probleme") ~
    get[Option[String]]("solution") ~
    get[Option[DateTime]]("heureevenement") ~
    get[Option[String]]("razstation") ~
    get[Option[Double]]("valeurcalee") ~
    get[Option[Double]]("temperaturesonde") ~
    get[Option[Double]]("temperaturecentrale") ~
    get[Option[Int]]("codecontact") ~
    get[Option[DateTime]]("datecloture") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[String]]("params") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Boolean]]("downloaddata") ~
    get[Option[Boolean]]("majalimtransmission") ~
    get[Option[Boolean]]("testtransmission") ~
    get[Option[Boolean]]("majrecalibration") ~
    get[Option[Boolean]]("majalimentationcapteur") ~
    get[Option[DateTime]]("dateremplacementpiletransmission") ~
    get[Option[Double]]("voltcapteur") ~
    get[Option[DateTime]]("dateremplacementpilecapteur") ~
    get[Option[Boolean]]("dessicantremplace") ~
    get[Option[Boolean]]("jointstorriquesremplaces") ~
    get[Option[Boolean]]("majfirmware") map {
      // The ~ chain is left-nested, so this pattern binds names purely by position. Swapping two
      // columns of the same type, such as volt and nc, which are both Double, would still compile
      // but would put each value in the other's field.
      case code ~ number ~ date ~ volt ~ nc ~ comment ~ chgtpiles ~ graph ~ bankExport ~ eventType ~ problem ~ solution ~
          eventHour ~ razstation ~ valeurcalee ~ sondeTemperature ~ centralTemperature ~ contactCode ~ closeDate ~ campaignCode ~
          updateDate ~ updateLogin ~ params ~ startDate ~ endDate ~ downloadData ~ transmissionPowerSupplyUpdate ~
          transmissionTest ~ calibrationUpdate ~ sensorPowerSupplyUpdate ~ transmissionPowerSupplyReplacementDate ~ sensorVoltage ~
          sensorPowerSupplyReplacementDate ~ replaceDesiccant ~ replaceORings ~ firmwareUpdate =>
        // The arguments follow the constructor's parameter order, which is also the pattern's
        // order above, so each bound name lands in the field of the same name.
        PluviometerEventOutput(code, number, date, volt, nc, comment, chgtpiles, graph, bankExport, eventType, problem, solution,
      eventHour, razstation, valeurcalee, sondeTemperature, centralTemperature, contactCode, closeDate, campaignCode,
      updateDate, updateLogin, params, startDate, endDate, downloadData, transmissionPowerSupplyUpdate, transmissionTest,
      calibrationUpdate, sensorPowerSupplyUpdate, transmissionPowerSupplyReplacementDate, sensorVoltage,
      sensorPowerSupplyReplacementDate, replaceDesiccant, replaceORings, firmwareUpdate)
    }
  }

  // Generated format: missing optional fields read as None, null fields are left out when writing
  implicit val format: Format[PluviometerEventOutput] = Jsonx.formatCaseClass[PluviometerEventOutput]
}
