/*
 * Reads and replaces the altimetry-system rows of hydrometry, piezometry and quality stations,
 * each type mapped to its own table and station-code column. Every public method opens a
 * connection or transaction and delegates to a WC variant that takes an implicit Connection, so
 * callers already holding one can compose calls. Reads build one shared SELECT text and parse its
 * rows with AltimetrySystem.parser. Writing deletes a station's rows and reinserts the given list;
 * for piezometers it keeps prior update dates of unchanged entries and journals the change when
 * the list differs.
 */
package fr.belrabex.daeau.station.links.altimetrySystem

import java.sql.Connection
import java.util.Date

import anorm._
import fr.belrabex.daeau.export.qesout.QuesoutJournalDao
import fr.belrabex.daeau.piezometry.itf.PiezometerMeasureDao
import fr.belrabex.utils.StationTypeUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormStationAltimetrySystemDao @Inject() (implicit database: Database, quesoutJournalDao: QuesoutJournalDao, PiezometerMeasureDao: PiezometerMeasureDao)
  extends StationAltimetrySystemDao {

  // (table, station code column, precision column) for the given station type
  private def getSpecific(stationType: String) : (String, String, String) = StationTypeUtil.StationType(stationType) match {
    // Hydrometry and quality tables have no precision column, so the text "null" is spliced into
    // the SELECT and yields SQL NULL in that position.
    case StationTypeUtil.HYDROMETRY => ("systemes_altimetriques_hydro", "codestation", "null")
    case StationTypeUtil.PIEZOMETRY => ("systemes_altimetriques", "codepiezometre", "precisionmesure")
    case StationTypeUtil.QUALITY => ("systemes_altimetriques_qualito", "codequalitometre", "null")
    case _ => throw new Exception("Unhandled stationType : " + stationType)
  }

  private def getRequest(stationType: String) : String = {
    val (table, code, precisionColumn) = getSpecific(stationType)
    // The station code is cast to INTEGER so every table yields an integer code in the first
    // selected column.
    s"SELECT CAST($code AS INTEGER), codenature, datedebut, datefin, altitude, systemealtimetrique, modeobtention, commentaire, $precisionColumn, datemaj" +
      s" FROM $table"
  }

  private def getRequestIds(stationType: String, ids: Seq[Int]) : String = {
    val (_, code, _) = getSpecific(stationType)
    // Ids are joined into the IN list, e.g. Seq(3, 7) gives "WHERE codestation IN (3,7)" for
    // hydrometry.
    s"${getRequest(stationType)} WHERE $code IN (${ids.mkString(",")})"
  }

  override def getAll(stationType: String) : Seq[AltimetrySystem] = {
    database.withConnection { implicit connection =>
      getAllWC(stationType)
    }
  }

  override def getAllWC(stationType: String)(implicit c: Connection) : Seq[AltimetrySystem] = {
    val request = getRequest(stationType)

    // The #$ interpolation inserts the built request as raw SQL text rather than as a bound
    // parameter.
    SQL"#$request"
      .as(AltimetrySystem.parser.*)
  }

  override def getWithIds(stationType: String, ids: Seq[Int]) : Seq[AltimetrySystem] = {
    database.withConnection { implicit connection =>
      getWithIdsWC(stationType, ids)
    }
  }

  override def getWithIdsWC(stationType: String, ids: Seq[Int])(implicit c: Connection) : Seq[AltimetrySystem] = {
    // An empty list returns without querying, since mkString would otherwise produce "IN ()".
    if(ids.isEmpty) {
      Seq()
    } else {
      val request = getRequestIds(stationType, ids)

      SQL"#$request"
        .as(AltimetrySystem.parser.*)
    }
  }

  override def getAltimetrySystems(stationType: String, idStation: Double) : Seq[AltimetrySystem] = {
    database.withConnection { implicit connection =>
      getAltimetrySystemsWC(stationType, idStation)
    }
  }

  override def getAltimetrySystemsWC(stationType: String, idStation: Double)(implicit c: Connection) : Seq[AltimetrySystem] = {
    val (_, code, _) = getSpecific(stationType)
    // idStation is a Double spliced as text, so 12 renders as "WHERE codepiezometre = 12.0".
    val request = s"${getRequest(stationType)} WHERE $code = $idStation"

    SQL"#$request"
      .as(AltimetrySystem.parser.*)
  }

  override def setAltimetrySystems(stationType: String, idStation: Int, altimetrySystems : Seq[AltimetrySystem]) : (Int, Boolean) = {
    // A transaction makes the delete and all reinserts commit or roll back together.
    database.withTransaction { implicit connection =>
      setAltimetrySystemsWC(stationType, idStation, altimetrySystems)
    }
  }

  override def setAltimetrySystemsWC(stationType: String, idStation: Int, altimetrySystems : Seq[AltimetrySystem])
                           (implicit c: Connection) : (Int, Boolean) = {
    val (table, code, precisionColumn) = getSpecific(stationType)

    // Previous rows must be read before the DELETE below removes them; only piezometry uses them,
    // for dates and change detection.
    val previous =  stationType match {
      case StationTypeUtil.PIEZOMETRY =>
        getAltimetrySystemsWC(stationType, idStation)
      case _ =>
        Seq()
    }

    // Table and column names are spliced raw, while idStation is bound as a parameter.
    SQL"""DELETE from #$table where #$code = $idStation""".executeUpdate()

    val result =  stationType match {
      case StationTypeUtil.PIEZOMETRY =>
        altimetrySystems.map { sysAlti =>
          // An entry equal to one already stored keeps that stored datemaj; new or changed entries
          // get the current time.
          val date : Date = previous.find(_.equals(sysAlti)).flatMap(_.updateDate.map(_.toDate)).getOrElse(new DateTime().toDate)
          // Only this branch writes precision, because the other station types have no precision
          // column.
          SQL"""INSERT INTO #$table (#$code, codenature, datedebut, datefin, altitude, systemealtimetrique, modeobtention, commentaire, #$precisionColumn, datemaj)
                VALUES (
                   $idStation,
                   ${sysAlti.natureCode},
                   ${sysAlti.startDate.map(_.toDate)},
                   ${sysAlti.endDate.map(_.toDate)},
                   ${sysAlti.altitude},
                   ${sysAlti.altimetrySystem},
                   ${sysAlti.productionMode},
                   ${sysAlti.comment},
                   ${sysAlti.precision},
                   $date
                )""".executeUpdate()
        }.sum
      case _ =>
        altimetrySystems.map { sysAlti =>
          // previous is always empty for non-piezometry types, so every row gets the current time.
          val date : Date = previous.find(_.equals(sysAlti)).flatMap(_.updateDate.map(_.toDate)).getOrElse(new DateTime().toDate)
          SQL"""INSERT INTO #$table (#$code, codenature, datedebut, datefin, altitude, systemealtimetrique, modeobtention, commentaire, datemaj)
            VALUES (
               $idStation,
               ${sysAlti.natureCode},
               ${sysAlti.startDate.map(_.toDate)},
               ${sysAlti.endDate.map(_.toDate)},
               ${sysAlti.altitude},
               ${sysAlti.altimetrySystem},
               ${sysAlti.productionMode},
               ${sysAlti.comment},
               $date
            )""".executeUpdate()
        }.sum
    }

    if (stationType == StationTypeUtil.PIEZOMETRY) {
      // No journal entry when counts match and each new entry equals some previous one, e.g.
      // previous [A, B] and new [B, A] gives (2, false); adding C journals and returns true.
      if (previous.length == altimetrySystems.length && !altimetrySystems.exists(alt => !previous.exists(alt2 => alt.equals(alt2)))) {
         (result, false)
      } else {
        // Records a historic journal entry for the station; the true flag tells the caller the
        // list changed.
        quesoutJournalDao.updateJournalWithHistoricWC(idStation, "unknown", "updating altimetric systems", None, qualite = false)
        (result, true)
      }
    } else {
      (result, false)
    }
  }

}
