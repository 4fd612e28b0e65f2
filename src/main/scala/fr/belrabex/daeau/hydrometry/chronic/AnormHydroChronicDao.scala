/*
 * Reads and writes hydrometric chronicle measures in the chroniques_hydro table through Anorm on a
 * Play Database, and keeps removed rows in chroniques_hydro_suppr. Methods without a Connection
 * parameter open their own connection or transaction, and the WC variants run on one the caller
 * supplies. Deletion copies each removed measure into the archive table; reset moves archived rows
 * back and clears corrections over a date range; purge wipes both tables. Shared SQL fragments for
 * date bounds and the valid-only filter are spliced into queries as literal text. Statistics join
 * per-type counts and dates with type parameters, and the utility methods compute a weekly min/max
 * envelope and monthly averages.
 */
package fr.belrabex.daeau.hydrometry.chronic

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.piezometry.domain.SPIMeasure
import fr.belrabex.daeau.piezometry.model.measure.DataTypeStatistics
import fr.belrabex.daeau.station.model.DataType
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.{AlgoUtil, DateUtil}
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.Try

class AnormHydroChronicDao @Inject() (implicit database: Database, logUtil: LogUtil) extends HydroChronicDao {

  /**
   * Column list shared by every read on the live table. The valeur alias falls back to the raw
   * value when no correction is stored, so the parser always sees the effective value.
   */
  val columns = "codestation,typeid,datemesure,valeurmesure,coalesce(valeurmesurecorrigee, valeurmesure) valeur,modemesure," +
    "statutmesure,qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur," +
    "jobexecutionid,datecreation,datemaj,loginmaj"
  /**
   * Same columns but valeur is the stored corrected column with no fallback, so it is null when no
   * correction was archived; only the archive read uses it.
   */
  val columnsInitial = "codestation,typeid,datemesure,valeurmesure,valeurmesurecorrigee valeur,modemesure," +
    "statutmesure,qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur," +
    "jobexecutionid,datecreation,datemaj,loginmaj"

  /**
   * Both bounds are strict. Start only gives "AND datemesure > X", both give "AND datemesure > X
   * AND datemesure < Y", and none gives "" so callers can splice it without a dangling AND. The
   * dates go in as literal text from DateUtil.getPostgreDate, not as bound parameters.
   */
  def getDatesSQL(start : Option[DateTime], end : Option[DateTime]) : String = {
    val result = Seq(
      start.map(d => "datemesure > " + DateUtil.getPostgreDate(d)),
      end.map(d => "datemesure < " + DateUtil.getPostgreDate(d))
    ).flatten.mkString(" AND ")

    if(result.nonEmpty)
      "AND " + result
    else ""
  }

  /**
   * Only Some(true) adds the filter; None and Some(false) both return "" and leave the status and
   * qualification unfiltered.
   */
  def getValidOnlySQL(validOnly : Option[Boolean] = None) : String = {
    if(validOnly.contains(true)) " AND qualificationmesure = 1 AND statutmesure IN (2, 3)" else ""
  }

  /* GET */

  /**
    * Extract all hydrometric chronicle measures
    * @param id Station's id
    * @param dataType Data's type
    * @param startDate Start date for the period
    * @param endDate End date for the period
    * @return A list of measures
    */
  override def getMeasures(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly : Option[Boolean]): Seq[HydroChronicMeasure] = {
    // Opens a connection only for this call and delegates to the WC variant, so both entry points
    // share one query.
    database.withConnection{ implicit c =>
      getMeasuresWC(id, dataType, startDate, endDate, validOnly)
    }
  }
  override def getMeasuresWC(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly : Option[Boolean])(implicit c : Connection ): Seq[HydroChronicMeasure] = {
      // $id and $dataType are bound parameters, while the #$ parts are pasted in as raw SQL text.
      SQL"select #$columns from chroniques_hydro WHERE codestation = $id AND typeid = $dataType #${getDatesSQL(startDate, endDate)} #${getValidOnlySQL(validOnly)}"
        .as(HydroChronicMeasure.parser.*)
  }

  /**
    * Extract all hydrometric chronicle measures
    * @param id Station's id
    * @param startDate Start date for the period
    * @param endDate End date for the period
    * @return A list of measures
    */
  override def getAllTypes(id: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly : Option[Boolean]): Seq[HydroChronicMeasure] = {
    database.withConnection{ implicit c =>
      getAllTypesWC(id, startDate, endDate, validOnly)
    }
  }

