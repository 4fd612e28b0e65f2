/*
 * Reads and replaces the usage rows linked to a station, where the station type picks one of three
 * link tables and its key column. Reads cast the station and usage codes to integers and parse
 * each row with Usage.parser. Writes delete every row of the station, then insert the given list.
 * WC variants run on the caller's connection; the others open their own.
 */
package fr.belrabex.daeau.station.links.usages

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.utils.StationTypeUtil
import play.api.db.Database

class AnormStationUsage @Inject() (implicit database : Database) extends StationUsageDao {

  /**
   * An unknown type throws before any SQL runs; for example the piezometry type yields table
   * lien_piezo_usages keyed by codepiezometre.
   */
  private def getSpecific(stationType : String) : (String, String) = StationTypeUtil.StationType(stationType) match {
    case StationTypeUtil.INSTALLATION => ("lien_installations_usages", "codeinstallation")
    case StationTypeUtil.PIEZOMETRY => ("lien_piezo_usages", "codepiezometre")
    case StationTypeUtil.QUALITY => ("lien_qualito_usages", "codequalitometre")
    case _ => throw new Exception("Unhandled stationType : " + stationType)
  }

  private def getRequest(stationType : String) : String = {
    val (table, code) = getSpecific(stationType)
    s"SELECT CAST($code AS INTEGER), datedebut, datefin, CAST(codeusage AS INTEGER), description FROM $table"
  }

  override def getAll(stationType: String) : Seq[Usage] = database.withConnection { implicit c =>
    val request = getRequest(stationType)

    SQL"#$request"
      .as(Usage.parser.*)
  }

  override def getUsages(stationType: String, idStation: Double) = database.withConnection { implicit c =>
    getUsagesWC(stationType, idStation)
  }

  override def getUsagesWC(stationType: String, idStation: Double)(implicit c : Connection) : Seq[Usage] = {
    val (_, code) = getSpecific(stationType)

    val request = getRequest(stationType) + s" WHERE $code = $idStation"

    SQL"#$request"
      .as(Usage.parser.*)
  }

  /**
   * The transaction makes the delete and all inserts commit or roll back together.
   */
  override def setUsages(stationType: String, idStation: Int, usages: Seq[Usage]) = database.withTransaction { implicit c =>
    setUsagesWC(stationType, idStation, usages)
  }

  override def setUsagesWC(
    stationType: String, idStation: Int, usages: Seq[Usage]
  )(implicit c: Connection) = {
    val (table, code) = getSpecific(stationType)

    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()

    // Each insert reports its affected rows and their sum is returned, so the delete's count is
    // left out; an empty list clears the station and returns 0.
    usages.map(usage => {
      SQL"""INSERT INTO #$table (#$code, datedebut, datefin, codeusage, description)
        VALUES (
           $idStation,
           ${usage.startDate.map(dateTime => dateTime.toDate)},
           ${usage.endDate.map(dateTime => dateTime.toDate)},
           ${usage.usageCode},
           ${usage.descriptive}
        )""".executeUpdate()
    }).sum
  }

}
