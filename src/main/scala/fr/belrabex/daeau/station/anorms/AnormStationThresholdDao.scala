/*
 * Reads and rewrites per-station threshold rows kept in one of three tables, picked by station
 * type: hydrometry, pluviometry, or the piezometer table for any other type. Reads go through the
 * Anorm row parser from StationThreshold for that table. get opens its own connection and then
 * hands off to getWC, which runs on the caller's connection. Each writer runs in one transaction:
 * it deletes the station's existing rows, then inserts the given list, so a failed insert also
 * rolls back the delete. Table and column names are spliced in raw with #$, while station codes
 * and threshold fields are bound as parameters.
 */
package fr.belrabex.daeau.station.anorms

import java.sql.Connection

import fr.belrabex.daeau.station.itf.StationThresholdDao
import fr.belrabex.daeau.station.threshold.StationThreshold
import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.StationTypeUtil.{HYDROMETRY, PLUVIOMETRY, StationType}
import javax.inject.Inject
import play.api.db.Database

class AnormStationThresholdDao @Inject()(implicit logUtil: LogUtil, database: Database) extends StationThresholdDao{

  /**
   * Explicit column list for the hydrometry table, spliced raw into the query; codestation is cast
   * to VARCHAR so the numeric station code is read back as text.
   */
  val hydroColumns: String =
    "codeseuil, CAST(codestation as VARCHAR), titre, valeur, couleur, trait, seuildepassement, mois_01, mois_02, mois_03, mois_04, mois_05, mois_06, mois_07, mois_08, mois_09, mois_10, mois_11, mois_12" +
      ",type,couleurhtml"

  /**
   * Loads every row of the chosen table; a type matching neither the hydrometry nor the
   * pluviometry case, an empty string included, reads the piezometer table.
   */
  override def getAllStationThresholds(stationType: String):Seq[StationThreshold] = database.withConnection{ implicit c =>
    stationType match {
      case "hydrometry" | HYDROMETRY => {
        SQL"select #$hydroColumns from stations_hydro_seuils".as(StationThreshold.hydroParser.*)
      }
      case "pluviometry" | PLUVIOMETRY => {
        SQL"select * from pluviometres_seuils".as(StationThreshold.pluvioParser.*)
      }
      case _ => {
        SQL"select * from piezometres_seuils".as(StationThreshold.piezoParser.*)
      }
    }
  }

  /**
   * Borrows a pooled connection for the single query and releases it when getWC returns.
   */
  override def get(stationCode: String, stationType: String): Seq[StationThreshold] = database.withConnection{ implicit c =>
    getWC(stationCode, stationType)
  }

  override def getWC(stationCode: String, stationType: String)(implicit c: Connection): Seq[StationThreshold] = {
    stationType match {
      case "hydrometry" | HYDROMETRY => {
        SQL"select #$hydroColumns from stations_hydro_seuils where codestation=${stationCode.toDouble}"
          .as(StationThreshold.hydroParser.*)
      }
      case "pluviometry" | PLUVIOMETRY => {
        SQL"select * from pluviometres_seuils where identifiant=$stationCode".as(StationThreshold.pluvioParser.*)
      }
      case _ => {
        SQL"select * from piezometres_seuils where codebss=$stationCode".as(StationThreshold.piezoParser.*)
      }
    }
  }

  /**
   * Replaces all thresholds of the station, whatever their type. The result counts only inserted
   * rows: three thresholds give 3 however many rows the delete removed, and an empty list just
   * clears the station and returns 0.
   */
  def update(stationCode: String, stationType: String, thresholds: Seq[StationThreshold]): Int = database
    .withTransaction { implicit c =>
    // Matching here is done on StationType(stationType) rather than on the raw string; the pair
    // gives the table name and its station key column.
    val identifiants = StationType(stationType) match {
      case "hydrometry" | HYDROMETRY => ("stations_hydro_seuils", "codestation")
      case "pluviometry" | PLUVIOMETRY => ("pluviometres_seuils", "identifiant")
      case _ => ("piezometres_seuils", "codebss")
    }

    // hydrometry stations are keyed by a numeric code
    val stationCodeValue: ParameterValue =
      if (StationType(stationType) == HYDROMETRY) stationCode.toDouble else stationCode

    // Deleting first keeps the 1-based codeseuil numbering unique for the station; the delete and
    // every insert share the transaction connection c.
    SQL"delete from #${identifiants._1} where #${identifiants._2}=$stationCodeValue".executeUpdate()

    thresholds.zipWithIndex.map({ case (t, i) =>
      // codeseuil is the 1-based position in the list, so every element gets its own number:
      // for (a, b, a) the codes are 1, 2, 3.
      SQL"""INSERT INTO #${identifiants._1} (codeseuil, #${identifiants._2}, titre, valeur, couleur, trait, seuildepassement,
              mois_01, mois_02, mois_03, mois_04, mois_05, mois_06, mois_07, mois_08, mois_09, mois_10, mois_11, mois_12, type, couleurhtml)
            VALUES (
             ${i + 1},
             $stationCodeValue,
             ${t.name},
             ${t.value},
             ${t.color},
             ${t.stroke},
             ${t.isOverrunThreshold},
             ${t.month01},
             ${t.month02},
             ${t.month03},
             ${t.month04},
             ${t.month05},
             ${t.month06},
             ${t.month07},
             ${t.month08},
             ${t.month09},
             ${t.month10},
             ${t.month11},
             ${t.month12},
             ${t.dataType},
             ${t.htmlColor}
            )""".executeUpdate()
    }).sum
  }

  /**
   * Like update, but limited to rows whose type column equals dataType: other types of the station
   * are left untouched, and each inserted row takes dataType as its type instead of t.dataType.
   */
  override def updateWithDataType(stationCode: String, stationType: String, dataType: Int, thresholds: Seq[StationThreshold]): Int = database
    .withTransaction { implicit c =>
      val identifiants = StationType(stationType) match {
        case "hydrometry" | HYDROMETRY => ("stations_hydro_seuils", "codestation")
        case "pluviometry" | PLUVIOMETRY => ("pluviometres_seuils", "identifiant")
        case _ => ("piezometres_seuils", "codebss")
      }

      // hydrometry stations are keyed by a numeric code
      val stationCodeValue: ParameterValue =
        if (StationType(stationType) == HYDROMETRY) stationCode.toDouble else stationCode

      // The type filter binds dataType as text, the same value written into each new row below.
      SQL"delete from #${identifiants._1} where #${identifiants._2}=$stationCodeValue and type=${dataType.toString}"
        .executeUpdate()

      // Numbering restarts at 1 on every call, so for dataType 2 and two thresholds the new rows
      // get codeseuil 1 and 2.
      thresholds.zipWithIndex.map({ case (t, i) =>
        SQL"""INSERT INTO #${identifiants._1} (codeseuil, #${identifiants._2}, titre, valeur, couleur, trait, seuildepassement,
              mois_01, mois_02, mois_03, mois_04, mois_05, mois_06, mois_07, mois_08, mois_09, mois_10, mois_11, mois_12, type, couleurhtml)
            VALUES (
             ${i + 1},
             $stationCodeValue,
             ${t.name},
             ${t.value},
             ${t.color},
             ${t.stroke},
             ${t.isOverrunThreshold},
             ${t.month01},
             ${t.month02},
             ${t.month03},
             ${t.month04},
             ${t.month05},
             ${t.month06},
             ${t.month07},
             ${t.month08},
             ${t.month09},
             ${t.month10},
             ${t.month11},
             ${t.month12},
             ${dataType.toString},
             ${t.htmlColor}
            )""".executeUpdate()
      }).sum
    }

}
