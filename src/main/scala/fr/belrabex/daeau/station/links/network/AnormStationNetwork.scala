/*
 * Reads and writes station-to-network links held in four link tables. getSpecific picks the table
 * and its station-code column from the station type, and any other type throws. Reads build on
 * getRequest's SELECT and parse rows with StationNetwork.parser. Each public method opens a
 * connection or transaction and delegates to a WC variant that takes an implicit Connection, so
 * callers can combine several calls in one transaction.
 */
package fr.belrabex.daeau.station.links.network

import java.sql.Connection
import javax.inject.Inject

import anorm.{SqlParser, SqlStringInterpolation}
import fr.belrabex.utils.StationTypeUtil._
import play.api.db.Database

class AnormStationNetwork @Inject() (implicit database: Database) extends StationNetworkDao {

  /**
   * Returns the pair (link table, station-code column). Every method calls this before running any
   * SQL, so an unknown type fails before the database is touched.
   */
  private def getSpecific(stationType : String) : (String, String) = StationType(stationType) match {
    case HYDROMETRY => ("lien_hydro_reseaux", "codestation")
    case PIEZOMETRY => ("lien_piezo_reseaux", "codepiezometre")
    case QUALITY => ("lien_qualito_reseaux", "codequalitometre")
    case PLUVIOMETRY => ("lien_pluvio_reseaux", "codepluviometre")
    case default => throw new Exception("Unhandled stationType : " + stationType)
  }

  private def getRequest(stationType : String) = {
    val (table, code) = getSpecific(stationType)
    s"SELECT CAST($code AS INTEGER), CAST(codereseau AS INTEGER), datedebut, datefin FROM $table"
  }

  override def getAll(stationType : String): Seq[StationNetwork] = database.withConnection { implicit c =>
    val request = getRequest(stationType)
    // The #$ form splices the text in unescaped, because table and column names cannot be bound as
    // parameters.
    SQL"#$request".as(StationNetwork.parser.*)
  }

  override def getNetworksByNetworkIds(stationType : String, idsNetworks: Seq[Int]): Seq[StationNetwork] = database.withConnection { implicit c =>
    getNetworksByNetworkIdsWC(stationType, idsNetworks)
  }
  override def getNetworksByNetworkIdsWC(stationType : String, idsNetworks: Seq[Int])(implicit c: Connection): Seq[StationNetwork] = {
    // An empty id list returns no rows without querying the database.
    if(idsNetworks.isEmpty) {
      Seq[StationNetwork]()
    }else{
      val request = getRequest(stationType)
      // $idsNetworks is bound, and Anorm expands it to one placeholder per id, so Seq(3, 7) gives
      // codereseau in (?, ?).
      SQL"#$request WHERE codereseau in ($idsNetworks)".as(StationNetwork.parser.*)
    }
  }

  override def getNetworks(stationType : String, idStation: Double): Seq[StationNetwork] = database.withConnection { implicit c =>
    getNetworksWC(stationType, idStation)
  }
  override def getNetworksWC(stationType : String, idStation: Double)(implicit c: Connection): Seq[StationNetwork] = {
    val (_, code) = getSpecific(stationType)

    // idStation is written into the SQL text as a Double, so 42.0 for hydrometry gives WHERE
    // codestation = 42.0.
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"#$request".as(StationNetwork.parser.*)
  }

  override def getStations(stationType : String, idNetwork: Int): Seq[StationNetwork] = database.withConnection { implicit c =>
    getStationsWC(stationType, idNetwork)
  }
  override def getStationsWC(stationType : String, idNetwork: Int)(implicit c: Connection): Seq[StationNetwork] = {
    val (table, code) = getSpecific(stationType)

    val request = s"SELECT CAST($code AS INTEGER), CAST(codereseau AS INTEGER), datedebut, datefin FROM $table " +
      s"WHERE codereseau = $idNetwork"
    SQL"#$request".as(StationNetwork.parser.*)
  }

  override def setNetworks(stationType : String, idStation: Int, networks: Seq[StationNetwork]): Int = database.withTransaction { implicit c =>
    setNetworksWC(stationType, idStation, networks)
  }

  override def updateNetworks(stationType : String, idStation: Int, networks: Seq[StationNetwork]): Int = database.withTransaction { implicit c =>
    val (table, code) = getSpecific(stationType)
    // Each network is counted, then updated if a link exists or inserted if not. The affected row
    // counts are summed, and the whole loop runs in one transaction.
    networks.map(network => {
     val count = SQL"""select count(*) from #$table where #$code = $idStation and codereseau =  ${network.idNetwork}""".as(SqlParser.scalar[Int].single)

      if(count > 0){
        // A None date binds as NULL, so an update can clear a date that was stored.
        SQL"""update  #$table set datedebut=${network.startDate.map(_.toDate)} , datefin = ${network.endDate.map(_.toDate)} where #$code = $idStation and codereseau =  ${network.idNetwork}""".executeUpdate()
      }
      else {
        SQL"""INSERT INTO #$table (#$code, codereseau, datedebut, datefin)
                                VALUES (
                                   $idStation,
                                   ${network.idNetwork},
                                   ${network.startDate.map(_.toDate)},
                                   ${network.endDate.map(_.toDate)}
                                )""".executeUpdate()
      }
    }).sum
  }
  /**
   * Deletes all of the station's links, then inserts the given ones. The result counts only
   * inserted rows, so an empty list returns 0 and leaves the station with no links. setNetworks
   * runs this in a transaction, so a failed insert also rolls back the delete.
   */
  override def setNetworksWC(stationType : String, idStation: Int, networks: Seq[StationNetwork])(implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)

    // first delete in the table
    SQL"""DELETE from #$table where #$code = $idStation""".executeUpdate()

    // and then insert data into the table
    networks.map(network =>
      SQL"""INSERT INTO #$table (#$code, codereseau, datedebut, datefin)
                 VALUES (
                    $idStation,
                    ${network.idNetwork},
                    ${network.startDate.map(_.toDate)},
                    ${network.endDate.map(_.toDate)}
                 )""".executeUpdate()
    ).sum
  }
}
