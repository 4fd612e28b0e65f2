/*
 * Stores and reads situation-map definitions in PostgreSQL through Anorm, with one pair of tables
 * per station type: a map table, and a table of computed values keyed by indicator and map id.
 * Each method first resolves the station type to that table pair. It then runs its SQL on a
 * connection from the injected database, or on the caller's connection for the WC variants. When
 * the launch flag is set, updating or creating a map resets its status to 0 and sends a RabbitMQ
 * RPC to the job-execution route, blocking up to five minutes for the reply.
 */
package fr.belrabex.daeau.piezometry.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.piezometry.itf.MapSituationDao
import fr.belrabex.daeau.piezometry.model.mapSituation.{MapSituationTable, MapSituation}
import fr.belrabex.rabbitmq.api.constant
import fr.belrabex.rabbitmq.util.RabbitMQUtil
import fr.belrabex.utils.DateUtil.getPostgreDate
import fr.belrabex.utils.StationTypeUtil.{StationType, HYDROMETRY, PIEZOMETRY, PLUVIOMETRY, QUALITY}
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.Json
import fr.belrabex.utils.DateUtil

import scala.concurrent.duration._
import scala.concurrent.Await
import scala.language.postfixOps

class AnormMapSituationDao @Inject()(implicit database: Database, rabbitMQUtil: RabbitMQUtil) extends MapSituationDao {
  /**
   * Returns (map table, calculation table). Any other station type throws, so every method fails
   * before touching the database. Callers splice these names in with #$ as raw SQL rather than
   * bound parameters, so they come only from this fixed match.
   */
  private def getTables(stationType: String): (String, String) = {
    StationType(stationType) match {
      case PIEZOMETRY => ("piezo_carte_situation", "chroniques_calcul")
      case PLUVIOMETRY => ("pluvio_carte_situation", "chroniques_pluvio_calcul")
      case HYDROMETRY => ("hydro_carte_situation", "chroniques_hydro_calcul")
      case QUALITY => ("qualito_carte_situation", "chroniques_qualito_calcul")
      case _ => throw new Exception(s"Unhandled stationType : $stationType")
    }
  }

  override def getAll(stationType: String): Seq[MapSituationTable] = database.withConnection( implicit c =>
  {
    val (csTable, calculTable) = getTables(stationType)
    // The two subqueries give each map the earliest and latest creation date of its computed
    // values. A null indicator type counts as 3, the same default that delete uses.
    SQL"""
             SELECT pcs.*,
               (select min(datecreation) from #$calculTable where idindicateur = coalesce(pcs.typeindicateur, 3) and typeid = pcs.idcarte),
               (select max(datecreation) from #$calculTable where idindicateur = coalesce(pcs.typeindicateur, 3) and typeid = pcs.idcarte)
            FROM #$csTable pcs
           """.as(MapSituationTable.parser.*)
  })

  override def getWaiting(stationType: String): Seq[MapSituation] = database.withConnection( implicit c =>
  {
    val (csTable, _) = getTables(stationType)
    // Status 0 is the value launch writes, so this returns maps reset for calculation that have
    // not moved to another status yet.
    SQL"SELECT * FROM #$csTable WHERE statut = 0".as(MapSituation.parser.*)
  })

  override def getScheduled(stationType: String): Seq[MapSituation] = database.withConnection( implicit c =>
  {
    val (csTable, _) = getTables(stationType)
    SQL"SELECT * FROM #$csTable WHERE typecalcul = 'daily'".as(MapSituation.parser.*)
  })

  override def launch(stationType: String, mapId: Int): Int = database.withConnection( implicit c =>
  {
    val (csTable, _) = getTables(stationType)
    // The status is reset before the RPC is sent. If the reply carries an error, or Await times
    // out, the row keeps status 0 and the exception propagates.
    SQL"UPDATE #$csTable SET statut = 0 WHERE idcarte = $mapId".executeUpdate()
    val jobinput = Json.obj("id" -> -11, "user" -> "ADMIN").toString
    val res = Await.result(rabbitMQUtil.sendRPC[play.api.libs.json.JsValue](constant.JobRouting.JOB_EXECUTE_RPC, jobinput), 5 minutes)
    // Only a string field named "error" in the reply counts as a failure. Otherwise the method
    // returns 1, whatever the UPDATE count was.
    if((res \ "error").asOpt[String].isDefined)
      throw new Exception("Error while launching models calculation job : " + (res \ "error").asOpt[String].getOrElse(""))
    1
  })

