/*
 * Reads materiel assigned to stations from SQL tables through Anorm: centrals, power supplies,
 * sensors, telecom, SIMs, subscriptions, equipment and various items. There are two flows. The
 * monitoring flow turns station events into a literal list of (type, code) pairs, finds active,
 * unended materiel situations at those sites with one query per kind, and tags each with its
 * event. It then adds power supplies that are near end of life. The assignment flow runs one query
 * per kind for a set of station codes and one station type on a shared connection, and expands
 * each equipment into its linked materiels through the equipment detail table.
 */
package fr.belrabex.daeau.materiel.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.materiel.domain.model._
import fr.belrabex.daeau.materiel.domain.model.central.{Central, CentralAssignated, CentralChannel, CentralWithChannels}
import fr.belrabex.daeau.materiel.domain.model.equipment.EquipmentAssignated
import fr.belrabex.daeau.materiel.domain.model.powerSupply.{LowPowerSupply, PowerSupply, PowerSupplyAssignated}
import fr.belrabex.daeau.materiel.domain.model.sensor.{Sensor, SensorAssignated}
import fr.belrabex.daeau.materiel.domain.model.sim.{Sim, SimAssignated}
import fr.belrabex.daeau.materiel.domain.model.subscription.SubscriptionAssignated
import fr.belrabex.daeau.materiel.domain.model.telecom.{Telecom, TelecomAssignated}
import fr.belrabex.daeau.materiel.domain.model.variousMateriel.{VariousMateriel, VariousMaterielAssignated}
import fr.belrabex.daeau.materiel.domain.output._
import fr.belrabex.daeau.materiel.itf.central.CentralChannelDao
import fr.belrabex.daeau.materiel.itf.MaterielDao
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.MaterielUtils
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Database supplies the connections and transactions that the public entry points open.
 * centralChannelDao supplies default channels per central type when equipment is expanded. All
 * three dependencies are taken implicitly.
 */
