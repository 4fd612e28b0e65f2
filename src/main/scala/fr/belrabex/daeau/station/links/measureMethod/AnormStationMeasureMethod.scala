/*
 * Reads and replaces the measure methods recorded for a station, where the station type picks the
 * table, the station-code column and the depth column. Queries for every type are built to return
 * the same ten columns in the same order, so that one `MeasureMethod.parser` reads them all. Each
 * public read or write comes in two forms: one opens its own connection or transaction, and the
 * `WC` form runs on a connection the caller supplies. Writes replace the data wholesale: they
 * delete the station's rows and then insert the new list.
 */
package fr.belrabex.daeau.station.links.measureMethod

import java.sql.Connection

import javax.inject.Inject
import fr.belrabex.daeau.export.qesout.QuesoutJournalDao
import fr.belrabex.utils.StationTypeUtil
import org.joda.time.DateTime
import play.api.db.Database
import anorm._

class AnormStationMeasureMethod @Inject()(implicit database: Database,
                                     quesoutJournalDao: QuesoutJournalDao) extends StationMeasureMethodDao {
  /**
   * Returns the tuple (table, station-code column, depth column). Pluviometry has no depth column,
   * so its empty third value is never put into its SQL. Any other type throws before any SQL is
   * built.
   */
  private def getSpecific(stationType: String) : (String, String, String) = {
    StationTypeUtil.StationType(stationType) match {
      case StationTypeUtil.HYDROMETRY => ("modes_mesures_hydro", "codestation", "profondeur")
      case StationTypeUtil.PIEZOMETRY => ("modes_mesures", "codepiezometre", "profondeurnappe")
      case StationTypeUtil.QUALITY => ("modes_mesures_qualito", "codequalitometre", "profondeurnappe")
      case StationTypeUtil.PLUVIOMETRY => ("modes_mesures_pluvio", "codepluviometre", "")
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  private def getRequest(stationType: String) = {
    val (table, code, prof) = getSpecific(stationType)

    StationTypeUtil.StationType(stationType) match {
      // The column order here must match the positional reads of `MeasureMethod.parser`.
      case StationTypeUtil.HYDROMETRY | StationTypeUtil.PIEZOMETRY | StationTypeUtil.QUALITY => s"SELECT CAST($code AS INTEGER), datedebut, datefin, methode, CAST(periodicite AS INTEGER), commentaires, $prof, compensationmesure, periodicite_acquis, precision FROM $table"
      // Pluviometry selects literal nulls for depth and compensation so that the row keeps the
      // ten-column shape. Its `methode` is cast to REAL so it reads like the other types.
      case StationTypeUtil.PLUVIOMETRY => s"SELECT CAST($code AS INTEGER), datedebut, datefin, CAST(methode AS REAL), CAST(periodicite AS INTEGER), commentaires, null, null, periodicite_acquis, precision FROM $table"
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  private def getRequestIds(stationType: String, ids : Seq[Int]) = {
    val (table, code, prof) = getSpecific(stationType)

    StationTypeUtil.StationType(stationType) match {
      case StationTypeUtil.HYDROMETRY | StationTypeUtil.PIEZOMETRY | StationTypeUtil.QUALITY => s"SELECT CAST($code AS INTEGER), datedebut, datefin, methode, CAST(periodicite AS INTEGER), commentaires, $prof, compensationmesure, periodicite_acquis, precision FROM $table " +
                                                                                                 s" WHERE $code IN (${ids.mkString(",")})"
      case StationTypeUtil.PLUVIOMETRY => s"SELECT CAST($code AS INTEGER), datedebut, datefin, CAST(methode AS REAL), CAST(periodicite AS INTEGER), commentaires, null, null, periodicite_acquis, precision FROM $table "+
                                          s" WHERE $code IN (${ids.mkString(",")})"
      case _ => throw new Exception("Unhandled stationType : " + stationType)
    }
  }

  override def getAll(stationType : String) : Seq[MeasureMethod] = {
    database.withConnection { implicit c =>
      getAllWC(stationType)
    }
  }

  override def getAllWC(stationType : String)(implicit c: Connection) : Seq[MeasureMethod] = {
    val request = getRequest(stationType)

    // `#$` puts the built text into the query as raw SQL instead of binding it as a parameter.
    SQL"#$request".as(MeasureMethod.parser.*)
  }

  override def getWithIds(stationType : String, ids : Seq[Int]) : Seq[MeasureMethod] = {
    database.withConnection { implicit c =>
      getWithIdsWC(stationType, ids)
    }
  }

  override def getWithIdsWC(stationType : String, ids: Seq[Int])(implicit c: Connection): Seq[MeasureMethod] = {
    // An empty id list would produce `IN ()`, so this returns an empty result and never queries.
    if (!ids.isEmpty) {
      val request = getRequestIds(stationType, ids)

      SQL"#$request".as(MeasureMethod.parser.*)
    }else Seq()
  }

  override def getMeasureMethods(stationType : String, idStation: Double): Seq[MeasureMethod] = {
    database.withConnection { implicit c =>
      getMeasureMethodsWC(stationType, idStation)
    }
  }

  override def getMeasureMethodsWC(stationType : String, idStation: Double)(implicit c: Connection): Seq[MeasureMethod] = {
    val (_, code, _) = getSpecific(stationType)

    // The Double is written out as text, so an id of 12 appears in the query as `= 12.0`.
    val request = getRequest(stationType) +
      s" WHERE $code = $idStation"

    SQL"#$request".as(MeasureMethod.parser.*)
  }

  override def setMeasureMethods(stationType : String, idStation: Int, measureMethods: Seq[MeasureMethod]): Int = {
    // Running in one transaction means that a failed insert also rolls back the delete, so the
    // station keeps its old rows.
    database.withTransaction { implicit c =>
      setMeasureMethodsWC(stationType, idStation, measureMethods)
    }
  }

  override def setMeasureMethodsWC(stationType : String, idStation: Int, measureMethods: Seq[MeasureMethod])(implicit c: Connection): Int = {
    val (table, code, prof) = getSpecific(stationType)

    // The old rows must be read before the DELETE below removes them, because the change check at
    // the end compares against them.
    val previous = if (stationType == StationTypeUtil.PIEZOMETRY)
      getMeasureMethodsWC(stationType, idStation)
    else Seq()

    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()

    // Each insert returns its affected row count. The sum, which is the method's result, is
    // therefore the number of rows written.
    val res = measureMethods.map(measureMethod => {
      StationTypeUtil.StationType(stationType) match {
        case StationTypeUtil.QUALITY | StationTypeUtil.HYDROMETRY | StationTypeUtil.PIEZOMETRY =>
          SQL"""INSERT INTO #$table (#$code, datedebut, datefin, methode, periodicite, commentaires, #$prof, compensationmesure, periodicite_acquis, precision)
                          VALUES (
                        ${idStation.toDouble},
                        ${measureMethod.startDate.map(_.toDate)},
                        ${measureMethod.endDate.map(_.toDate)},
                        ${measureMethod.method},
                        ${measureMethod.periodicity.map(_.toDouble)},
                        ${measureMethod.comment},
                        ${measureMethod.depth},
                        ${measureMethod.measureOffset},
                        ${measureMethod.periodicityAcqui},
                        ${measureMethod.precision}
                        )""".executeUpdate()
        case StationTypeUtil.PLUVIOMETRY =>
          SQL"""INSERT INTO #$table (#$code, datedebut, datefin, methode, periodicite, commentaires, periodicite_acquis, precision)
                          VALUES (
                        $idStation,
                        ${measureMethod.startDate.map(_.toDate)},
                        ${measureMethod.endDate.map(_.toDate)},
                        ${measureMethod.method.map(_.toInt)},
                        ${measureMethod.periodicity},
                        ${measureMethod.comment},
                        ${measureMethod.periodicityAcqui},
                        ${measureMethod.precision}
                        )""".executeUpdate()
        case _ => throw new Exception("Unhandled stationType : " + stationType)
      }
    }).sum

    // journal the piezometer once when its measure methods changed
    if (stationType == StationTypeUtil.PIEZOMETRY) {
      if (previous.length != measureMethods.length)
        quesoutJournalDao.updateJournalWC(new DateTime(), idStation, "unknown", "updating measures methods", None, false)
      else if (measureMethods.exists(mm => !previous.exists(p => mm.equals(p))))
        quesoutJournalDao.updateJournalWC(new DateTime(), idStation, "unknown", "updating measures methods", None, false)
    }

    // The row count is returned whether or not a journal entry was written.
    res
  }
}