  override def setProgressWC(stationType: String, mapId: Int, progress: Double)
                         (implicit c: Connection): Int = {
    val (csTable, _) = getTables(stationType)
    SQL"UPDATE #$csTable SET progress = $progress WHERE idcarte = $mapId".executeUpdate()
  }

  override def update(stationType: String, s: MapSituation, launch: Boolean): Int = database
    .withConnection(implicit c => updateWC(stationType, s, launch))

  /**
   * datemaj is always set to the current time, not taken from s.
   */
  override def updateWC(stationType: String, s: MapSituation, launch: Boolean)
                       (implicit c: Connection): Int = {
    val (csTable, _) = getTables(stationType)
    val res = SQL"""UPDATE #$csTable SET
             nomcarte = ${s.name},
             datecalcul = ${s.date.map(_.toDate)},
             loginmaj = ${s.updateLogin},
             datemaj = ${new DateTime().toDate},
             nbvaleurs = ${s.nbValues},
             statut = ${s.status},
             params = ${s.params},
             progress = ${s.progress},
             typeindicateur = ${s.indicatorType},
             typecalcul = ${s.calculType},
             debutperiode = ${s.startPeriod.map(_.toDate)},
             finperiode = ${s.endPeriod.map(_.toDate)},
             recurrence = ${s.recurrence},
             typeid = ${s.typeId},
             programmation = ${s.sheduled},
             droitacces = ${s.accessRight},
             pardefaut = ${s.default},
             utilisepredict = ${s.usePredict}
        WHERE idcarte = ${s.id}""".executeUpdate()
    // launch opens its own connection through database.withConnection instead of using c, and its
    // result is discarded. The UPDATE row count is returned.
    if(launch) this.launch(stationType, s.id)
    res
  }

  override def create(stationType: String, s: MapSituation, launch: Boolean): Int = database.withConnection( implicit c =>
  {
    val (csTable, _) = getTables(stationType)
    // Next id is the highest existing id plus one: ids 1, 2 and 5 give 6, and an empty table gives
    // 1 through coalesce.
    val id: Int = SQL"SELECT coalesce(max(idcarte)+1, 1) FROM #$csTable".as(SqlParser.scalar[Int].single)
    // New maps start with status 0, progress 0, and null calculation date and value count,
    // whatever s holds for those fields.
    val res = SQL"""INSERT INTO #$csTable (idcarte, nomcarte, datecalcul, loginmaj, datemaj, nbvaleurs, statut,
                 params, progress, typeindicateur, typecalcul ,debutperiode, finperiode, recurrence, typeid, programmation, droitacces, pardefaut, utilisepredict) VALUES (
              $id,
              ${s.name},
              null,
              ${s.updateLogin},
              ${new DateTime().toDate},
              null,
              0,
              ${s.params},
              0,
              ${s.indicatorType},
              ${s.calculType},
              ${s.startPeriod.map(_.toDate)},
              ${s.endPeriod.map(_.toDate)},
              ${s.recurrence},
              ${s.typeId},
              ${s.sheduled},
              ${s.accessRight},
              ${s.default},
              ${s.usePredict}
        )""".executeUpdate()
    if(launch) this.launch(stationType, id)
    res
  })

  override def delete(stationType: String, s: MapSituation): Int = database.withConnection( implicit c =>
  {
    val (csTable, calculTable) = getTables(stationType)
    // Returns the sum of rows deleted from both tables. One map with 240 computed values gives
    // 241.
    SQL"DELETE FROM #$csTable WHERE idcarte = ${s.id}".executeUpdate() +
      SQL"DELETE FROM #$calculTable WHERE idindicateur = coalesce(${s.indicatorType}, 3) and typeid = ${s.id}".executeUpdate()
  })

  override def getMapResultsDates(stationType: String, mapId :Int, month: Option[DateTime]): Seq[DateTime] = database.withConnection( implicit c =>
  {
    val (_, calculTable) = getTables(stationType)
    // For any day of a 30-day month, the range runs from day 1 at start of day to day 30 passed
    // through setMaxDay. When month is None the filter is empty and all dates are returned.
    val monthReq = month.map(m => {
      s" and datemesure >= ${getPostgreDate(m.withDayOfMonth(1).withTimeAtStartOfDay())}" +
      s" and datemesure <= ${getPostgreDate(DateUtil.setMaxDay(m.plusMonths(1).withDayOfMonth(1).minusDays(1)))}"
    }).getOrElse("")
    // monthReq is spliced with #$ as raw SQL text, while mapId is a bound parameter.
    SQL"select distinct datemesure from #$calculTable where typeid=$mapId #$monthReq order by datemesure"
      .as(SqlParser.scalar[DateTime].*)
  })
}
