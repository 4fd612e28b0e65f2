/*
 * Reads and writes hydrometry measures with Anorm through Play's Database, in per-station tables
 * named hydro_<id>_brute for raw values and hydro_<id>_data for typed values. Table and column
 * names are pasted into SQL verbatim with #$, while dates and values are bound as parameters with
 * $. The dataType helpers turn a type code into the column, table and extra filter that the
 * situation summary uses; the update path uses only the column helper. The situation and update
 * paths each run in one transaction, and the other reads each borrow one connection.
 */
package fr.belrabex.daeau.hydrometry.anroms

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.hydrometry.domain.input.HydrologicalStationMeasureInput
import fr.belrabex.daeau.hydrometry.itf.HydrometryMeasureDao
import fr.belrabex.daeau.hydrometry.model.{HydrologicalMeasure, HydrologicalMeasureData, HydrologicalSituation}
import fr.belrabex.daeau.station.model.MeasureDate
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.{Failure, Success, Try}
/**
 * Holds no state of its own; every method takes its connection from the injected Database or from
 * an implicit Connection.
 */
class AnormHydrometryMeasureDao @Inject() (implicit database: Database)
  extends HydrometryMeasureDao {
  /**
   * Accepts only non-empty ASCII letters, digits and underscores; anything else, including null,
   * throws IllegalArgumentException from require.
   */
  private def requireIdentifierPart(name: String): Unit =
    require(name != null && name.matches("[A-Za-z0-9_]+"), s"Invalid identifier part: $name")

  /**
   * Chooses one of four queries by which bounds are present; both bounds are inclusive on
   * datecreation.
   */
  override def getBruteMeasures(hydroCode: String,
                                startDate: Option[DateTime],
                                endDate: Option[DateTime]) : Seq[HydrologicalMeasure] =
    database.withConnection { implicit connection =>
      // The name is built before validation but used only after requireIdentifierPart passes.
      val tableName = "hydro_" + hydroCode + "_brute"
      try {
        requireIdentifierPart(hydroCode)
        (startDate, endDate) match {
          case (Some(start), Some(end)) =>
            SQL"SELECT * FROM #$tableName WHERE datecreation >= ${start.toDate} and datecreation <= ${end.toDate}".
              as(HydrologicalMeasure.parser.*)
          case (Some(start), None) =>
            SQL"SELECT * FROM #$tableName WHERE datecreation >= ${start.toDate}".
              as(HydrologicalMeasure.parser.*)
          case (None, Some(end)) =>
            SQL"SELECT * FROM #$tableName WHERE datecreation <= ${end.toDate}"
              .as(HydrologicalMeasure.parser.*)
          case (None, None) =>
            SQL"SELECT * FROM #$tableName".as(HydrologicalMeasure.parser.*)
        }
      }
      catch {
        // Catches every failure, including an invalid hydroCode or a missing table, so an empty
        // result cannot be told apart from a station with no rows.
        case e: Throwable => Seq()
      }
    }

  /**
   * Maps a type code to the value column; for example 5 gives debit, and any code other than 4, 5
   * or 6 falls back to valeur.
   */
  def getColumnName(dataType: Int): String = dataType match {
    case 4 => "valeur"
    case 5 => "debit"
    case 6 => "vitesse"
    case _ => "valeur"
  }

  /**
   * Codes 4 to 6 read the raw table and every other code reads the typed table; for example (7,
   * 12) gives hydro_12_data.
   */
  def getTableName(dataType: Int, hydroId: Int): String = dataType match {
    case 4 => "hydro_" + hydroId + "_brute"
    case 5 => "hydro_" + hydroId + "_brute"
    case 6 => "hydro_" + hydroId + "_brute"
    case _ => "hydro_" + hydroId + "_data"
  }

  /**
   * Raw-table codes need no filter, while typed-table codes add a text match on type; for example
   * 7 gives "and type = '7'".
   */
  def getAdditionnalValueRequest(dataType: Int): String = dataType match {
    case 4 => ""
    case 5 => ""
    case 6 => ""
    case _ => "and type = '" + dataType + "'"
  }

  /**
   * Returns at most one situation per station and skips stations with no usable value up to
   * endDate or whose first query fails.
   */
  override def getRawMeasuresSituation(hydroIds: Seq[Int], endDate: DateTime, nbDays: Int, dataType: Int): Seq[HydrologicalSituation] = {
    database.withTransaction { implicit c =>
      // The first day of endDate's year, at midnight; it is used only as the lower
      // bound of measuresCount.
      val firstYearDate = endDate.withDayOfYear(1).withTimeAtStartOfDay().toDate
      val date = endDate.toDate
      val additionnalValueRetreive = getAdditionnalValueRequest(dataType)
      val dataTypeLabel = getColumnName(dataType)

      // Each situation is prepended, so the result runs in reverse order of hydroIds; Seq(1, 2)
      // with data for both gives Seq(situation 2, situation 1).
      hydroIds.foldLeft(Seq.empty[HydrologicalSituation])({ (acc, hydroId) =>
        val tableName = getTableName(dataType, hydroId)
        // a failing query (e.g. missing table) is rolled back to this savepoint so the transaction goes on
        val save = c.setSavepoint()
        // Only this first query is wrapped in Try, so an exception in the later queries is not
        // caught by the savepoint handling and leaves the fold.
        val sqlTest = Try {
          SQL"select max(datecreation) from #$tableName where datecreation <= $date and #$dataTypeLabel IS NOT NULL #$additionnalValueRetreive".
            as(scalar[DateTime].singleOpt)
        }

        sqlTest match {
          case Success(maxDateOpt) =>
            c.releaseSavepoint(save)
            // A station counts only when the query yields a date for its last non-null value.
            if(maxDateOpt.isDefined) {
              val maxDate = maxDateOpt.get.toDate()
              // Finds the latest hour on that last day, which picks the single reading reported as
              // the last value.
              val maxHour = SQL"select max(heure) from #$tableName where datecreation = $maxDate and #$dataTypeLabel IS NOT NULL #$additionnalValueRetreive".
                as(scalar[DateTime].single).toDate()

              // min, max and allMeasuresCount cover every non-null row of the table with no upper
              // date bound, while measuresCount counts rows from the start of endDate's year
              // onward.
              val situation = SQL"""select
                              $hydroId as hydroId,
                              min(datecreation) as startDate,
                              (select max(datecreation) from #$tableName where datecreation = $maxDate and #$dataTypeLabel IS NOT NULL #$additionnalValueRetreive) as lastMeasureDate,
                              (select max(heure) from #$tableName where datecreation = $maxDate and #$dataTypeLabel IS NOT NULL #$additionnalValueRetreive) as lastMeasureHour,
                              min(#$dataTypeLabel),
                              max(#$dataTypeLabel),
                              (select #$dataTypeLabel from #$tableName where datecreation = $maxDate and heure = $maxHour and #$dataTypeLabel IS NOT NULL #$additionnalValueRetreive LIMIT 1 ),
                              (select count(*) from #$tableName where datecreation >= $firstYearDate and #$dataTypeLabel IS NOT NULL #$additionnalValueRetreive) as measuresCount,
                              count(*) as allMeasuresCount
                            from #$tableName where #$dataTypeLabel IS NOT NULL #$additionnalValueRetreive""".
                as(HydrologicalSituation.parser.single)
              situation +: acc
            } else
              acc

          // The station is dropped and the fold goes on with the accumulator unchanged.
          case Failure(f) =>
            c.rollback(save)
            acc
        }
      })
    }
  }

  /**
   * True when a row has the same calendar date and the same time of day as the measure, with a
   * non-null value in dataColumn; the ::date and ::time casts are PostgreSQL syntax.
   */
  def recordBruteExists(tableName: String, measure: HydrologicalStationMeasureInput, dataColumn: String)(implicit c :Connection) = {
    SQL"""Select count(*) FROM #$tableName WHERE datecreation::date=${measure.date.toDate}::date AND heure::time=${measure.hour.toDate}::time AND #$dataColumn IS NOT NULL""".
      as(scalar[Long].single) >= 1
  }

  /**
   * Runs the same count as recordBruteExists, with the same date, time and non-null conditions.
   */
  def valueBruteExists(tableName: String, measure: HydrologicalStationMeasureInput, dataColumn: String)(implicit c :Connection) = {
    SQL"""Select count(*) FROM #$tableName WHERE datecreation::date=${measure.date.toDate}::date AND heure::time=${measure.hour.toDate}::time
         AND #$dataColumn IS NOT NULL
       """.as(scalar[Long].single) >= 1
  }

  /**
   * Opens one connection and delegates to the WC variant, which needs an implicit Connection.
   */
  override def getHydrologicalMeasuresFromType(id: Int, dataType: Int, startDate: Option[DateTime] = None,
                                               endDate: Option[DateTime] = None): Seq[HydrologicalMeasureData] = {
    database.withConnection { implicit connection =>
      getHydrologicalMeasuresFromTypeWC(id, dataType, startDate, endDate)
    }
  }

  def getHydrologicalMeasuresFromTypeWC(id: Int, dataType: Int, startDate: Option[DateTime] = None,
                                      endDate: Option[DateTime] = None)(implicit c: Connection): Seq[HydrologicalMeasureData] = {
      // Always reads the typed table, whatever dataType is; the type column is compared with
      // dataType as text, for example "7".
      val tableName = "hydro_" + id + "_data"
      try {
        (startDate, endDate) match {
          case (Some(start), Some(end)) =>
            SQL"SELECT * FROM #$tableName WHERE datecreation >= ${start.toDate} and datecreation <= ${end.toDate} and type = ${dataType.toString}".
              as(HydrologicalMeasureData.parser.*)
          case (Some(start), None) =>
            SQL"SELECT * FROM #$tableName WHERE datecreation >= ${start.toDate} and type = ${dataType.toString}".
              as(HydrologicalMeasureData.parser.*)
          case (None, Some(end)) =>
            SQL"SELECT * FROM #$tableName WHERE datecreation <= ${end.toDate} and type = ${dataType.toString}"
              .as(HydrologicalMeasureData.parser.*)
          case (None, None) =>
            SQL"SELECT * FROM #$tableName WHERE type = ${dataType.toString}".as(HydrologicalMeasureData.parser.*)
        }
      }
      catch {
        // Any failure, such as a missing table, yields an empty Seq.
        case e: Throwable => Seq()
      }
  }

  /**
   * Returns (inserted rows, updated rows) summed over all measures, inside one transaction.
   */
  override def updateHydrologicalTypedMeasures(id: Int, dataType: Int, measures: Seq[HydrologicalStationMeasureInput]) : (Int, Int) = {
    database.withTransaction { implicit c =>
      val tableName = "hydro_" + id + "_brute"
      val columnName = getColumnName(dataType)

      // A measure is inserted only when isNew is Some(true) and no matching row exists; every
      // other measure goes to the update, which adds 0 when no row matches.
      measures.foldLeft((0, 0))((acc, measure) => {
        if(!recordBruteExists(tableName, measure, columnName)
          && (measure.isNew.isDefined && measure.isNew.get)) {
          if (valueBruteExists(tableName, measure, columnName))
            (0,0)
          else
            (acc._1 + insertHydrologicalTypedMeasure(measure, tableName, columnName), acc._2)
        } else
          (acc._1, acc._2 + updatePiezometerTypedMeasure(measure, tableName, columnName))
      })
    }
  }

  /**
   * Writes the value into the column chosen by the caller and returns the executeUpdate row count.
   */
  override def insertHydrologicalTypedMeasure(measure: HydrologicalStationMeasureInput, tableName: String, columnName: String)
                                            (implicit c : Connection) : Int = {
    SQL"""INSERT INTO #$tableName (datecreation,heure,#$columnName,continuite,modeobtention,precision,validite,qualification,commentaire)
            VALUES (
             ${measure.date.toDate},
             ${measure.hour.toDate},
             ${measure.value},
             ${measure.initialPoint},
             ${measure.measureMode},
             ${measure.precision},
             ${measure.status},
             ${measure.qualification},
             ${measure.comment}
            )""".executeUpdate()
  }

  /**
   * Rewrites every column, setting datecreation and heure to the same values it matches on, and
   * returns the number of rows changed.
   */
  override def updatePiezometerTypedMeasure(measure: HydrologicalStationMeasureInput, tableName: String, columnName: String)
                                           (implicit c :Connection) : Int = {
    // The WHERE clause matches on datecreation and the time of day of heure, so only the row at
    // that date and hour is rewritten.
    SQL"""UPDATE #$tableName SET
         datecreation = ${measure.date.toDate},
         heure = ${measure.hour.toDate},
         #$columnName = ${measure.value},
         continuite = ${measure.initialPoint},
         modeobtention = ${measure.measureMode},
         precision = ${measure.precision},
         validite = ${measure.status},
         qualification = ${measure.qualification},
         commentaire = ${measure.comment}
           WHERE datecreation=${measure.date.toDate} AND heure::time=${measure.hour.toDate}::time
           """.executeUpdate()
  }

  /**
   * Validation runs before any connection is taken, so a bad column name throws instead of
   * returning None.
   */
  override def getLastMeasureDate(id: Int, dataType: String = "valeur"): Option[MeasureDate] = {
    requireIdentifierPart(dataType)
    database.withConnection { implicit connection =>
      // Builds a timestamp from the date part of datecreation and the text of heure from its
      // twelfth character on, keeps rows whose timestamp equals the latest one, and returns at
      // most one of them.
      SQL"""
            select #$dataType as valeur, date
            from (select to_timestamp(substr(datecreation::text, 0, 12) || substr(heure::text, 12),
                                      'YYYY-mm-DD HH24:mi:ss') as date,
                         #$dataType
                  from hydro_#${id}_brute
                  where #$dataType notnull) as dv,
                 (select max(to_timestamp(substr(datecreation::text, 0, 12) || substr(heure::text, 12),
                                          'YYYY-mm-DD HH24:mi:ss')) as maxdate
                  from hydro_#${id}_brute
                  where #$dataType notnull) as max
            where date = maxdate limit 1
      """.as(MeasureDate.parser.singleOpt)
    }
  }
}