  override def getAllTypesWC(id: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly : Option[Boolean])(implicit c : Connection) : Seq[HydroChronicMeasure] = {
    // Same query as getMeasuresWC without the typeid condition, so rows of every data type for the
    // station come back mixed.
    SQL"select #$columns from chroniques_hydro WHERE codestation = $id #${getDatesSQL(startDate, endDate)} #${getValidOnlySQL(validOnly)}"
      .as(HydroChronicMeasure.parser.*)
  }

  /**
   * Uses data type 4 when none is given; only the newest datemesure is read, not the measure
   * itself.
   */
  override def getLastMeasureDate(id: Int, dataType: Int = 4): Option[DateTime] = {
    database.withConnection{ implicit c =>
      SQL"select max(datemesure) from chroniques_hydro WHERE codestation = $id AND typeid=$dataType"
        .as(scalar[DateTime].singleOpt)
    }
  }

  /**
   * The subquery finds the latest date for the station and type, and the outer query fetches the
   * row at that date; singleOpt yields None when the station has no rows of that type.
   */
  override def getLastMeasure(id: Int, dataType: Int = 4): Option[HydroChronicMeasure] =
    database.withConnection { implicit c =>
      SQL"""
             select #$columns from chroniques_hydro WHERE codestation = $id and typeid = $dataType
              and datemesure = (select max(datemesure) from chroniques_hydro WHERE typeid = $dataType and codestation = $id)
           """.as(HydroChronicMeasure.parser.singleOpt)
    }

  /**
   * A label that is present always wins. Otherwise ids 4, 5 and 6 get fixed labels, and any other
   * id returns the empty label unchanged.
   */
  def getHardTypeLabel(typeId: Int, label: Option[String]) = {
    if (label.isDefined)
      label
    else if (typeId.equals(4))
      Some("Hauteur")
    else if (typeId.equals(5))
      Some("Débit")
    else if (typeId.equals(6))
      Some("Vitesse")
    else
      label
  }

  override def getMeasuresStats(id: Int): Seq[DataTypeStatistics] = {
    // Runs its four reads in one transaction so the counts, latest dates and parameters come from
    // one consistent view.
    database.withTransaction { implicit c =>
      // Anorm nests the parsed tuple as ((typeid, count), min), max, which is why later code reads
      // s._1._1._1 for the type and s._2 for the max date.
      val statsAll = SQL"select typeid, count(*), min(datemesure), max(datemesure) from chroniques_hydro where codestation=$id group by typeid"
        .as(int(1) ~ get[Option[Int]](2) ~ get[Option[DateTime]](3) ~ get[Option[DateTime]](4) *)

      // The latest date per type among rows with statutmesure 3, reported later as the validation
      // date.
      val statsnv2 = SQL"select typeid, max(datemesure) from chroniques_hydro where codestation=$id AND statutmesure = 3 group by typeid"
        .as(int(1) ~ get[Option[DateTime]](2) *)

      // The latest date per type among rows with statutmesure 2, reported later as the control
      // date.
      val statsnv1 = SQL"select typeid, max(datemesure) from chroniques_hydro where codestation=$id AND statutmesure = 2 group by typeid"
        .as(int(1) ~ get[Option[DateTime]](2) *)

      // Adds three synthetic rows with ids 4, 5 and 6 to the SIH parameters, so those types
      // resolve even without configuration. uniqBy on id reduces the result to one DataType per
      // id.
      val params = AlgoUtil.uniqBy(
        SQL"""select * from parametrage_data where projet = 'SIH'
                UNION (select 4, 'Hauteur', 'SIH', null, true, null, null, 'm', null, null, null, null, null, true, null, null from parametrage_data)
                UNION (select 5, 'Débit', 'SIH', null, true, null, null, 'm3', null, null, null, null, null, false, null, null from parametrage_data)
                 UNION (select 6, 'Vitesse', 'SIH', null, true, null, null, 'm3', null, null, null, null, null, false, null, null from parametrage_data) order by id, couleur
               """.as(DataType.parser.*), (v: DataType) => v.id)

       // Produces one statistic per typeid present in the station's measures; types with no
       // measures never appear.
       statsAll.map{ s =>
         val typeId = s._1._1._1
         val dt = params.find(_.id.toInt == typeId)

         // Without a matching parameter only the id and the control and validation dates are kept,
         // so count and min/max dates are dropped.
         if(dt.isEmpty) {
           DataTypeStatistics(
             typeId,
             control = statsnv1.find(_._1 == typeId).flatMap(_._2),
             validation = statsnv2.find(_._1 == typeId).flatMap(_._2)
           )
         }else {
           // With a parameter, the DataType plus count, first and last date are passed together
           // with the same control and validation lookups.
           new DataTypeStatistics(
             dt.get,
             s._1._1._2,
             s._1._2,
             s._2,
             control = statsnv1.find(_._1 == typeId).flatMap(_._2),
             validation = statsnv2.find(_._1 == typeId).flatMap(_._2)
           )
         }
      }
    }
  }

