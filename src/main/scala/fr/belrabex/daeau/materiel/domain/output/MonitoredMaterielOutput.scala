/*
 * Turns the situation records of each equipment kind (central, sensor, power supply, telecom, SIM
 * and various) into one common shape, so lists of different kinds can be merged. Each factory
 * copies the site code and site type unchanged, adds the equipment id and tags the result with a
 * type constant. The companion also holds the JSON format and a SQL row parser that reads the same
 * four fields by column position.
 */
package fr.belrabex.daeau.materiel.domain.output

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import constants.MaterielTypeConstants
import fr.belrabex.daeau.materiel.domain.model.central.CentralSituation
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplySituation
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorSituation
import fr.belrabex.daeau.materiel.domain.model.sim.SimSituation
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomSituation
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousSituation
import play.api.libs.json.Format

/**
 * idSite and typeSite stay optional because they are copied from the situations' site fields,
 * which these factories pass through as Options.
 */
case class MonitoredMaterielOutput(idSite: Option[Int],
                        typeSite: Option[Int],
                        idMateriel: Int,
                        typeMateriel: String)

object MonitoredMaterielOutput {
  /**
   * idCentral.get throws NoSuchElementException when the id is None, so pass only situations that
   * already have an id. The power supply, telecom, SIM and various factories unwrap their ids the
   * same way.
   */
  def toMonitoredMaterielOutputFromCentral(centralSituation: CentralSituation): MonitoredMaterielOutput = {
    new MonitoredMaterielOutput(
      centralSituation.siteCode,
      centralSituation.siteType,
      centralSituation.idCentral.get,
      MaterielTypeConstants.CENTRAL
    )
  }

  /**
   * Unlike the other factories, idSensor is passed as is, with no Option unwrap, so this factory
   * has no missing-id failure.
   */
  def toMonitoredMaterielOutputFromSensor(sensorSituation: SensorSituation): MonitoredMaterielOutput = {
    new MonitoredMaterielOutput(
      sensorSituation.siteCode,
      sensorSituation.siteType,
      sensorSituation.idSensor,
      MaterielTypeConstants.SENSOR
    )
  }

  def toMonitoredMaterielOutputFromPowerSuplly(powerSupplySituation: PowerSupplySituation): MonitoredMaterielOutput = {
    new MonitoredMaterielOutput(
      powerSupplySituation.siteCode,
      powerSupplySituation.siteType,
      powerSupplySituation.idPowerSupply.get,
      MaterielTypeConstants.POWERSUPPLY
    )
  }

  def toMonitoredMaterielOutputFromTelecom(telecomSituation: TelecomSituation): MonitoredMaterielOutput = {
    new MonitoredMaterielOutput(
      telecomSituation.siteCode,
      telecomSituation.siteType,
      telecomSituation.idTelecom.get,
      MaterielTypeConstants.TELECOM
    )
  }

  def toMonitoredMaterielOutputFromSim(simSituation: SimSituation): MonitoredMaterielOutput = {
    new MonitoredMaterielOutput(
      simSituation.siteCode,
      simSituation.siteType,
      simSituation.idSim.get,
      MaterielTypeConstants.SIM
    )
  }

  def toMonitoredMaterielOutputFromVarious(variousSituation: VariousSituation): MonitoredMaterielOutput = {
    new MonitoredMaterielOutput(
      variousSituation.siteCode,
      variousSituation.siteType,
      variousSituation.idVarious.get,
      MaterielTypeConstants.VARIOUS
    )
  }

  /**
   * Play picks up this implicit when these outputs are written to or read from JSON, and the case
   * class field names become the JSON keys.
   */
  implicit val formatMonitoredMaterielOutput: Format[MonitoredMaterielOutput] = Jsonx.formatCaseClass[MonitoredMaterielOutput]

  val parser: RowParser[MonitoredMaterielOutput] = {
    // Columns are read by 1-based position, not by name, so the SELECT must list site id, site
    // type, equipment id and type in that order. A NULL in column 1 or 2 gives None, while a NULL
    // in column 3 or 4 makes the row parse fail.
    get[Option[Int]](1) ~
    get[Option[Int]](2) ~
    get[Int](3) ~
    get[String](4) map {
      case idSite ~ typeSite ~ idMateriel ~ typeMateriel =>
        MonitoredMaterielOutput(idSite, typeSite, idMateriel, typeMateriel)
    }
  }
}
