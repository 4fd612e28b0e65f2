/*
 * Reads and replaces station-to-aquifer links with Anorm on the injected Play Database.
 * getSpecific maps a station type to its link table and station code column, and getRequest turns
 * that pair into a SELECT. The getAll and getStationAquifers reads parse that SELECT with
 * StationAquifer.parser, and the per-station read adds a WHERE filter on the station code. The
 * write deletes a station's links and then inserts the given ones. Non-WC methods open their own
 * connection or transaction and delegate to the WC variant.
 */
package fr.belrabex.daeau.station.links.aquifer

import java.sql.Connection

import anorm._
import fr.belrabex.utils.StationTypeUtil
import fr.belrabex.utils.StationTypeUtil.StationType
import javax.inject.Inject
import play.api.db.Database

class AnormStationAquifer @Inject() (implicit database : Database) extends StationAquiferDao {
  /**
   * Only borehole, piezometry and quality types are mapped; any other type throws here, so every
   * public method fails for it before touching the database.
   */
  private def getSpecific(stationType : String) : (String, String) = {
    StationType(stationType) match {
      case StationTypeUtil.BOREHOLE => ("lien_forages_aquifere", "codeinstallation")
      case StationTypeUtil.PIEZOMETRY => ("lien_piezo_aquifere", "codepiezometre")
      case StationTypeUtil.QUALITY => ("lien_qualito_aquifere", "codequalitometre")
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }
  /**
   * Every branch selects five columns in the same order so one parser reads all types; piezometry
   * and quality return null for order, depth and comment. Unhandled types already throw inside
   * getSpecific, before this match.
   */
  private def getRequest(stationType : String) : String = {
    val (table, code) = getSpecific(stationType)
    StationType(stationType) match {
      case StationTypeUtil.BOREHOLE =>
        s"SELECT CAST($code AS INTEGER), CAST(codeaquifere AS INTEGER), numeroordre, profondeur, commentaire FROM $table"
      case StationTypeUtil.PIEZOMETRY | StationTypeUtil.QUALITY =>
        s"SELECT CAST($code AS INTEGER), CAST(codeaquifere AS INTEGER), null, null, null FROM $table"
      case _ =>
        throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  override def getAll(stationType: String): Seq[StationAquifer] = {
    database.withConnection(implicit c => {
      val request = getRequest(stationType)
      // The #$ form splices the text in raw rather than binding it, which is needed because the
      // whole statement is a prebuilt string.
      SQL"#$request"
        .as(StationAquifer.parser.*)
    })
  }

  override def getStationAquifers(stationType : String, idStation: Double) : Seq[StationAquifer] =
    database.withConnection(implicit c => {
      getStationAquifersWC(stationType, idStation)
    })

  override def getStationAquifersWC(stationType : String, idStation: Double)(implicit c: Connection): Seq[StationAquifer] = {
    val (_, code) = getSpecific(stationType)
    // idStation is formatted into the SQL text as a Double, so a station 12 appears as "12.0" in
    // the WHERE clause rather than as a bound parameter.
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"#$request"
      .as(StationAquifer.parser.*)
  }

  override def setStationAquifers(stationType : String, idStation : Int, aquifers : Seq[StationAquifer]) : Int =
    // A transaction keeps the delete and the inserts together: if any insert throws, the old links
    // are not lost.
    database.withTransaction(implicit c => {
      setStationAquifersWC(stationType, idStation, aquifers)
    })

  override def setStationAquifersWC(stationType: String, idStation: Int, aquifers: Seq[StationAquifer])
                                   (implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)
    // Existing links are removed first, so the call replaces rather than merges. Table and column
    // are raw-spliced while idStation is bound.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()
    // The result sums the inserted row counts only, e.g. three aquifers give 3; an empty sequence
    // just deletes all links and returns 0.
    aquifers.map(aquifer => {
      StationType(stationType) match {
        case StationTypeUtil.BOREHOLE =>
          SQL"""INSERT INTO #$table (#$code, codeaquifere, numeroordre, profondeur, commentaire)
          VALUES (
             $idStation,
             ${aquifer.aquiferCode},
             ${aquifer.order},
             ${aquifer.depth},
             ${aquifer.comment}
             )"""
            .executeUpdate()
        // Only the aquifer code is stored for these types; any order, depth or comment on the
        // input is dropped.
        case StationTypeUtil.PIEZOMETRY | StationTypeUtil.QUALITY =>
          SQL"""INSERT INTO #$table (#$code, codeaquifere)
          VALUES (
             $idStation,
             ${aquifer.aquiferCode}
             )"""
            .executeUpdate()
        case _ =>
          throw new Exception("Unhandled stationType : " + stationType)
      }
    }).sum
  }
}
