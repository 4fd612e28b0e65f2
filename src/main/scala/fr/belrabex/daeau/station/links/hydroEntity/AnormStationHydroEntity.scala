/*
 * Reads and replaces the links between a station and hydrological entities. The links live in one
 * of two link tables, chosen by station type. getSpecific maps the type to its table and station
 * code column, and getRequest builds the shared SELECT from that pair. Reads run that SELECT on
 * the whole table or filtered by station, then parse the rows with StationHydroEntity.parser.
 * Writes delete a station's links and then insert the given ones. The plain methods open their own
 * connection or transaction, while the WC methods use the caller's connection.
 */
package fr.belrabex.daeau.station.links.hydroEntity

import java.sql.Connection
import fr.belrabex.utils.StationTypeUtil._
import javax.inject.Inject
import anorm._
import play.api.db.Database

class AnormStationHydroEntity @Inject() (implicit database: Database) extends StationHydroEntityDao {
  // Link table and station code column for the given station type
  private def getSpecific(stationType : String): (String, String) = {
    // Any other type throws before the database is touched, so every public method fails for it.
    StationType(stationType) match {
      case PIEZOMETRY => {
        ("lien_piezo_entite_hydro", "codepiezometre")
      }
      case QUALITY => {
        ("lien_qualito_entite_hydro", "codequalitometre")
      }
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  private def getRequest(stationType : String) = {
    val (table: String, code: String) = getSpecific(stationType: String)

    // Table and column names are spliced in as text rather than bound, which is possible only
    // because they come from getSpecific's fixed pairs.
    s"SELECT CAST($code AS INTEGER), CAST(codeentitehydro AS INTEGER), datedebut, datefin, codequaliteassociation, " +
      s"codeintervenant, commentaire FROM $table"
  }

  override def getAll(stationType : String) : Seq[StationHydroEntity] = {
    database.withConnection { implicit c =>
      val request = getRequest(stationType)

      // The #$ form inserts the prebuilt string as raw SQL, not as a bound parameter.
      SQL"#$request".as(StationHydroEntity.parser.*)
    }
  }

  override def getHydroEntities(stationType : String, idStation: Double): Seq[StationHydroEntity] = {
    database.withConnection { implicit c => getHydroEntitiesWC(stationType, idStation) }
  }

  override def getHydroEntitiesWC(stationType : String, idStation: Double)(implicit c: Connection): Seq[StationHydroEntity] = {

    val (_, code: String) = getSpecific(stationType: String)

    // idStation is a Double appended as text, so 12.0 gives "WHERE codepiezometre = 12.0" for
    // piezometry.
    val request = getRequest(stationType) + s" WHERE $code = " + idStation

    SQL"#$request".as(StationHydroEntity.parser.*)
  }

  override def setHydroEntities (stationType : String, idStation: Int, entities: Seq[StationHydroEntity]) =
    // The delete and the inserts share one transaction, so a failing insert also rolls back the
    // delete.
    database.withTransaction { implicit c => setHydroEntitiesWC(stationType, idStation, entities) }

  override def setHydroEntitiesWC (stationType : String, idStation: Int, entities: Seq[StationHydroEntity])
                         (implicit c: Connection): Int = {
    val (table: String, code: String) = getSpecific(stationType: String)

    // Deleting first makes the stored links exactly the given list, so an empty list just clears
    // them.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()

    // The result sums only the insert counts and leaves out deleted rows: three entities give 3,
    // and an empty list gives 0.
    entities.map { entity =>
      SQL"""INSERT INTO #$table (#$code, codeentitehydro, datedebut, datefin, codequaliteassociation, codeintervenant, commentaire)
          VALUES (
             $idStation,
             ${entity.hydrologicalEntity},
             ${entity.startDate.map(_.toDate)},
             ${entity.endDate.map(_.toDate)},
             ${entity.qualityAssociation},
             ${entity.contributor},
             ${entity.comment}
      )""".executeUpdate()
    }.sum
  }

}
