/*
 * Reads materiel assigned to stations and monitored-materiel events, and purges materiel by job
 * execution. The eight per-kind getAll...ByStations queries (central, sensor, power supply,
 * telecom, SIM, subscription, equipment, various materiel) each take station ids, a station type
 * and the caller's implicit Connection. getAllMaterielByStations takes the same ids and type
 * without a Connection and returns one MaterielsAssignatedOutput. getMaterielEvent also needs a
 * Connection plus a criteria string, while the two getMonitored queries take none. Guice binds the
 * trait to AnormMaterielDao.
 */
package fr.belrabex.daeau.materiel.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.materiel.anorms.AnormMaterielDao
import fr.belrabex.daeau.materiel.domain.model.StationEvent
import fr.belrabex.daeau.materiel.domain.model.central.CentralAssignated
import fr.belrabex.daeau.materiel.domain.model.powerSupply.PowerSupplyAssignated
import fr.belrabex.daeau.materiel.domain.model.sensor.SensorAssignated
import fr.belrabex.daeau.materiel.domain.model.sim.SimAssignated
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionAssignated
import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomAssignated
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.VariousMaterielAssignated
import fr.belrabex.daeau.materiel.domain.output.{EquipmentAssignatedWithMaterielsOutput, MaterielsAssignatedOutput, MonitoredMaterielEventOutput}

@ImplementedBy(classOf[AnormMaterielDao])
trait MaterielDao {

  def getMaterielEvent(monitoredStations: Seq[StationEvent], criteria : String)(implicit c: Connection): Seq[MonitoredMaterielEventOutput]

  def getAllMonitoredMateriels(monitoredStations: Seq[StationEvent]) : Seq[MonitoredMaterielEventOutput]

  /**
   * Both code and login are optional here, whereas getAllMonitoredMateriels takes neither.
   */
  def getMonitoredMateriels(monitoredStations: Seq[StationEvent], code : Option[Double], login: Option[String]) : Seq[MonitoredMaterielEventOutput]

  def getAllCentralByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[CentralAssignated]

  def getAllSensorByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[SensorAssignated]

  def getAllPowerSuppliesByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[PowerSupplyAssignated]

  def getAllTelecomByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[TelecomAssignated]

  def getAllSimByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[SimAssignated]

  def getAllSubscriptionByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[SubscriptionAssignated]

  def getAllEquipmentsByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[EquipmentAssignatedWithMaterielsOutput]

  def getAllVariousMaterielByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[VariousMaterielAssignated]

  def getAllMaterielByStations(stationIds: Seq[Int], stationType: Int): MaterielsAssignatedOutput

  /**
   * Keyed by a Long job execution id rather than by stations, and returns an Int.
   */
  def purgeMateriel(jobExecutionId: Long): Int
}
