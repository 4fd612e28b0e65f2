/*
 * Reads and replaces the arrangement rows linked to stations, picking the link table and station
 * code column from the station type. Every query starts from getSpecific, so an unhandled type
 * throws before any SQL runs. The methods without the WC suffix open their own connection or
 * transaction and delegate to the WC variants, which run on a connection supplied by the caller.
 */
package fr.belrabex.daeau.station.links.arrangements

import java.sql.Connection

import anorm._
import fr.belrabex.utils.StationTypeUtil.{INSTALLATION, PIEZOMETRY, QUALITY, StationType}
import javax.inject.Inject
import play.api.db.Database

class AnormStationArrangement @Inject() (implicit database: Database) extends StationArrangementDao {

  // Link table and station code column for each station type
  private def getSpecific(stationType: String) =
    StationType(stationType) match {
      case INSTALLATION => ("lien_installations_amenagements", "codeinstallation")
      case PIEZOMETRY => ("lien_piezo_amenagements", "codepiezometre")
      case QUALITY => ("lien_qualito_amenagements", "codequalitometre")
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }

  /**
   * Builds the shared SELECT. The table and column names come only from the fixed pairs in
   * getSpecific, and the station code is cast to integer in the result.
   */
  private def getRequest(stationType: String) = {
    val (table, code) = getSpecific(stationType)
    s"SELECT CAST($code AS INTEGER), datedebut, datefin, description, valeur, typeamenagement, codecle" +
      s" FROM $table"
  }

  override def getAll(stationType: String): Seq[Arrangement] =
    database.withConnection { implicit c =>
      val request = getRequest(stationType)
      // The #$ form puts the request in as raw SQL text rather than as a bound parameter.
      SQL"#$request".as(Arrangement.parser.*)
    }

  override def getArrangements(stationType: String, idStation: Double): Seq[Arrangement] = database.withConnection { c =>
    getArrangementsWC(stationType, idStation)(c)
  }

  override def getArrangementsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[Arrangement] = {
    val (_, code) = getSpecific(stationType)
    // The id is written into the SQL text, so a Double such as 12.0 appears as "12.0" in the WHERE
    // clause.
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"#$request".as(Arrangement.parser.*)
  }

  /**
   * withTransaction makes the delete and the inserts commit or roll back together.
   */
  override def setArrangements(stationType: String, idStation: Int, arrangements: Seq[Arrangement]): Int = database.withTransaction { implicit c =>
    setArrangementsWC(stationType, idStation, arrangements)
  }

  override def setArrangementsWC(stationType: String, idStation: Int, arrangements: Seq[Arrangement])
                                (implicit c: Connection): Int = {

    val (table, code) = getSpecific(stationType)

    // Every existing link for the station is removed first, so an empty arrangements list clears
    // the station's links.
    SQL"""DELETE from #$table where #$code = $idStation""".executeUpdate()

    // The result is the total number of inserted rows. Rows removed by the delete are not counted.
    arrangements.map {
      arrangement =>
        SQL"""INSERT INTO #$table (#$code, datedebut, datefin, description, valeur, typeamenagement, codecle)
            VALUES (
               $idStation,
               ${arrangement.startDate.map(_.toDate)},
               ${arrangement.endDate.map(_.toDate)},
               ${arrangement.descriptive},
               ${arrangement.value},
               ${arrangement.arrangementType},
               ${arrangement.keyCode}
            )""".executeUpdate()
    }.sum
  }
}
