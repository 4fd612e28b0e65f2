/*
 * Reads and replaces a station's location rows, choosing the table and station-code column from
 * the station type. Every query goes through getSpecific, so an unhandled type throws before any
 * SQL runs. The WC variants use the caller's connection, while the plain ones open their own.
 */
package fr.belrabex.daeau.station.links.locations

import java.sql.Connection

import anorm.SqlStringInterpolation
import fr.belrabex.utils.StationTypeUtil
import javax.inject.Inject
import play.api.db.Database

class AnormStationLocation @Inject() (implicit database: Database) extends StationLocationDao {
  /**
   * Returns (table name, station-code column); any type other than the four listed throws.
   */
  private def getSpecific(stationType: String): (String, String) = {
    StationTypeUtil.StationType(stationType) match {
      case StationTypeUtil.HYDROMETRY => ("station_hydro_localisations", "codestation")
      case StationTypeUtil.PIEZOMETRY => ("piezometre_localisations", "codepiezometre")
      case StationTypeUtil.QUALITY => ("qualitometre_localisations", "codequalitometre")
      case StationTypeUtil.PLUVIOMETRY => ("pluviometre_localisations", "codepluviometre")
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  /**
   * Builds the unfiltered select, and callers append their own WHERE clause.
   */
  private def getRequest(stationType: String): String = {
    val (table, code) = getSpecific(stationType)
    s"SELECT $code, codeprojection, x, y, z, precision FROM $table"
  }

  override def getAll(stationType: String): Seq[StationLocation] = {
    database.withConnection { implicit c =>
      val request = getRequest(stationType)
      SQL"#$request".as(StationLocation.parser.*)
    }
  }

  override def getLocations(stationType: String, idStation: Double): Seq[StationLocation] = database.withConnection { implicit c =>
    getLocationsWC(stationType, idStation)
  }


  override def getLocationsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[StationLocation] = {
    val (_, code) = getSpecific(stationType)
    // The id is spliced into the SQL text as a Double, so 12 is written as 12.0.
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"#$request".as(StationLocation.parser.*)
  }

  /**
   * The transaction makes the delete and the inserts commit or roll back together.
   */
  override def setLocations(stationType: String, idStation: Int, locations: Seq[StationLocation]): Int = database.withTransaction { implicit c =>
    setLocationsWC(stationType, idStation, locations)
  }

  override def setLocationsWC(stationType: String, idStation: Int, locations: Seq[StationLocation])(implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)
    // Existing rows are removed first, so the given list fully replaces them, and an empty list
    // just clears the station.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()
    // The result sums only the insert counts, not the deleted rows: three locations give 3.
    locations.map(location => {
      SQL"""INSERT INTO #$table (#$code, codeprojection, x, y, z, precision)
          VALUES (
             ${idStation},
             ${location.projection},
             ${location.x},
             ${location.y},
             ${location.z},
             ${location.precision}
      )""".executeUpdate()
    }).sum
  }
}
