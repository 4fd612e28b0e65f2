/*
 * Reads and replaces the lithology rows linked to stations, choosing the link table and
 * station-code column from the station type. getSpecific feeds both getRequest, which builds the
 * shared SELECT, and the write path. Each public method without the WC suffix opens its own
 * connection (a transaction for writes) and delegates to its WC twin, which runs on the caller's
 * implicit connection.
 */
package fr.belrabex.daeau.station.links.lithology

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.utils.StationTypeUtil._
import play.api.db.Database

import scala.language.postfixOps

/** Access Database for Lithology Query */
class AnormStationLithology @Inject() (implicit database : Database) extends StationLithologyDao {

  /** Get specific define by station (table and column code station) */
  private def getSpecific(stationType : String) = StationType(stationType) match {
    case BOREHOLE    => ("lien_forages_lithologies", "codeinstallation")
    case PIEZOMETRY  => ("lien_piezo_lithologies", "codepiezometre")
    case QUALITY     => ("lien_qualito_lithologies", "codequalitometre")
    case HYDROMETRY  => ("lien_hydro_lithologies", "codestation")
    // Any other station type throws before SQL is built, so every query method fails for it.
    case _           =>
      throw new Exception(s"Unhandled stationType : $stationType")
  }

  /** Get Request Beginning */
  private def getRequest(stationType : String) = {
    val (table, code) = getSpecific(stationType)
    // Table and column names are spliced in as plain text, not bound as parameters.
    s"SELECT CAST($code AS INTEGER)," +
    " CAST(codelithologie AS INTEGER)," +
    " CAST(ordre AS INTEGER), epaisseur, commentaire" +
    s" FROM $table"
  }

  /** Get all the lithologies */
  override def getAll (stationType : String) : Seq[Lithology] = database.withConnection {
    implicit connection =>
      val request = getRequest(stationType)
      SQL"#$request".as(Lithology.parser *)
  }

  /** Get Lithologies linked to a station */
  override def getLithologies(stationType : String, idStation: Double) : Seq[Lithology] = database.withConnection {
    implicit connection =>
      getLithologiesWC(stationType, idStation)
  }

  /** Get Lithologies linked to a station with a connection */
  override def getLithologiesWC(stationType : String, idStation: Double)(implicit c: Connection) : Seq[Lithology] = {
    val (_, code) = getSpecific(stationType)
    // The Double id is written into the text, e.g. 12.0 for a piezometry station gives WHERE
    // codepiezometre = 12.0.
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"#$request".as(Lithology.parser *)
  }

  /** Set Lithologies linked to a station */
  override def setLithologies(stationType : String, idStation : Int, lithologies: Seq[Lithology]) : Int = database.withTransaction {
    implicit connection =>
      setLithologiesWC(stationType, idStation, lithologies)
  }

  /** Set Lithologies linked to a station with a connection */
  override def setLithologiesWC(stationType : String, idStation : Int, lithologies: Seq[Lithology])(implicit c: Connection) : Int = {
    val (table, code) = getSpecific(stationType)
    // Existing links are deleted first, so the given list fully replaces them; an empty list just
    // clears the station.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()
    // Returns only the summed insert counts, excluding deleted rows, e.g. three lithologies give
    // 3.
    lithologies.map {
      litho =>
        SQL"""INSERT INTO #$table (#$code, codelithologie, ordre, epaisseur, commentaire)
        VALUES (
           $idStation,
           ${litho.lithologyCode},
           ${litho.order},
           ${litho.thickness},
           ${litho.comment}
        )""".executeUpdate()
    }.sum
   }
}
