/*
 * Reads and writes model rows kept in one of three tables, picked by station type, using Anorm
 * over a Play Database. getSpecific turns the type into a table name and a station key column, and
 * every query builds its SQL from that pair. Each method without a connection parameter opens a
 * connection, or a transaction for setModels, and hands it to its WC counterpart. A caller that
 * already holds a connection can call the WC methods directly and run several of them as one unit.
 * Rows are read back through IAEauModel.parser, and writes record the given user with the current
 * time as the update date.
 */
package fr.belrabex.daeau.iaeau.anorms

import javax.inject.Inject

import fr.belrabex.daeau.iaeau.dao.IAEauModelDao
import fr.belrabex.daeau.iaeau.model.IAEauModel
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.StationTypeUtil
import anorm.SqlParser.scalar
import anorm._
import org.joda.time.DateTime
import play.api.db.Database

class AnormIAEauModelDao @Inject()(implicit logUtil: LogUtil, database: Database) extends IAEauModelDao {
  /**
   * Returns (table, station key column); both are spliced into SQL as raw text, not bound as
   * parameters. For example, piezometry gives ("piezometres_modeles", "codepiezometre").
   */
  private def getSpecific(stationType: String): (String, String) = StationTypeUtil.StationType(stationType) match{
    case StationTypeUtil.HYDROMETRY => ("station_hydro_modeles", "codestation")
    case StationTypeUtil.PIEZOMETRY => ("piezometres_modeles", "codepiezometre")
    case StationTypeUtil.PLUVIOMETRY => ("pluviometres_modeles", "codepluviometre")
    // Any other station type fails here, before any SQL is sent.
    case _ => throw new Exception(s"Unhandled stationType : $stationType")
  }

  /**
    * @inheritdoc
    */
  override def getModels(idStation: Int, stationType: String): Seq[IAEauModel] = database.withConnection { implicit c =>
    getModelsWC(idStation, stationType)
  }

