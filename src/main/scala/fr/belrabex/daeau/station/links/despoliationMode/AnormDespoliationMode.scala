/*
 * Reads and replaces the despoliation-mode rows of hydrometry and piezometry stations with Anorm,
 * choosing the table and station-code column from the station type. The methods without the WC
 * suffix take a connection from the injected database, or a transaction for writes, and hand it to
 * their WC twins. The WC methods run on whatever connection the caller supplies. Replacing a
 * piezometer's modes also writes a journal entry through the journal DAO when the new modes differ
 * from the stored ones.
 */
package fr.belrabex.daeau.station.links.despoliationMode

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.export.qesout.QuesoutJournalDao
import fr.belrabex.utils.StationTypeUtil
import fr.belrabex.utils.StationTypeUtil.{HYDROMETRY, PIEZOMETRY}
import play.api.db.Database

class AnormDespoliationMode @Inject()(implicit database: Database, quesoutJournalDao: QuesoutJournalDao)
  extends StationDespoliationModeDao {

  /**
   * Maps a station type to its (table, station-code column) pair. Any type other than hydrometry
   * or piezometry throws, so every method fails before any SQL runs.
   */
  private def getSpecific(stationType: String) = {
    StationTypeUtil.StationType(stationType) match {
      case HYDROMETRY =>
        ("lien_hydro_depouillements", "codestation")
      case PIEZOMETRY =>
        ("lien_piezo_depouillements", "codepiezometre")
      case _ =>
        throw new Exception(s"Unhandled stationType : $stationType")
    }
  }

  private def getRequest(stationType: String) = {
    val (table, code) = getSpecific(stationType)

    s"SELECT $code, datedebut, datefin, modedepouillement, commentaires FROM $table"
  }

  override def getAll(stationType: String): Seq[DespoliationMode] = {
    database.withConnection { implicit c =>
      val request = getRequest(stationType)
      // The #$ prefix splices the text as it is, so this query has no bound parameters; each row
      // is read with DespoliationMode.parser.
      SQL"#$request".as(DespoliationMode.parser.*)
    }
  }

  override def getDespoliationModes(stationType: String, idStation: Double): Seq[DespoliationMode] = {
    database.withConnection{ implicit c =>
      getDespoliationModesWC(stationType, idStation)
    }
  }

  override def getDespoliationModesWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[DespoliationMode]= {
    val (_, code) = getSpecific(stationType)

    // The id goes into the SQL text in its Double string form; for example, 12 becomes
    // "codestation = 12.0".
    val request = getRequest(stationType) + s" WHERE $code = $idStation"
    SQL"#$request".as(DespoliationMode.parser.*)
  }

  override def setDespoliationModes(stationType: String, idStation: Int, despoliationModes: Seq[DespoliationMode]):Int = {
    database.withTransaction { implicit c =>
      setDespoliationModesWC(stationType, idStation, despoliationModes)
    }
  }

  override def setDespoliationModesWC(stationType: String, idStation: Int, despoliationModes: Seq[DespoliationMode])(implicit c: Connection):Int = {
    val (table, code) = getSpecific(stationType)

    // The previous modes must be read before the DELETE below removes them. They are only used for
    // the piezometer journal check.
    val previous =
      if (stationType == PIEZOMETRY) getDespoliationModesWC(stationType, idStation)
      else Seq()

    // The station's rows are wiped and then reinserted; table and column are spliced in, while the
    // id is bound. Under setDespoliationModes, a failing insert also rolls back this delete.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()

    // The result counts inserted rows only. An empty list deletes every row and returns 0.
    val result = despoliationModes.map { mode =>
        SQL"""INSERT INTO #$table (#$code, datedebut, datefin, modedepouillement, commentaires)
            VALUES (
               $idStation,
               ${mode.startDate.toDate},
               ${mode.endDate.map(_.toDate)},
               ${mode.despoliationMode},
               ${mode.comment}
            )""".executeUpdate()
    }.sum

    // Journal the change only when the piezometer's modes actually differ from the previous ones
    if (stationType == PIEZOMETRY) {
      // For example, two stored modes replaced by the same two in another order give no entry,
      // because membership is checked without order; three new modes give an entry.
      if (previous.length != despoliationModes.length)
        quesoutJournalDao.updateJournalWithHistoricWC(idStation, "unknown", "updating despoliation modes", None, qualite = false)
      else if (despoliationModes.exists(
        mm => !previous.exists(
          mm2 => mm.equals(mm2))))
        quesoutJournalDao.updateJournalWithHistoricWC(idStation, "unknown", "updating despoliation modes", None, qualite = false)
    }

    result
  }
}
