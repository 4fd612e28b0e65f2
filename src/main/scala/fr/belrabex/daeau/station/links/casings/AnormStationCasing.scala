/*
 * Reads and replaces casing rows stored in one of three per-station-type tables through Anorm on a
 * Play `Database`. `getSpecific` chooses the table and its station-code column, and `getRequest`
 * builds a SELECT whose columns match `Casing.parser` for every type. The plain methods open a
 * connection or transaction and delegate to their `WC` twins, which take a caller's implicit
 * `Connection` so several calls can share one transaction.
 */
package fr.belrabex.daeau.station.links.casings

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.station.links.casings.Casing._
import fr.belrabex.utils.StationTypeUtil.{BOREHOLE, PIEZOMETRY, QUALITY, StationType}
import play.api.db.Database

class AnormStationCasing @Inject()(implicit database: Database) extends StationCasingDao {
  /**
   * Returns (table, station-code column); every other method starts here, so an unhandled type
   * throws before any SQL runs.
   */
  private def getSpecific(stationType: String): (String, String) = {
    StationType(stationType) match {
      case BOREHOLE => ("tubages_forages", "codeinstallation")
      case PIEZOMETRY => ("tubages_piezo", "codepiezometre")
      case QUALITY => ("tubages_qualito", "codequalitometre")
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  /**
   * Borehole tables hold all thirteen columns, while piezometry and quality queries pad with four
   * nulls and cast the aquifer code. Every type then yields the same thirteen-column row shape for
   * the one parser.
   */
  private def getRequest(stationType: String): String = {
    val (table, code) = getSpecific(stationType)
    StationType(stationType) match {
      case BOREHOLE=>
        "SELECT CAST(" + code + " AS INTEGER), ordre, profondeurdebut, " +
          "profondeurfin, codeaquifere, toitaquifere, fondaquifere, diametretubageinterne, " +
          "diametretubageexterne, crepine, codematerieau, cimentation, numcolonne FROM " + table
      case PIEZOMETRY | QUALITY =>
        "SELECT CAST(" + code + " AS INTEGER), ordre, profondeurdebut, profondeurfin, CAST(codeaquifere AS INTEGER), " +
          "toitaquifere, fondaquifere, diametretubageinterne, diametretubageexterne, null, null, null, null FROM " + table
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  override def getAll(stationType: String): Seq[Casing] = {
    database.withConnection { implicit c =>
      val request = getRequest(stationType)
      // `#$` splices the text raw rather than binding it as a parameter, because the whole query
      // is built as a string.
      SQL"#$request".as(Casing.parser.*)
    }
  }

  override def getCasings(stationType: String, idStation: Double): Seq[Casing] = {
    database.withConnection { implicit c =>
      getCasingsWC(stationType, idStation)(c)
    }
  }

  override def getCasingsWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[Casing] = {
    val ( _, code) = getSpecific(stationType)
    // The id is appended as text, so idStation 12.0 on piezometry gives "WHERE codepiezometre =
    // 12.0".
    val request = getRequest(stationType) + " WHERE " + code + " = " + idStation
    SQL"#$request".as(Casing.parser.*)
  }

  override def setCasings(stationType: String, idStation: Int, casings: Seq[Casing]): Int = {
    // The delete and all inserts run in one transaction, so a failing insert leaves the old rows
    // in place.
    database.withTransaction { implicit c =>
      setCasingsWC(stationType, idStation, casings)(c)
    }
  }

  /**
   * Rows for the station are replaced: all of them are deleted, then each casing is inserted. An
   * empty `casings` just clears the station and returns 0. The result sums only the insert counts,
   * so three inserted rows give 3 whatever the delete removed.
   */
  override def setCasingsWC(stationType: String, idStation: Int, casings: Seq[Casing])(implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)
    // `#$` splices the table and column names as SQL text, while `$idStation` is bound as a
    // parameter.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()
    casings
      .map(casing => {
        StationType(stationType) match {
          case BOREHOLE =>
            SQL"""INSERT INTO #$table (#$code, ordre, profondeurdebut, profondeurfin, codeaquifere, toitaquifere, fondaquifere, diametretubageinterne, diametretubageexterne, crepine, codematerieau, cimentation, numcolonne)
                          VALUES (
                           $idStation,
                           ${casing.order},
                           ${casing.startDepth},
                           ${casing.endDepth},
                           ${casing.aquiferCode},
                           ${casing.aquiferRoof},
                           ${casing.aquiferFloor},
                           ${casing.internalCasingDiameter},
                           ${casing.externalCasingDiameter},
                           ${casing.strainers},
                           ${casing.materialCode},
                           ${casing.cementing},
                           ${casing.column}
                           )""".executeUpdate()
          case PIEZOMETRY|QUALITY =>
            // these tables have no strainer, material, cementing or column fields
            SQL"""INSERT INTO #$table (#$code, ordre, profondeurdebut, profondeurfin, codeaquifere, toitaquifere, fondaquifere, diametretubageinterne, diametretubageexterne)
                          VALUES (
                           $idStation,
                           ${casing.order},
                           ${casing.startDepth},
                           ${casing.endDepth},
                           ${casing.aquiferCode},
                           ${casing.aquiferRoof},
                           ${casing.aquiferFloor},
                           ${casing.internalCasingDiameter},
                           ${casing.externalCasingDiameter}
                           )""".executeUpdate()

          case _ => throw new Exception("Unhandled stationType : " + stationType)
        }})
      .sum
  }
}