class AnormMaterielDao @Inject() (implicit logUtil: LogUtil, database: Database, centralChannelDao: CentralChannelDao)
  extends MaterielDao {
  /**
   * Needs criteria built by getCriteria from the same monitoredStations, because each returned row
   * is matched back to its station event by site type and code. The criteria is spliced into the
   * SQL text with #$ rather than bound, so it must be the literal tuple list. Rows come out
   * grouped by kind: central, power supply, sensor, telecom, SIM, equipment, various. Every query
   * keeps only situations with codeetat 1 and no end date.
   */
  override def getMaterielEvent(monitoredStations: Seq[StationEvent], criteria: String)(implicit c: Connection): Seq[MonitoredMaterielEventOutput] = {
    val materiels = SQL"""SELECT a.codesite, a.typesite, a.idcentrale, 'CENTRAL' from mat_centrales_situations a, mat_centrales b where (typesite, codesite) IN #${criteria}
                  and a.idcentrale = b.idcentrale and a.codeetat=1 and a.datefinsituation isnull""".as(MonitoredMaterielOutput.parser.*) ++
      SQL"""SELECT a.codesite, a.typesite, a.idbatterie, 'POWER_SUPPLY' from mat_batteries_situations a, mat_batteries b where (typesite, codesite) IN #${criteria}
                  and a.idbatterie = b.idbatterie and a.codeetat=1 and a.datefinsituation isnull""".as(MonitoredMaterielOutput.parser.*) ++
      SQL"""SELECT a.codesite, a.typesite, a.idcapteur, 'SENSOR' from mat_capteurs_situations a, mat_capteurs b where (typesite, codesite) IN #${criteria}
                  and a.idcapteur = b.idcapteur and a.codeetat=1 and a.datefinsituation isnull""".as(MonitoredMaterielOutput.parser.*) ++
      SQL"""SELECT a.codesite, a.typesite, a.idtelecom, 'TELECOM' from mat_telecom_situations a, mat_telecom b where (typesite, codesite) IN #${criteria}
                  and a.idtelecom = b.idtelecom and a.codeetat=1 and a.datefinsituation isnull""".as(MonitoredMaterielOutput.parser.*) ++
      SQL"""SELECT a.codesite, a.typesite, a.idsim, 'SIM' from mat_sim_situations a, mat_sim b where (typesite, codesite) IN #${criteria}
                  and a.idsim = b.idsim and a.codeetat=1 and a.datefinsituation isnull""".as(MonitoredMaterielOutput.parser.*) ++
      SQL"""SELECT a.codesite, a.typesite, a.idequipement, 'EQUIPMENT' from mat_equipements_situations a, mat_equipements b where (typesite, codesite) IN #${criteria}
                  and a.idequipement = b.idequipement and a.codeetat=1 and a.datefinsituation isnull""".as(MonitoredMaterielOutput.parser.*) ++
      SQL"""SELECT a.codesite, a.typesite, a.id, 'VARIOUS' from mat_divers_situations a, mat_divers b where (typesite, codesite) IN #${criteria}
                  and a.id = b.id and a.codeetat=1 and a.datefinsituation isnull""".as(MonitoredMaterielOutput.parser.*)

    // We must add event information to retrieved materiels
    materiels.map(m => {
      // The criteria limits rows to sites taken from monitoredStations, so a match exists when the
      // types compare equal. If two events share a site, find keeps the first, and the materiel
      // gets that event's id, comment and problem.
      val event = monitoredStations.find(e => e.stationType == m.typeSite.get && e.id == m.idSite.get).get
      MonitoredMaterielEventOutput.fromMonitoredMateriel(m, Some(event.eventId), event.eventComment, event.eventProblem)
    })
  }

  /**
   * Renders sites as an SQL row-value list. For example, stations (1, 42) and (3, 7) give
   * ((1,42),(3,7)). An empty sequence gives (), which an IN clause cannot take, so both callers
   * only build criteria when the sequence is non-empty.
   */
  private def getCriteria(monitoredStations: Seq[StationEvent]): String =
      s"(${monitoredStations.map(m => s"(${m.stationType},${m.id})").mkString(",")})"

  // Keeps power supplies whose end of life is past or less than three months away
  private def filterLowPowerSupply(lowPowerSupplies: Seq[LowPowerSupply]): Seq[MonitoredMaterielEventOutput] = {
    val today = new DateTime
    // A power supply is kept when its situation date plus its lifetime minus three months is
    // already past. With a 24-month lifetime and a situation begun 22 months ago, the start plus
    // 21 months is behind today, so it is kept; begun 20 months ago, that point is still ahead, so
    // it is dropped. lifeTime is truncated by toInt, and a lifetime under 3 months gives a
    // negative offset, so such supplies are kept almost at once.
    lowPowerSupplies.filter(b => new DateTime(b.situationDate).plusMonths(b.lifeTime.toInt - 3).isBefore(today))
      .map(ps => MonitoredMaterielEventOutput.fromLowPowerSupply(ps))
  }

  /**
   * The event queries and the power supply query share one transaction and connection. The result
   * is the events followed by the ageing power supplies.
   */
  override def getAllMonitoredMateriels(monitoredStations: Seq[StationEvent]): Seq[MonitoredMaterielEventOutput] = database.withTransaction { implicit c =>
    if(monitoredStations.nonEmpty) {
      val criteria = getCriteria(monitoredStations)
      val materielEvents = getMaterielEvent(monitoredStations, criteria)

      // The subquery reuses the criteria to exclude power supplies already returned for the
      // monitored sites, so none appears twice. The right join starts from situation rows and
      // keeps only those with a site, a start date and a lifetime set, an active state and no end
      // date.
      val powerSupplies = SQL"""select mat_bat.idbatterie, codesite, typesite, duree, datesituation
              from mat_batteries as mat_bat right join mat_batteries_situations mat_sit on mat_bat.idbatterie = mat_sit.idbatterie
              where codesite notnull and datesituation notnull and duree notnull and codeetat=1 and datefinsituation isnull
                and mat_bat.idbatterie not in (select a.idbatterie from mat_batteries_situations a, mat_batteries b where (typesite, codesite) in #${criteria}
                and a.idbatterie = b.idbatterie and a.codeetat=1 and a.datefinsituation isnull)
          """.as(LowPowerSupply.parser.*)

      materielEvents ++ filterLowPowerSupply(powerSupplies)
    } else {
      // With no stations there is no criteria to build, so every active power supply in service is
      // checked for age.
      val powerSupplies = SQL"""select mat_bat.idbatterie, codesite, typesite, duree, datesituation
              from mat_batteries as mat_bat right join mat_batteries_situations mat_sit on mat_bat.idbatterie = mat_sit.idbatterie
              where codesite notnull and datesituation notnull and duree notnull and codeetat=1 and datefinsituation isnull
          """.as(LowPowerSupply.parser.*)
      filterLowPowerSupply(powerSupplies)
    }
  }

  /**
   * Has the same shape as getAllMonitoredMateriels, but the ageing power supplies are narrowed to
   * those whose manager code equals code or whose site belongs to the stations of login.
   */
  override def getMonitoredMateriels(monitoredStations: Seq[StationEvent], code: Option[Double], login:Option[String]): Seq[MonitoredMaterielEventOutput] = database.withTransaction { implicit c =>
    if(monitoredStations.nonEmpty) {
      val criteria = getCriteria(monitoredStations)
      val materielEvents = getMaterielEvent(monitoredStations, criteria)

      // Anorm binds None as SQL NULL, and a comparison with NULL is never true. So a missing code
      // leaves only the login branch, and a missing login leaves only the code branch. The user's
      // stations are joined by converting their text identifier to a number. The station type name
      // is mapped to typesite 1 to 7, and any other name maps to 0.
      val powerSupplies = SQL"""select mat_bat.idbatterie, codesite, typesite, duree, datesituation
                from mat_batteries as mat_bat right join mat_batteries_situations mat_sit on mat_bat.idbatterie = mat_sit.idbatterie left join utilisateurs_stations on mat_sit.codesite = to_number(identifiant, '9999999999999')
                where ((mat_bat.codegestionnaire=${code} and mat_bat.codegestionnaire notnull) or (
                  mat_sit.typesite=case when typestation='PIEZO' then 1
                    when typestation='PLUVIO' then 2
                    when typestation='QUALITO' then 3
                    when typestation='HYDRO' then 4
                    when typestation='PRODUCTION' then 5
                    when typestation='DISTRIBUTION' then 6
                    when typestation='INSTALLATION' then 7
                    else 0 end
                  and datefinsituation isnull and login=${login})) and codesite notnull and datesituation notnull and duree notnull and codeetat=1
                  and mat_bat.idbatterie not in (select a.idbatterie from mat_batteries_situations a, mat_batteries b where (typesite, codesite) in #${criteria}
                    and a.idbatterie = b.idbatterie and a.codeetat=1 and a.datefinsituation isnull)
          """.as(LowPowerSupply.parser.*)

      materielEvents ++ filterLowPowerSupply(powerSupplies)
    } else {
      // Applies the same code-or-login filter without excluding the monitored-site power supplies,
      // since there are no stations to exclude.
      val powerSupplies = SQL"""select mat_bat.idbatterie, codesite, typesite, duree, datesituation
                from mat_batteries as mat_bat right join mat_batteries_situations mat_sit on mat_bat.idbatterie = mat_sit.idbatterie left join utilisateurs_stations on mat_sit.codesite = to_number(identifiant, '9999999999999')
                where ((mat_bat.codegestionnaire=${code} and mat_bat.codegestionnaire notnull) or (
                  mat_sit.typesite=case when typestation='PIEZO' then 1
                    when typestation='PLUVIO' then 2
                    when typestation='QUALITO' then 3
                    when typestation='HYDRO' then 4
                    when typestation='PRODUCTION' then 5
                    when typestation='DISTRIBUTION' then 6
                    when typestation='INSTALLATION' then 7
                    else 0 end
                  and datefinsituation isnull and login=${login})) and codesite notnull and datesituation notnull and duree notnull and codeetat=1
          """.as(LowPowerSupply.parser.*)
      filterLowPowerSupply(powerSupplies)
    }
  }

  /**
   * Runs on the caller's connection. Anorm expands the bound Seq into one placeholder per id
   * inside the parentheses. Only codeetat 1 is required, so situations that have ended are
   * returned too, along with their end date.
   */
  override def getAllCentralByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[CentralAssignated] = {
    SQL"""select mat.*, codesite, datesituation, datefinsituation from mat_centrales as mat right join mat_centrales_situations as sit on mat.idcentrale = sit.idcentrale
      where codeetat=1 and typesite=$stationType and codesite in ($stationIds)""".as(CentralAssignated.parser.*)
  }

  /**
   * Follows the same query pattern as getAllCentralByStations, applied to the sensor tables.
   */
  override def getAllSensorByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[SensorAssignated] = {
    SQL"""select mat.*, codesite, datesituation, datefinsituation from mat_capteurs as mat right join mat_capteurs_situations as sit on mat.idcapteur = sit.idcapteur
      where codeetat=1 and typesite=$stationType and codesite in ($stationIds)""".as(SensorAssignated.parser.*)
  }

  /**
   * Follows the same pattern for the battery tables, keyed on idbatterie.
   */
  override def getAllPowerSuppliesByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[PowerSupplyAssignated] = {
    SQL"""select mat.*, codesite, datesituation, datefinsituation from mat_batteries as mat right join mat_batteries_situations as sit on mat.idbatterie = sit.idbatterie
      where codeetat=1 and typesite=$stationType and codesite in ($stationIds)""".as(PowerSupplyAssignated.parser.*)
  }

  /**
   * Follows the same pattern for the telecom tables, keyed on idtelecom.
   */
  override def getAllTelecomByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[TelecomAssignated] = {
    SQL"""select mat.*, codesite, datesituation, datefinsituation from mat_telecom as mat right join mat_telecom_situations as sit on mat.idtelecom = sit.idtelecom
      where codeetat=1 and typesite=$stationType and codesite in ($stationIds)""".as(TelecomAssignated.parser.*)
  }

  /**
   * Follows the same pattern for the SIM tables, keyed on idsim.
   */
  override def getAllSimByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[SimAssignated] = {
    SQL"""select mat.*, codesite, datesituation, datefinsituation from mat_sim as mat right join mat_sim_situations as sit on mat.idsim = sit.idsim
      where codeetat=1 and typesite=$stationType and codesite in ($stationIds)""".as(SimAssignated.parser.*)
  }

  /**
   * Follows the same pattern for the subscription tables, keyed on idabonnement.
   */
  override def getAllSubscriptionByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[SubscriptionAssignated] = {
    SQL"""select mat.*, codesite, datesituation, datefinsituation from mat_abonnements as mat right join mat_abonnements_situations as sit on mat.idabonnement = sit.idabonnement
        where codeetat=1 and typesite=$stationType and codesite in ($stationIds)""".as(SubscriptionAssignated.parser.*)
  }

  /**
   * Expands each equipment situation at the stations into its linked materiels. For each kind,
   * getIdMaterielAssociated lists the ids recorded in the equipment detail table, and each id is
   * loaded if its row exists. Each kind can therefore yield zero or several items. The cost is one
   * id query per kind plus one load per id, for every equipment.
   */
  override def getAllEquipmentsByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection): Seq[EquipmentAssignatedWithMaterielsOutput] = {
    val equipments = SQL"""
        select mat.*, codesite, datesituation, datefinsituation from mat_equipements as mat right join mat_equipements_situations as sit on mat.idequipement = sit.idequipement
        where codeetat=1 and typesite=$stationType and codesite in ($stationIds)""".as(EquipmentAssignated.parser.*)

    equipments.map(equip => {
      // Centrals are read with an explicit column list that matches Central.parser. An id whose
      // central row is missing yields nothing, because singleOpt gives None and flatMap drops it.
      val central = getIdMaterielAssociated(equip.equipmentId.get, MaterielUtils.centralTypeLabel).flatMap(id =>
        SQL"SELECT idcentrale, code, commentaire, type, dateachat, dureegarantie, datefabrication, codefournisseur, noserie, seuildepassement, codefabricant, datemaj, frequenceappel, heureappel, loginmaj, loginreferent, nbpiles, typealimentation, volumetransmission, codegestionnaire, dessicant, codereseau, dureealimentation, typetelecom, codegestionnaire FROM mat_centrales WHERE idcentrale = $id".as(Central.parser.singleOpt)
      )
      // Each central gets its stored channels from mat_centrales_voies. When the central has a
      // type, it also gets the default channels for that type from centralChannelDao; without a
      // type the defaults are empty.
      val centralWithChannels = central.map(central => {
        val channels = SQL"SELECT * FROM mat_centrales_voies WHERE idcentrale = ${central.id}".as(CentralChannel.parser.*)
        CentralWithChannels.toCentralWithChannel(central, channels,
          central.centralType.map(t => centralChannelDao.getDefaultChannels(t, central.id)).getOrElse(Seq()))
      })
      val sensor = getIdMaterielAssociated(equip.equipmentId.get, MaterielUtils.sensorTypeLabel).flatMap(id =>
        SQL"select * from mat_capteurs where idcapteur = $id".as(Sensor.parser.singleOpt)
      )
      val sim = getIdMaterielAssociated(equip.equipmentId.get, MaterielUtils.simTypeLabel).flatMap(id =>
        SQL"select * from mat_sim where idsim = $id".as(Sim.parser.singleOpt)
      )
      val telecom = getIdMaterielAssociated(equip.equipmentId.get, MaterielUtils.telecomTypeLabel).flatMap(id =>
        SQL"select * from mat_telecom where idtelecom = $id".as(Telecom.parser.singleOpt)
      )
      val variousMateriel = getIdMaterielAssociated(equip.equipmentId.get, MaterielUtils.variousMaterielTypeLabel).flatMap(id =>
        SQL"select * from mat_divers where id = $id".as(VariousMateriel.parser.singleOpt)
      )
      val powerSupply = getIdMaterielAssociated(equip.equipmentId.get, MaterielUtils.powerSupplyTypeLabel).flatMap(id =>
        SQL"select * from mat_batteries where idbatterie = $id".as(PowerSupply.parser.singleOpt)
      )
      EquipmentAssignatedWithMaterielsOutput(equip, centralWithChannels, sensor, powerSupply, sim, telecom, variousMateriel)
    })
  }

  /**
   * Opens its own pooled connection instead of using the caller's, so inside
   * getAllEquipmentsByStations each lookup runs outside the caller's connection. Returns every
   * idmateriel linked to the equipment under the given type label, possibly none.
   */
  def getIdMaterielAssociated(id: Double, materielType: String): Seq[Int] = database.withConnection { implicit c =>
    SQL"""SELECT idmateriel from mat_equipements_detail where idequipement=$id and typemateriel=$materielType""".as(SqlParser.scalar[Int].*)
  }

  override def getAllVariousMaterielByStations(stationIds: Seq[Int], stationType: Int)(implicit c: Connection):
  Seq[VariousMaterielAssignated] = {
    // Unlike the other per-kind queries, this one also requires no situation end date, so only
    // current placements are returned. The end date is not selected.
    SQL"""select mat.*, codesite, datesituation from mat_divers as mat right join mat_divers_situations as sit on mat.id = sit.id
      where codeetat=1 and typesite=$stationType and codesite in ($stationIds) and datefinsituation isnull""".as(VariousMaterielAssignated.parser.*)
  }

  /**
   * Runs the eight per-kind lookups on one connection and gathers them into a single output.
   * Equipment expansion still opens extra connections through getIdMaterielAssociated.
   */
  override def getAllMaterielByStations(stationIds: Seq[Int], stationType: Int): MaterielsAssignatedOutput = database.withConnection { implicit c =>
    val centrals = getAllCentralByStations(stationIds, stationType)
    val sensors = getAllSensorByStations(stationIds, stationType)
    val powerSupplies = getAllPowerSuppliesByStations(stationIds, stationType)
    val telecoms = getAllTelecomByStations(stationIds, stationType)
    val sims = getAllSimByStations(stationIds, stationType)
    val subscriptions = getAllSubscriptionByStations(stationIds, stationType)
    val equipments = getAllEquipmentsByStations(stationIds, stationType)
    val variousMateriels = getAllVariousMaterielByStations(stationIds, stationType)

    MaterielsAssignatedOutput(centrals, sensors, powerSupplies, telecoms, sims, subscriptions, equipments,
      variousMateriels)
  }

  override def purgeMateriel(jobExecutionId: Long): Int = database.withConnection { implicit c =>
    // Calls the purge_materiel database function with the job execution id narrowed to Int, and
    // returns the single integer the function yields. Long values outside the Int range wrap when
    // narrowed.
    SQL"select purge_materiel(${jobExecutionId.toInt})".as(SqlParser.scalar[Int].single)
  }
}
