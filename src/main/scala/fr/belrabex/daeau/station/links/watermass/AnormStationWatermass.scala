/*
 * Reads and replaces the links between stations and water bodies (code_me), kept in one of three
 * link tables chosen by station type. getSpecific and getMoreSpecific turn a station type into
 * table and column names, which the queries splice in as raw SQL with #$, while values are bound
 * as parameters. Public read and write methods open a connection or transaction and delegate to
 * the WC variants, which take the caller's connection so they can run inside a wider transaction.
 * Writing deletes all of a station's links and then inserts the given list.
 */
package fr.belrabex.daeau.station.links.watermass

import java.sql.Connection
import javax.inject.Inject

import anorm._
import play.api.db.Database
import fr.belrabex.utils.StationTypeUtil._

class AnormStationWatermass @Inject()(implicit database: Database) extends StationWatermassDao {
  private def getSpecific(stationType : String) : (String, String, String)  = StationType(stationType) match {
    case HYDROMETRY => ("lien_hydro_masse_eau", "codestation", "type")
    // The piezometry link table has no type column, so the literal null is selected in its place
    // and that column is always SQL NULL for piezometry rows.
    case PIEZOMETRY => ("lien_piezo_masse_eau", "codepiezometre", "null")
    case QUALITY => ("lien_qualito_masse_eau", "codequalitometre", "type")
    // Any other type throws before any SQL is built or run.
    case _ => throw new Exception("Unhandled stationType : " + stationType)
  }

  private def getRequest(stationType : String) : String = {
    val (table, code, wType) = getSpecific(stationType)

    // For hydrometry this gives SELECT DISTINCT codestation, code_me, type, datedebut, datefin
    // FROM lien_hydro_masse_eau.
    s"SELECT DISTINCT $code, code_me, $wType, datedebut, datefin FROM $table"
  }

  override def getAll(stationType : String): Seq[StationWatermass] = database.withConnection { implicit c =>
    val request = getRequest(stationType)
    SQL"#$request".as(StationWatermass.parser.*)
  }

  /**
   * Adds a table alias and the station table from which coordinates are joined.
   */
  private def getMoreSpecific(stationType : String) : (String, String, String, String, String)  = StationType(stationType) match {
    case HYDROMETRY => ("lien_hydro_masse_eau", "lh", "codestation", "type", "stations_hydro")
    case PIEZOMETRY => ("lien_piezo_masse_eau", "lp", "codepiezometre", "null", "piezometres")
    case QUALITY => ("lien_qualito_masse_eau", "lq", "codequalitometre", "type", "qualitometres")
    case _ => throw new Exception("Unhandled stationType : " + stationType)
  }

  override def getAllWithCode(stationType : String, watermassCode: String): Seq[StationWatermassCoordinates] = database.withConnection { implicit  c =>
    val (table, refTable, code, wType, joinTable) = getMoreSpecific(stationType)
    // The left join keeps links whose station has no row in the joined table, leaving its
    // coordinates empty.
    SQL"""select distinct #$refTable.#$code, code_me, #$wType, datedebut, datefin, t.x as x, t.y as y, t.typeprojection as projection
             from #$table #$refTable
             left join #$joinTable t on t.#$code = #$refTable.#$code
             where code_me=$watermassCode""".as(StationWatermassCoordinates.parser.*)
  }

  override def getWatermasses(stationType : String, idStation: Double): Seq[StationWatermass] = database.withConnection { implicit c =>
    getWatermassesWC(stationType, idStation)
  }

  /** Get station's watermass with connection */
  override def getWatermassesWC(stationType : String, idStation: Double)(implicit c: Connection): Seq[StationWatermass] = {
    val (_, code, _) = getSpecific(stationType)

    // idStation is written into the SQL text as a Double, so 12 appears as codestation = 12.0.
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"#$request".as(StationWatermass.parser.*)
  }

  /**
   * The transaction commits or rolls back the delete and every insert together.
   */
  override def setWatermasses(stationType : String, idStation: Int, watermasses: Seq[StationWatermass]): Int = database.withTransaction { implicit c =>
    setWatermassesWC(stationType, idStation, watermasses)
  }

  /** Set station's watermass with connection */
  override def setWatermassesWC(stationType : String, idStation: Int, watermasses: Seq[StationWatermass])(implicit c: Connection): Int = {
    val (table, code, _) = getSpecific(stationType)
    // The result is the deleted row count plus each insert's count, so 2 removed and 3 added gives
    // 5.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate() +
      watermasses.map(watermass => StationType(stationType) match {
        case HYDROMETRY | QUALITY =>
          SQL"""INSERT INTO #$table (#$code, code_me, type, datedebut, datefin)
                              VALUES (
                            $idStation,
                            ${watermass.watermassCode},
                            ${watermass.watermassType},
                            ${watermass.startDate.map(_.toDate)},
                            ${watermass.endDate.map(_.toDate)}
                            )""".executeUpdate()
        // The piezometry table has no type column, so watermassType is not stored.
        case PIEZOMETRY =>
          SQL"""INSERT INTO #$table (#$code, code_me, datedebut, datefin)
                              VALUES (
                            $idStation,
                            ${watermass.watermassCode},
                            ${watermass.startDate.map(_.toDate)},
                            ${watermass.endDate.map(_.toDate)}
                            )""".executeUpdate()
        case _ => throw new Exception("Unhandled stationType : " + stationType)
      }).sum
  }
}
