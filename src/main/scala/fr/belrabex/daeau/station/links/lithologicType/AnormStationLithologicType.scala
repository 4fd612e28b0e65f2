/*
 * Reads and replaces the links between stations and lithologic type codes, kept in one link table
 * per station type. getSpecific resolves the table and station code column, getRequest builds the
 * SELECT, and rows are parsed with LithologicType.parser. The WC variants use the caller's
 * connection, while the others open their own, writes inside a transaction.
 */
package fr.belrabex.daeau.station.links.lithologicType

import java.sql.Connection

import anorm._
import fr.belrabex.utils.StationTypeUtil._
import javax.inject.Inject
import play.api.db.Database

class AnormStationLithologicType @Inject () (implicit database : Database)
  extends StationLithologicTypeDao {
  // Link table and station code column for the given station type
  private def getSpecific(stationType : String) : (String, String) =
    StationType(stationType) match {
      case HYDROMETRY => ("lien_hydro_type_lithologique", "codestation")
      case PIEZOMETRY => ("lien_piezo_type_lithologique", "codepiezometre")
      case QUALITY =>    ("lien_qualito_type_lithologique", "codequalitometre")
      // Any other station type throws before any SQL runs.
      case _ => throw new Exception(s"Unhandled stationType : $stationType")
    }

  private def getRequest(stationType : String) : String = {
    val (table, code) = getSpecific(stationType)
    // Columns come back as station code, then lithologic type code.
    s"SELECT CAST($code AS INTEGER), CAST(codetypelithologique AS INTEGER) FROM $table"
  }

  override def getAll(stationType : String): Seq[LithologicType] = database.withConnection {
    implicit c =>
      val request = getRequest(stationType)
      SQL"#$request".as(LithologicType.parser.*)
  }

  override def getLithologicTypes(stationType : String, idStation: Double): Seq[LithologicType] =
    database.withConnection { implicit c => getLithologicTypesWC(stationType, idStation) }

  override def getLithologicTypesWC(stationType : String, idStation: Double)(implicit c: Connection): Seq[LithologicType] = {
    val (_, code) = getSpecific(stationType)
    // idStation is inserted as text, so for PIEZOMETRY and 12.0 this appends "WHERE codepiezometre
    // = 12.0".
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"#$request".as(LithologicType.parser.*)
  }

  override def setLithologicTypes(stationType : String, idStation: Int, lithologicTypes: Seq[LithologicType]): Int =
    // Both the delete and the inserts commit together, or roll back together if one throws.
    database.withTransaction { implicit c => setLithologicTypesWC(stationType, idStation, lithologicTypes) }

  override def setLithologicTypesWC(stationType : String, idStation: Int, lithologicTypes: Seq[LithologicType])
                                      (implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)
    // Clearing the station's links first makes the call a full replacement.
    SQL"""DELETE from #$table where #$code = $idStation""".executeUpdate()

    // Only inserted rows are counted: an empty sequence removes every link and returns 0.
    lithologicTypes.map(litho => {
      SQL"""INSERT INTO #$table (#$code, codetypelithologique)
        VALUES (
           $idStation,
           ${litho.lithologyType}
        )""".executeUpdate()
    }).sum
  }
}
