/*
 * Models a piezometer event and converts it both ways: the Anorm row parser maps one SQL row of
 * French-named columns onto the case class, and the Jsonx format reads and writes the same class
 * as JSON under its English field names. The column order in the parser, the pattern that
 * destructures it and the constructor call must all follow the case-class field order, so adding
 * or moving a field means editing all three together.
 */
package fr.belrabex.daeau.piezometry.model

import anorm.{RowParser, ~}
import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import play.api.libs.json.Format

/**
 * Only code, number and date have no default, so a caller can build an event from those three
 * alone and every other field stays None. The 37 fields are in the same order as the columns read
 * by the parser below.
 */
case class PiezometryEvent(code: Double, number: Double, date: Option[DateTime], volt: Option[Double] = None,
                                 ns: Option[Double] = None, nc: Option[Double] = None, comment: Option[String] = None,
                                 chgtpiles: Option[String] = None, graph: Option[String] = None,
                                 bankExport: Option[String] = None, eventType: Option[String] = None,
                                 problem: Option[String] = None, solution: Option[String] = None,
                                 eventHour: Option[DateTime] = None, razstation: Option[String] = None,
                                 valeurcalee: Option[Double] = None, sondeTemperature: Option[Double] = None,
                                 centralTemperature: Option[Double] = None, contactCode: Option[Int] = None,
                                 closeDate: Option[DateTime] = None, campaignCode: Option[Int] = None,
                                 updateDate: Option[DateTime] = None, updateLogin: Option[String] = None,
                                 startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                                 params: Option[String] = None, downloadData: Option[Boolean] = None,
                                 transmissionPowerSupplyUpdate: Option[Boolean] = None,
                                 transmissionTest: Option[Boolean] = None, calibrationUpdate: Option[Boolean] = None,
                                 sensorPowerSupplyUpdate: Option[Boolean] = None,
                                 transmissionPowerSupplyReplacementDate: Option[DateTime] = None,
                                 sensorVoltage: Option[Double] = None,
                                 sensorPowerSupplyReplacementDate: Option[DateTime] = None,
                                 replaceDesiccant: Option[Boolean] = None,  replaceORings: Option[Boolean] = None,
                                 firmwareUpdate: Option[Boolean] = None)

object PiezometryEvent {
  /**
   * Each get pairs a column name with a type; columns read as Option give None on SQL null.
   * Codepiezometre and numero are read as plain Double, so a null in either makes the row fail to
   * parse rather than give a value.
   */
  val parser: RowParser[PiezometryEvent] = {
    // Several columns map to differently named fields, for example type to eventType,
    // temperaturesonde to sondeTemperature and jointstorriquesremplaces to replaceORings, so
    // matching a column to its field goes by position and not by name.
    get[Double]("codepiezometre") ~
    get[Double]("numero") ~
    get[Option[DateTime]]("dateevenement") ~
    get[Option[Double]]("volt") ~
    get[Option[Double]]("ns") ~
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
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[String]]("params") ~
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
      // The ~ combinator nests values to the left, and this pattern binds them by position; it
      // must list exactly as many names as there are get calls, in the same order.
      case _code ~ _num ~ _date ~ _volt ~ _ns ~ _nc ~ _comment ~ _chgtpiles ~ _graph ~ _bankExport ~ _type ~ _probleme ~
        _solution ~ _heureEvenement ~ _razstation ~ _valeurcalee ~ _temperaturesonde ~ _temperaturecentrale ~
        _contactCode ~ _closeDate ~ _campaignCode ~ _updateDate ~ _updateLogin ~ _startDate ~ _endDate ~ _params ~
        _downloadData ~ _majAlimTransmission ~ _testTransmission ~ _majRecalibration ~ _majAlimentationCapteur ~
        _dateRemplacementPileTransmission ~ _voltCapteur ~ _dateRemplacementPileCapteur ~ _dessicantRemplace ~
        _jointsToriquesRemplaces ~ _majFirmware =>
        // Arguments are positional, so swapping two neighbours of the same type, such as two
        // Option[Boolean] flags, still compiles but stores each value in the wrong field.
        PiezometryEvent(_code, _num, _date, _volt, _ns, _nc, _comment, _chgtpiles, _graph, _bankExport, _type,
          _probleme, _solution, _heureEvenement, _razstation, _valeurcalee, _temperaturesonde, _temperaturecentrale,
          _contactCode, _closeDate, _campaignCode, _updateDate, _updateLogin, _startDate, _endDate, _params,
          _downloadData, _majAlimTransmission, _testTransmission, _majRecalibration, _majAlimentationCapteur,
          _dateRemplacementPileTransmission, _voltCapteur, _dateRemplacementPileCapteur, _dessicantRemplace,
          _jointsToriquesRemplaces, _majFirmware)
    }
  }

  /**
   * Jsonx builds the format for this case class, which has more than 22 fields; the JSON keys are
   * the case-class field names, not the database column names.
   */
  implicit val piezometryEventFormat: Format[PiezometryEvent] = Jsonx.formatCaseClass[PiezometryEvent]
}