  /* UPDATE / INSERT */

  override def updateMeasures(measures: Seq[HydroChronicMeasureInput], user: String) : (Int, Int) = {
    // An empty batch returns (0,0) without opening a transaction.
    if (measures.isEmpty) (0,0)
    else {
      database.withTransaction { implicit c =>
        // The accumulator is (inserted, updated). Only isNew = Some(true) inserts; None or
        // Some(false) updates. For example, one new measure and two existing ones give (1,2).
        // Because the fold runs inside one transaction, an exception from insertMeasure rolls back
        // the whole batch.
        measures.foldLeft(0, 0){ (acc, measure) =>
          if(measure.isNew.isDefined && measure.isNew.get)
            (acc._1 + insertMeasure(measure, user), acc._2)
          else
            (acc._1, acc._2 + updateMeasure(measure, user))
        }
      }
    }
  }

  /**
   * Rows are keyed by station, type and date; the result is the number of rows changed, 0 when no
   * row matches that key.
   */
  override def updateMeasure(measure: HydroChronicMeasureInput, user: String)(implicit c: Connection): Int = {
    // The corrected value is only stored when it differs from the initial one
    SQL"""UPDATE chroniques_hydro SET
         valeurmesurecorrigee = ${if(measure.value == measure.initialValue) None else measure.value},
         modemesure = ${measure.measureMode},
         statutmesure = ${measure.status},
         qualificationmesure = ${measure.qualification},
         naturemesure = ${measure.nature},
         pointinitial = ${measure.initialPoint},
         coderesponsablevalidation = ${measure.validator},
         codegestionnaire = ${measure.manager},
         codeproducteur = ${measure.producer},
         datemaj = ${new DateTime().toDate},
         loginmaj = $user
           WHERE codestation=${measure.hydroId} AND typeid = ${measure.dataType} AND datemesure = ${measure.date.toDate}
           """.executeUpdate()
  }

  /**
   * An insert needs a value, so a measure with value None fails, which inside updateMeasures
   * aborts the batch.
   */
  override def insertMeasure(measure: HydroChronicMeasureInput, user: String)(implicit c: Connection): Int = {
    if(measure.value.isEmpty)
      throw new Exception("No value found on measure to insert")

    // valeurmesure always receives value, and the corrected column is null when value equals
    // initialValue. For example, 2.5 against 2.5 stores only the raw 2.5, while 2.7 against 2.5
    // stores 2.7 in both columns.
    SQL"""INSERT INTO chroniques_hydro (codestation,typeid,datemesure,valeurmesure,valeurmesurecorrigee,modemesure,statutmesure,
              qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur,datecreation,datemaj,loginmaj)
            VALUES (
             ${measure.hydroId},
             ${measure.dataType},
             ${measure.date.toDate},
             ${measure.value},
             ${if(measure.value == measure.initialValue) None else measure.value},
             ${measure.measureMode},
             ${measure.status},
             ${measure.qualification},
             ${measure.nature},
             ${measure.initialPoint},
             ${measure.validator},
             ${measure.manager},
             ${measure.producer},
             ${new DateTime().toDate},
             ${new DateTime().toDate},
             $user
            )""".executeUpdate()
  }

