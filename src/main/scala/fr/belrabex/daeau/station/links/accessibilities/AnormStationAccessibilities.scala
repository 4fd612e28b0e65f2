/*
 * Reads and rewrites station accessibility rows with Anorm, for piezometer and quality stations
 * only. A private helper maps the station type to its link table and code column, and every query
 * is built from that pair. Each operation has two forms: one opens its own connection or
 * transaction from the injected Database, and the WC form runs on the caller's implicit
 * Connection. A write deletes all of the station's rows and then inserts the given list.
 */
package fr.belrabex.daeau.station.links.accessibilities

import java.sql.Connection

import fr.belrabex.utils.StationTypeUtil.{PIEZOMETRY, QUALITY, StationType}
import javax.inject.Inject
import anorm._
import play.api.db.Database

class AnormStationAccessibilities @Inject() (implicit database: Database)
  extends StationAccessibilitiesDao {

  // Link table and station code column for the given station type
  private def getSpecific(stationType: String): (String, String) =
    StationType(stationType) match {
      case PIEZOMETRY =>
        ("lien_piezo_accessibilites", "codepiezometre")
      case QUALITY =>
        ("lien_qualito_accessibilites", "codequalitometre")
      // Any other type throws, so every method fails before running SQL for an unsupported type.
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }

  private def getRequest(stationType: String): String = {
    val (table, code) = getSpecific(stationType)
    s"SELECT $code, datedebut, datefin, description, codecondition, codefermeture, codecontact, ordre FROM $table"
  }

  override def getAll(stationType: String): Seq[Accessibilities] =
    database.withConnection { implicit c =>
      val request = getRequest(stationType)
      // The #$ form splices the prebuilt text verbatim instead of binding it as a parameter.
      SQL"""#$request""".as(Accessibilities.parser.*)
    }

  override def getAccessibilities(stationType: String, idStation: Double): Seq[Accessibilities] = {
    database.withConnection { implicit c =>
      getAccessibilitiesWC(stationType, idStation)
    }
  }
  override def getAccessibilitiesWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[Accessibilities] = {
    val (_, code) = getSpecific(stationType)

    // idStation is a Double pasted in as text, so 12.0 gives "WHERE codepiezometre = 12.0".
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"""#$request""".as(Accessibilities.parser.*)
  }

  override def setAccessibilities(stationType: String, idStation: Int, accessibilities: Seq[Accessibilities]): Int = {
    // The transaction makes the delete and the inserts commit or roll back together.
    database.withTransaction { implicit c =>
      setAccessibilitiesWC(stationType, idStation, accessibilities)
    }
  }

  override def setAccessibilitiesWC(stationType: String, idStation: Int, accessibilities: Seq[Accessibilities])
                                   (implicit c: Connection): Int = {

    val (table, code) = getSpecific(stationType)

    // Returns deleted plus inserted row counts: replacing 3 rows with 2 yields 5, and an empty
    // list only clears the station.
    SQL"""DELETE from #$table where #$code = $idStation""".executeUpdate() +
      (for {
        accessibility <- accessibilities
      } yield {
        SQL"""INSERT INTO #$table (#$code, datedebut, datefin, description, codecondition, codefermeture, codecontact, ordre)
          VALUES (
             $idStation,
             ${accessibility.startDate.map(_.toDate)},
             ${accessibility.endDate.map(_.toDate)},
             ${accessibility.description},
             ${accessibility.codeCondition},
             ${accessibility.closingCode},
             ${accessibility.contactCode},
             ${accessibility.order}
      )""".executeUpdate()
      }).sum
  }
}
