/*
 * Reads and replaces the function records linked to piezometry or quality stations, each type in
 * its own table. getSpecific picks the table and station-code column that every query uses; the WC
 * methods run on the caller's Connection, and their counterparts open one from the injected
 * Database.
 */
package fr.belrabex.daeau.station.links.functions

import anorm._
import fr.belrabex.utils.StationTypeUtil._
import javax.inject.Inject
import java.sql.Connection
import play.api.db.Database

class AnormStationFunction @Inject()(implicit database: Database) extends StationFunctionDao {
  /**
   * Any other station type throws, so every public method fails before it touches the database.
   */
  private def getSpecific(stationType: String): (String, String) =
    StationType(stationType) match {
      case PIEZOMETRY => ("lien_piezo_fonctions", "codepiezometre")
      case QUALITY => ("lien_qualito_fonctions", "codequalitometre")
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }

  private def getRequest(stationType: String) = {
    val (table, code) = getSpecific(stationType)
    s"SELECT CAST($code AS INTEGER), datedebut, datefin, codefonction, description FROM $table"
  }

  override def getAll(stationType: String): Seq[StationFunction] = database.withConnection { implicit c =>
    val request = getRequest(stationType)
    // #$ splices the text in as raw SQL rather than as a bound parameter.
    SQL"#$request".as(StationFunction.parser.*)
  }

  override def getFunctions(stationType: String, idStation: Double): Seq[StationFunction] = database.withConnection { implicit c =>
    getFunctionsWC(stationType, idStation)
  }

  override def getFunctionsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationFunction] = {
    val (table, code) = getSpecific(stationType)
    // idStation is written into the text, so 12.0 gives "WHERE codepiezometre = 12.0".
    val request = getRequest(stationType) + s" WHERE $code = $idStation"

    SQL"#$request".as(StationFunction.parser.*)
  }

  /**
   * The transaction makes the delete and all the inserts commit or roll back together.
   */
  override def setFunctions(stationType: String, idStation: Int, functions: Seq[StationFunction]): Int = database.withTransaction { implicit c =>
    setFunctionsWC(stationType, idStation, functions)
  }

  override def setFunctionsWC(stationType: String, idStation: Int, functions: Seq[StationFunction])(implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)
    // Every existing row of the station is removed first, so the list replaces it; an empty list
    // just clears it and returns 0.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()

    // The result is the sum of rows inserted, not deleted; a None date is bound as SQL NULL.
    functions.map(func => {
      SQL"""INSERT INTO #$table (#$code, datedebut, datefin, codefonction, description)
            VALUES (
               $idStation,
               ${func.startDate.map(_.toDate)},
               ${func.endDate.map(_.toDate)},
               ${func.functionCode},
               ${func.description}
            )""".executeUpdate()
    }).sum
  }
}
