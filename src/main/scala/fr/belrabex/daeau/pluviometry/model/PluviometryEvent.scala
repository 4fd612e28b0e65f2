/*
 * Describes one pluviometry event record and how it converts to and from JSON and SQL. Only code
 * and number are required; the other 34 fields are optional and default to None. The companion
 * gives a JSON format and an Anorm row parser. The parser reads each field from a French-named
 * column and rebuilds the case class by position. Adding or moving a field therefore means editing
 * the class, the parser chain, the pattern and the constructor call, all in the same order.
 */
package fr.belrabex.daeau.pluviometry.model

import anorm.{RowParser, SqlParser, ~}
import ai.x.play.json.Jsonx
import org.joda.time.DateTime

/**
 * Only code and number lack defaults, so a caller can build an event from those two values alone.
 */
case class PluviometryEvent(
  code: Int,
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
  firmwareUpdate: Option[Boolean] = None
)

object PluviometryEvent {
  /**
   * Jsonx derives the format here because Play JSON's own case-class macro cannot handle classes
   * with more than 22 fields, and this class has 36.
   */
  implicit val format = Jsonx.formatCaseClass[PluviometryEvent]
  implicit val parser: RowParser[PluviometryEvent] = {
    // SqlParser.get[Int] fails the row if the column is NULL. The Option columns that follow turn
    // NULL into None instead. A missing column name fails the parse in either case.
    SqlParser.get[Int]("codepluviometre") ~
      SqlParser.get[Int]("numero") ~
      SqlParser.get[Option[DateTime]]("dateevenement") ~
      SqlParser.get[Option[Double]]("volt") ~
      SqlParser.get[Option[Double]]("nc") ~
      SqlParser.get[Option[String]]("commentaires") ~
      SqlParser.get[Option[String]]("chgtpiles") ~
      SqlParser.get[Option[String]]("graphique") ~
      SqlParser.get[Option[String]]("exportbanque") ~
      SqlParser.get[Option[String]]("type") ~
      SqlParser.get[Option[String]]("probleme") ~
      SqlParser.get[Option[String]]("solution") ~
      SqlParser.get[Option[DateTime]]("heureevenement") ~
      SqlParser.get[Option[String]]("razstation") ~
      SqlParser.get[Option[Double]]("valeurcalee") ~
      SqlParser.get[Option[Double]]("temperaturesonde") ~
      SqlParser.get[Option[Double]]("temperaturecentrale") ~
      SqlParser.get[Option[Int]]("codecontact") ~
      SqlParser.get[Option[DateTime]]("datecloture") ~
      SqlParser.get[Option[Int]]("codecampagne") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[String]]("params") ~
      SqlParser.get[Option[DateTime]]("datedebut") ~
      SqlParser.get[Option[DateTime]]("datefin") ~
      SqlParser.get[Option[Boolean]]("downloaddata") ~
      SqlParser.get[Option[Boolean]]("majalimtransmission") ~
      SqlParser.get[Option[Boolean]]("testtransmission") ~
      SqlParser.get[Option[Boolean]]("majrecalibration") ~
      SqlParser.get[Option[Boolean]]("majalimentationcapteur") ~
      SqlParser.get[Option[DateTime]]("dateremplacementpiletransmission") ~
      SqlParser.get[Option[Double]]("voltcapteur") ~
      SqlParser.get[Option[DateTime]]("dateremplacementpilecapteur") ~
      SqlParser.get[Option[Boolean]]("dessicantremplace") ~
      SqlParser.get[Option[Boolean]]("jointstorriquesremplaces") ~
      SqlParser.get[Option[Boolean]]("majfirmware") map {
      // This pattern splits the ~ chain by position, not by name. The 36 names here must line up
      // one to one with the get calls above.
      case code ~ number ~ date ~ volt ~ nc ~ comment ~ chgtpiles ~ graph ~ bankExport ~ eventType ~ problem ~
        solution ~ eventHour ~ razstation ~ valeurcalee ~ sondeTemperature ~ centralTemperature ~ contactCode ~ closeDate ~
        campaignCode ~ updateDate ~ updateLogin ~ params ~ startDate ~ endDate ~ downloadData ~
        transmissionPowerSupplyUpdate ~ transmissionTest ~ calibrationUpdate ~ sensorPowerSupplyUpdate ~
        transmissionPowerSupplyReplacementDate ~ sensorVoltage ~ sensorPowerSupplyReplacementDate ~ replaceDesiccant ~
        replaceORings ~ firmwareUpdate =>
        // Arguments are positional and must follow the declaration order of the case class.
        // Swapping two neighbours of the same type, such as volt and nc (both Option[Double]),
        // would still compile but would silently put each value in the wrong field.
        PluviometryEvent(code, number, date, volt, nc, comment, chgtpiles, graph, bankExport, eventType, problem,
          solution, eventHour, razstation, valeurcalee, sondeTemperature, centralTemperature, contactCode, closeDate,
          campaignCode, updateDate, updateLogin, params, startDate, endDate, downloadData,
          transmissionPowerSupplyUpdate, transmissionTest, calibrationUpdate, sensorPowerSupplyUpdate,
          transmissionPowerSupplyReplacementDate, sensorVoltage, sensorPowerSupplyReplacementDate, replaceDesiccant,
          replaceORings, firmwareUpdate)
    }
  }
}