  /**
   * The returned total counts rows removed from the live table, one per measure at most when the
   * key is unique, summed across the batch.
   */
  override def deleteMeasures(measures: Seq[HydroChronicMeasureInput]): Int = {
    database.withTransaction { implicit c =>
      measures.map(measure => {
          val delete = SQL"DELETE FROM chroniques_hydro where codestation=${measure.hydroId} AND typeid=${measure.dataType} and datemesure=${measure.date.toDate}"
            .executeUpdate()

        // Archiving happens only when exactly one live row was deleted, so a measure that matched
        // nothing leaves no archive row.
        if(delete == 1) {
          SQL"DELETE FROM chroniques_hydro where codestation=${measure.hydroId} AND typeid=${measure.dataType} and datemesure=${measure.date.toDate}"
            .executeUpdate()

          // The archive row is built from the input measure, not from the deleted row:
          // initialValue goes to valeurmesure and value to the corrected column.
          SQL"""INSERT INTO chroniques_hydro_suppr (codestation,typeid,datemesure,valeurmesure,valeurmesurecorrigee,modemesure,statutmesure,
                      qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj)
                    VALUES (
                     ${measure.hydroId},
                     ${measure.dataType},
                     ${measure.date.toDate},
                     ${measure.initialValue},
                     ${measure.value},
                     ${measure.measureMode},
                     ${measure.status},
                     ${measure.qualification},
                     ${measure.nature},
                     ${measure.initialPoint},
                     ${measure.validator},
                     ${measure.manager},
                     ${measure.producer},
                     ${measure.jobExecutionId},
                     ${measure.importDate.map(_.toDate)},
                     ${measure.updateDate.map(_.toDate)},
                     ${measure.updateLogin}
                    )""".executeUpdate()
        }

        delete
      }).sum
    }
  }