  /**
    * @inheritdoc
    */
  override def getModelsWC(idStation: Int, stationType: String)(implicit c: java.sql.Connection): Seq[IAEauModel] = {
    val (table, code) = getSpecific(stationType)
    // The whole statement is formatted as a plain string and then passed through #$, so Anorm
    // sends it verbatim. idStation is an Int, so it is written out as digits.
    val request = s"SELECT * FROM $table WHERE $code=$idStation"
    // Parses every matching row; a station with no models gives an empty Seq.
    SQL"#$request".as(IAEauModel.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def setModels(idStation: Int, stationType: String, models: Seq[IAEauModel], user: String): Int =
    // Uses a transaction so that the delete and all the inserts in setModelsWC commit or roll back
    // together. A failing insert therefore cannot leave the station with its old models gone.
    database.withTransaction { implicit c =>
      setModelsWC(idStation, stationType, models, user)
    }

  /**
    * @inheritdoc
    */
  override def setModelsWC(idStation: Int, stationType: String, models: Seq[IAEauModel], user: String)(implicit c: java.sql.Connection): Int = {
    val (table, code) = getSpecific(stationType)
    // Replaces the station's whole set: existing rows are deleted first, so an empty models list
    // leaves the station with none. The delete count is not part of the returned value.
    SQL"""DELETE FROM #$table WHERE #$code=$idStation""".executeUpdate()

    // Each model keeps its own idModel and creation date, which is null when None, while datemaj
    // is set to now. The result is the sum of inserted row counts, so three models give 3.
    models.map(m =>
      SQL"""INSERT INTO #$table (#$code,idmodele,typemodele,typeid,nom,codestatut,recalculauto,datecreation,datemaj,loginmaj,parametres,objectif,horizon,indiceconfiance,datecalcul,couleur,pardefaut,idscenario,annescenario,afficherdashboard,affichersituation,afficheralerte,jobexecutionid,codechaine)
                 values (
                    $idStation,
                    ${m.idModel},
                    ${m.typeModel},
                    ${m.typeId},
                    ${m.name},
                    ${m.statusCode},
                    ${m.calculAuto},
                    ${m.creationDate.map(_.toDate())},
                    ${new DateTime().toDate()},
                    $user,
                    ${m.params},
                    ${m.objective},
                    ${m.horizon},
                    ${m.confidenceIndicator},
                    ${m.calculationDate.map(_.toDate())},
                    ${m.color},
                    ${m.default},
                    ${m.idScenario},
                    ${m.yearScenario},
                    ${m.displayDashboard},
                    ${m.displaySituation},
                    ${m.displayAlert},
                    ${m.jobExecutionId},
                    ${m.chainCode}
                 )
               """.executeUpdate()
    ).sum
  }

  /**
    * @inheritdoc
    */
  override def getModelsScheduled(stationType: String): Seq[IAEauModel] = database.withConnection{ implicit c =>
    getModelsScheduledWC(stationType)
  }

  /**
    * @inheritdoc
    */
  override def getModelsScheduledWC(stationType: String)(implicit c: java.sql.Connection): Seq[IAEauModel] = {
    // The key column is ignored because this query spans every station of the type.
    val (table, _) = getSpecific(stationType)
    val request = s"SELECT * FROM $table WHERE recalculauto=true"
    SQL"#$request".as(IAEauModel.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def getModelsToCalculate(stationType: String): Seq[IAEauModel] = database.withConnection{ implicit c =>
    getModelsToCalculateWC(stationType)
  }

  /**
    * @inheritdoc
    */
  override def getModelsToCalculateWC(stationType: String)(implicit c: java.sql.Connection): Seq[IAEauModel] = {
    val (table, _) = getSpecific(stationType)
    // Selects rows with status code 7 across all stations of the type.
    val request = s"SELECT * FROM $table WHERE codestatut=7"
    SQL"#$request".as(IAEauModel.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def insert(idStation: Int, stationType: String, model: IAEauModel, user: String): Int = database.withConnection { implicit c =>
    insertWC(idStation, stationType, model, user)
  }

  /**
    * @inheritdoc
    */
  override def insertWC(idStation: Int, stationType: String, model: IAEauModel, user: String)(implicit c: java.sql.Connection): Int = {
    val (table, code) = getSpecific(stationType)
    // The next id is the station's highest idmodele plus one, or 1 when the station has no rows,
    // since max gives null and coalesce replaces it. With existing ids 1 and 4 the new id is 5.
    // Ids are counted per station, and the lookup and the insert run as two separate statements.
    val id = SQL"""SELECT coalesce(max(idmodele)+1, 1) FROM #$table WHERE #$code = $idStation""".as(scalar[Int].single)

    // model.idModel is not used here; the computed id takes its place, and both the creation date
    // and the update date are set to now.
    SQL"""INSERT INTO #$table (#$code,idmodele,typemodele,typeid,nom,codestatut,recalculauto,datecreation,datemaj,
              loginmaj,parametres,objectif,horizon,indiceconfiance,datecalcul,couleur,pardefaut,idscenario,annescenario,
              afficherdashboard,affichersituation,afficheralerte,jobexecutionid,codechaine)
                 values (
                    $idStation,
                    $id,
                    ${model.typeModel},
                    ${model.typeId},
                    ${model.name},
                    ${model.statusCode},
                    ${model.calculAuto},
                    ${new DateTime().toDate()},
                    ${new DateTime().toDate()},
                    $user,
                    ${model.params},
                    ${model.objective},
                    ${model.horizon},
                    ${model.confidenceIndicator},
                    ${model.calculationDate.map(_.toDate())},
                    ${model.color},
                    ${model.default},
                    ${model.idScenario},
                    ${model.yearScenario},
                    ${model.displayDashboard},
                    ${model.displaySituation},
                    ${model.displayAlert},
                    ${model.jobExecutionId},
                    ${model.chainCode}
                 )
                """.executeUpdate()
    // Returns the assigned model id, not the number of rows inserted.
    id
  }

  /**
    * @inheritdoc
    */
  override def update(idStation: Int, stationType: String, model: IAEauModel, user: String): Int =
    database.withConnection { implicit c =>
      updateWC(idStation, stationType, model, user)
    }

  /**
    * @inheritdoc
    */
  override def updateWC(idStation: Int, stationType: String, model: IAEauModel, user: String)(implicit c: java.sql.Connection): Int = {
    val (table, code) = getSpecific(stationType)
    // Matches on the station and model.idModel, leaves datecreation untouched, and returns the
    // affected row count, which is 0 when no such model exists.
    SQL"""UPDATE #$table SET
                typemodele = ${model.typeModel},
                typeid = ${model.typeId},
                nom = ${model.name},
                codestatut = ${model.statusCode},
                recalculauto = ${model.calculAuto},
                datemaj = ${new DateTime().toDate()},
                loginmaj = $user,
                parametres = ${model.params},
                objectif = ${model.objective},
                horizon = ${model.horizon},
                indiceconfiance = ${model.confidenceIndicator},
                datecalcul = ${model.calculationDate.map(_.toDate())},
                couleur = ${model.color},
                pardefaut = ${model.default},
                idscenario = ${model.idScenario},
                annescenario = ${model.yearScenario},
                afficherdashboard = ${model.displayDashboard},
                affichersituation = ${model.displaySituation},
                afficheralerte = ${model.displayAlert},
                jobexecutionid = ${model.jobExecutionId},
                codechaine = ${model.chainCode}
             WHERE #$code = $idStation and idmodele = ${model.idModel}
           """.executeUpdate()
  }
}
