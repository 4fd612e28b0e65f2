/*
 * Reads and replaces a station's temporal reference rows with Anorm SQL on an injected Play
 * database. Every method first maps the station type to a table and a code column through
 * getSpecific, which accepts only piezometry. Methods without the WC suffix open a connection or
 * transaction and delegate to their WC counterparts. The WC versions use the caller's implicit
 * connection, so several writes can share one transaction. setTempRefsWC also writes a journal
 * entry when the stored piezometry refs changed.
 */
package fr.belrabex.daeau.station.links.tempRef

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.export.qesout.QuesoutJournalDao
import fr.belrabex.utils.StationTypeUtil
import javax.inject.Inject
import play.api.db._
import org.joda.time.DateTime

class AnormStationTempRefDao @Inject()(implicit database: Database, quesoutJournalDao: QuesoutJournalDao)
  extends StationTempRefDao {

  /**
   * Any station type other than PIEZOMETRY throws an Exception naming that type, before any SQL
   * runs.
   */
  private def getSpecific(stationType : String): (String, String) = StationTypeUtil.StationType(stationType) match {
    case StationTypeUtil.PIEZOMETRY => ("lien_piezo_ref_temporelles", "codepiezometre")
    case _ => throw new Exception("Unhandled stationType : " + stationType)
  }

  private def getRequest(stationType : String): String = {
    val (table, code) = getSpecific(stationType)
    // The column order and the integer cast feed StationTempRef.parser, so a change to either must
    // match that parser.
    s"SELECT CAST($code AS INTEGER), datedebut, datefin, reftemporelle, commentaire " +
      s"FROM $table"
  }

  override def getAll(stationType: String): Seq[StationTempRef] = database.withConnection { implicit c =>
    val request = getRequest(stationType)
    // The #$ form splices the built text into the query literally, not as bound parameters.
    SQL"#$request".as(StationTempRef.parser.*)
  }

  override def getTempRefs(stationType: String, idStation: Double): Seq[StationTempRef] =
    database.withConnection { implicit c =>
      getTempRefsWC(stationType, idStation)
  }

  override def getTempRefsWC(stationType: String, idStation: Double)
                   (implicit c: java.sql.Connection): Seq[StationTempRef] = {
    val (_, code) = getSpecific(stationType)
    // idStation is appended in its Double string form, e.g. 12.0 gives "WHERE codepiezometre =
    // 12.0".
    val request = getRequest(stationType) + s" WHERE $code = " + idStation
    SQL"#$request".as(StationTempRef.parser.*)
  }

  /**
   * withTransaction makes the delete and the inserts in setTempRefsWC commit or roll back
   * together.
   */
  override def setTempRefs(stationType: String, idStation: Int, refTemps: Seq[StationTempRef]): Int = database.withTransaction { implicit c =>
    setTempRefsWC(stationType: String, idStation: Int, refTemps: Seq[StationTempRef])
  }

  override def setTempRefsWC(stationType: String, idStation: Int, refTemps: Seq[StationTempRef])
                   (implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)

    // Existing rows are read before the delete so they can be compared with the new ones
    // afterwards.
    val previous = if(stationType == StationTypeUtil.PIEZOMETRY) getTempRefsWC(stationType, idStation) else Seq()
    // This is a full replace: all of the station's rows are deleted and each given ref is
    // inserted. The result sums only the insert counts, so an empty refTemps deletes everything
    // and returns 0.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()
    val result = refTemps.map {refTemp =>
      SQL"""INSERT INTO #$table (#$code, datedebut, datefin, reftemporelle, commentaire)
        VALUES (
           $idStation,
           ${refTemp.startDate.map(_.toDate)},
           ${refTemp.endDate.map(_.toDate)},
           ${refTemp.tempRef},
           ${refTemp.comment}
        )""".executeUpdate()
    }.sum
    // A change is journalled when the counts differ or when a new ref has no equal among the
    // previous ones. For example, two stored refs rewritten as the same two refs produce no entry.
    if(stationType == StationTypeUtil.PIEZOMETRY) {
      if(previous.length != refTemps.length) {
        quesoutJournalDao.updateJournalWC(
          new DateTime(), idStation, "unknown", "updating temp refs", None, false)
      } else {
        if(refTemps.exists(mm => !previous.exists(mm2 => mm.equals(mm2)))) {
          quesoutJournalDao.updateJournalWC(
            new DateTime(), idStation, "unknown", "updating temp refs", None, false)
        }
      }

    }
    result

  }

  override def setTempRefsAndCloseOlderWC(stationType: String, idStation: Int, refTemps: Seq[StationTempRef])
                   (implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)

    val previous = if(stationType == StationTypeUtil.PIEZOMETRY) getTempRefsWC(stationType, idStation) else Seq()
    //close all the temp refs of the station
    SQL"UPDATE #$table set datefin = now() where #$code = $idStation".executeUpdate()
    val resultbis = refTemps.map {refTemp =>
      // Removes any existing row that shares a new ref's start date, so a re-sent ref replaces its
      // row; the other rows stay, with datefin set to now().
      SQL"""delete from  #$table   where #$code = $idStation and datedebut = ${refTemp.startDate.map(_.toDate)} """.executeUpdate()
    }
    val result = refTemps.map {refTemp =>
      SQL"""INSERT INTO #$table (#$code, datedebut, datefin, reftemporelle, commentaire)
        VALUES (
           $idStation,
           ${refTemp.startDate.map(_.toDate)},
           ${refTemp.endDate.map(_.toDate)},
           ${refTemp.tempRef},
           ${refTemp.comment}
        )""".executeUpdate()
    }.sum

    // Only inserted rows are counted; the closing update and the deletes are not included.
    result

  }

}