  /**
   * Restores archived measures for the range and then resets status and corrections on every live
   * row in that range.
   */
  override def resetMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user: String): Int = {
    database.withConnection { implicit c =>

      // Archived rows are selected with strict bounds, while the final UPDATE uses inclusive ones,
      // so archived rows exactly at start or end are not restored.
      val deleted = getDeletedMeasures(id, start, end, dataType, user)

      deleted.foreach{ m =>
        // Removing any live row at the same key first lets the restore insert proceed without
        // clashing with an existing row.
        SQL"DELETE FROM chroniques_hydro where codestation=${m.hydroId} AND typeid=${m.dataType} and datemesure=${m.date.toDate}"
          .executeUpdate()

        // Values come from the archive row read with columnsInitial, so the corrected value
        // restored is the stored one, possibly null.
        SQL"""INSERT INTO chroniques_hydro (codestation,typeid,datemesure,valeurmesure,valeurmesurecorrigee,modemesure,statutmesure,
                      qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj)
                    VALUES (
                     ${m.hydroId},
                     ${m.dataType},
                     ${m.date.toDate},
                     ${m.initialValue},
                     ${m.value},
                     ${m.measureMode},
                     ${m.status},
                     ${m.qualification},
                     ${m.nature},
                     ${m.initialPoint},
                     ${m.validator},
                     ${m.manager},
                     ${m.producer},
                     ${m.jobExecutionId},
                     ${m.importDate.map(_.toDate)},
                     ${m.updateDate.map(_.toDate)},
                     ${m.updateLogin}
                    )""".executeUpdate()


        // The archive row is dropped once it is back in the live table.
        SQL"DELETE FROM chroniques_hydro_suppr where codestation=${m.hydroId} AND typeid=${m.dataType} and datemesure=${m.date.toDate}"
          .executeUpdate()

      }

      // Its update count is the method's result; restored and untouched rows in the range all end
      // with no correction, statutmesure 1 and qualificationmesure 4.
      SQL"""UPDATE chroniques_hydro SET
              valeurmesurecorrigee = NULL,
              statutmesure = 1,
              qualificationmesure = 4,
              datemaj = ${new DateTime().toDate},
              loginmaj = $user
              WHERE codestation = $id AND typeid = $dataType AND datemesure >=${start.toDate} AND  datemesure <= ${end.toDate}
           """.executeUpdate()
    }
  }

  /**
   * Both deletes use inclusive bounds; the value returned is the archive-table count, since the
   * last statement is the block's result.
   */
  override def purgeMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int): Int = {
    database.withTransaction{ implicit c =>
      SQL"DELETE FROM chroniques_hydro WHERE codestation=$id AND typeid=$dataType AND datemesure >= ${start.toDate} AND datemesure <= ${end.toDate}".executeUpdate()
      SQL"DELETE FROM chroniques_hydro_suppr WHERE codestation=$id AND typeid=$dataType AND datemesure >= ${start.toDate} AND datemesure <= ${end.toDate}".executeUpdate()
    }
  }

  override def getDeletedMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user: String)(implicit c: Connection): Seq[HydroChronicMeasure] = {
    // Strict date bounds come from getDatesSQL, which always gets both dates here.
    SQL"select #$columnsInitial from chroniques_hydro_suppr WHERE codestation = $id AND typeid = $dataType #${getDatesSQL(Some(start), Some(end))}"
      .as(HydroChronicMeasure.parser.*)
  }

  /* UTILS */

  override def getMinMaxFromEnveloppe(id: Int, date : DateTime, typeId: Int, validOnly : Option[Boolean] = Some(true)) : Option[(Double, Double)] =
    // Opens a connection and delegates to the WC variant.
    database.withConnection{ implicit c =>
      getMinMaxFromEnveloppeWC(id, date, typeId, validOnly)
    }

  /**
   * Groups by ISO week number across every year, so a date in week 12 yields the max and min
   * effective value of all week-12 measures of the station and type.
   */
  override def getMinMaxFromEnveloppeWC(id: Int, date : DateTime, typeId: Int, validOnly : Option[Boolean] = Some(true))(implicit c : Connection) : Option[(Double, Double)] = {
    val request = SQL"""SELECT max(coalesce(valeurmesurecorrigee, valeurmesure)),
                     min(coalesce(valeurmesurecorrigee, valeurmesure))
              FROM chroniques_hydro
                     WHERE codestation = $id and typeid=$typeId
                     and extract (WEEK from datemesure) = ${date.weekOfWeekyear.get} #${getValidOnlySQL(validOnly)}
                     """.as((get[Option[Double]](1) ~ get[Option[Double]](2)).singleOpt)

    // None when there is no row or either aggregate is null, which happens when no measure falls
    // in that week after filtering.
    if(request.isEmpty || request.get._1.isEmpty || request.get._2.isEmpty)
      None
    else
      Some(request.get._1.get, request.get._2.get)
  }

  override def getAllMonthAverages(id: Int, maxDate : Option[DateTime] = None, nbYearsHistoRequired : Int = 10, typeId: Int, validOnly : Option[Boolean] = Some(true),
                          nbDaysWithoutMeasuresMax : Int = 30) : Try[Seq[SPIMeasure]] = {
    database.withConnection { implicit c =>
      // Exceptions thrown below, including the missing-data checks, come back as a Failure instead
      // of propagating.
      Try {
        // The upper bound passes through DateUtil.setMaxDay before being spliced as literal text;
        // with no maxDate, no upper bound applies.
        val maxDateReq = maxDate.map(d => " AND datemesure <= " + DateUtil.getPostgreDate(DateUtil.setMaxDay(d))).getOrElse("")

        // Bounds of the filtered history; an empty filter yields nulls for both, reported as "No
        // measures found."
        val (min, max) = SQL"select min(datemesure), max(datemesure) from chroniques_hydro where codestation=$id and typeid=$typeId #$maxDateReq #${getValidOnlySQL(validOnly)}"
          .as(get[Option[DateTime]](1) ~ get[Option[DateTime]](2) single) match {
          case None ~ None => throw new Exception("No measures found.")
          case Some(min) ~ Some(max) => (min, max)
        }

        // The history must span at least nbYearsHistoRequired years; with 10 required, a series
        // covering only nine years fails.
        if (max.minusYears(nbYearsHistoRequired).getMillis < min.getMillis)
          throw new Exception("Need " + nbYearsHistoRequired + " years of history to calculate IPS.")
        // Only with maxDate: with 30 days allowed, a last measure 40 days before maxDate fails.
        if(maxDate.isDefined && maxDate.get.minusDays(nbDaysWithoutMeasuresMax).getMillis > max.getMillis)
          throw new Exception("Last measure is too old.")

        // Each calendar day first keeps its latest date and highest effective value, then days are
        // averaged per month in ascending order. A month whose daily maxima are 1, 2 and 3
        // averages 2.
        SQL"""SELECT to_char(maxj.datemesure,'YYYY-MM') as mois, avg(maxj.valeur) as valeur FROM (
                                  select max(datemesure) datemesure, max(coalesce(valeurmesurecorrigee, valeurmesure)) valeur FROM chroniques_hydro WHERE codestation = $id AND typeid=$typeId #$maxDateReq #${getValidOnlySQL(validOnly)} GROUP BY to_char(datemesure,'YYYY-MM-DD')
                                 ) maxj GROUP BY to_char(maxj.datemesure,'YYYY-MM') ORDER BY to_char(maxj.datemesure,'YYYY-MM') ASC;"""
          .as(SPIMeasure.parser.*)
      }
    }
  }
}
