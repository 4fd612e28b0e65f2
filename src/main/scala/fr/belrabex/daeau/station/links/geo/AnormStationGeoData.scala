/*
 * Reads and replaces per-station map, parcel and section data in one of five tables chosen by
 * station type. getSpecific picks the table and code column, getRequest builds the shared SELECT,
 * and each plain method opens a connection or transaction and delegates to its WC variant. The WC
 * variants take a caller's Connection so they can join a larger transaction.
 */
package fr.belrabex.daeau.station.links.geo

import java.sql.Connection

import anorm._
import fr.belrabex.utils.StationTypeUtil
import fr.belrabex.utils.StationTypeUtil.{HYDROMETRY, INSTALLATION, PIEZOMETRY, PLUVIOMETRY, QUALITY}
import javax.inject.Inject
import play.api.db.Database

class AnormStationGeoData @Inject() (implicit database: Database) extends StationGeoDataDao {

  /**
   * Any other type throws, so the public methods fail before any SQL runs.
   */
  private def getSpecific(stationType: String): (String, String) = StationTypeUtil.StationType(stationType) match {
      case HYDROMETRY => ("station_hydro_info_geo", "codestation")
      case PIEZOMETRY => ("piezometres_info_geo", "codepiezometre")
      case QUALITY => ("qualitometres_info_geo", "codequalitometre")
      case PLUVIOMETRY => ("pluviometres_info_geo", "codepluviometre")
      case INSTALLATION => ("lien_installations_info_geo", "codeinstallation")
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }

  private def getRequest(stationType: String) : String = {
    val (table, code) = getSpecific(stationType)
    s"SELECT CAST($code AS INTEGER), carteign, cartegeologique, parcelle, section FROM $table"
  }

  override def getAll(stationType: String): Seq[GeoData] = {
    database.withConnection{ implicit c =>
      val request = getRequest(stationType)

      // #$ splices the whole statement in as text rather than binding it.
      SQL"#$request".as(GeoData.parser.*)
    }
  }

  override def getGeoData(stationType: String, idStation: Double): Seq[GeoData] = {
    database.withConnection{ implicit c =>
      getGeoDataWC(stationType, idStation)
    }
  }

  override def getGeoDataWC(stationType: String, idStation: Double)(implicit c : Connection): Seq[GeoData] = {
    val (_, code) = getSpecific(stationType)

    // The Double is spliced as text, so piezometry with 12 gives "WHERE codepiezometre = 12.0".
    val request = getRequest(stationType) + s" WHERE $code = $idStation"

    SQL"#$request".as(GeoData.parser.*)
  }

  override def setGeoData(stationType: String, idStation: Int, geoData: Seq[GeoData]): Int = {
    // The transaction makes the delete and the inserts commit or roll back together.
    database.withTransaction{ implicit c =>
      setGeoDataWC(stationType, idStation, geoData)
    }
  }

  override def setGeoDataWC(stationType: String, idStation: Int, geoData: Seq[GeoData])(implicit c : Connection) : Int = {
    val (table, code) = getSpecific(stationType)

    // Deleting first makes a save replace the station's rows rather than add to them.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()

    // Returns the inserted count only; an empty Seq gives 0 and leaves the station with no rows.
    geoData.map(geo =>
      SQL"""INSERT INTO #$table (#$code, carteign, cartegeologique, parcelle, section)
          VALUES (
             $idStation,
             ${geo.ignMap},
             ${geo.geologicalMap},
             ${geo.parcel},
             ${geo.section}
           )""".executeUpdate()
    ).sum
  }
}
