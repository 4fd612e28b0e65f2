/*
 * Reads and writes rain-gauge chronicle measures in chroniques_pluvio through Anorm, and keeps
 * deleted rows in chroniques_pluvio_suppr so they can be put back later. Read queries filter on
 * gauge code and type, then append optional date and validity fragments that are spliced in as raw
 * SQL text. Methods without the WC suffix open their own connection or transaction from the
 * injected Database. The WC variants and the single-row writers take an implicit Connection, so
 * callers such as updateMeasures can run many statements in one transaction. deleteMeasures,
 * getDeletedMeasures and resetMeasures together form the archive-and-restore path.
 */
package fr.belrabex.daeau.pluviometry.anorms

import fr.belrabex.daeau.piezometry.model.measure.DataTypeStatistics
import fr.belrabex.daeau.pluviometry.itf.PluvioChronicDao
import fr.belrabex.daeau.pluviometry.model.chronic.{PluvioChronicMeasure, PluvioChronicMeasureInput}
import fr.belrabex.daeau.station.model.DataType
import fr.belrabex.utils.{AlgoUtil, DateUtil}
import javax.inject.Inject
import org.joda.time.DateTime
import anorm.SqlParser._
import fr.belrabex.rabbitmq.util.LogUtil

import anorm._
import play.api.db.Database

import java.sql.Connection

class AnormPluvioChronicDao @Inject() (implicit database: Database, logUtil: LogUtil) extends PluvioChronicDao {
  /**
   * Select list for normal reads: the alias valeur holds the corrected value when one is set, and
   * otherwise falls back to the raw valeurmesure.
   */
  val columns = "codepluviometre,typeid,datemesure,valeurmesure,coalesce(valeurmesurecorrigee, valeurmesure) valeur,modemesure," +
    "statutmesure,qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj"
  /**
   * Select list for archived rows: valeur is the raw valeurmesurecorrigee with no fallback, so it
   * can be null where columns would return valeurmesure.
   */
  val columnsInitial = "codepluviometre,typeid,datemesure,valeurmesure,valeurmesurecorrigee valeur,modemesure," +
    "statutmesure,qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj"

  /**
   * Builds an optional date filter with exclusive bounds, formatted by DateUtil.getPostgreDate and
   * inserted as text rather than as bound parameters. With only a start date it gives "AND
   * datemesure > d". With both dates it gives "AND datemesure > d1 AND datemesure < d2". With
   * neither it gives an empty string.
   */
  def getDatesSQL(start: Option[DateTime], end: Option[DateTime]) = {
    val result = Seq(
      start map { d => "datemesure > " + DateUtil.getPostgreDate(d) },
      end map { d => "datemesure < " + DateUtil.getPostgreDate(d) } )
      .flatten
      .mkString(" AND ")
    // The leading AND is added only when there is at least one bound, so the fragment can follow
    // the fixed WHERE conditions directly.
    if (result.nonEmpty)
      f"AND $result"
    else
      ""
  }

  /**
   * Only Some(true) adds the filter (qualification 1 and status 2 or 3). None and Some(false) both
   * return an empty string, so all measures are returned.
   */
  def getValidOnlySQL(validOnly: Option[Boolean] = None): String = {
    if(validOnly.contains(true))
      " AND qualificationmesure = 1 AND statutmesure IN (2, 3)"
    else
      ""
  }

  override def getMeasures(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly: Option[Boolean])
  : Seq[PluvioChronicMeasure] = database.withConnection(implicit c =>
    getMeasuresWC(id, dataType, startDate, endDate, validOnly))

  /**
   * Shares the caller's connection. getMeasures is the same query on a connection it opens for
   * itself.
   */
  override def getMeasuresWC(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly: Option[Boolean])
                 (implicit c: Connection): Seq[PluvioChronicMeasure] = {
    SQL"select #$columns from chroniques_pluvio WHERE codepluviometre = $id AND typeid = $dataType #${getDatesSQL(startDate, endDate)} #${getValidOnlySQL(validOnly)}".as(PluvioChronicMeasure.parser.*)
  }

  override def getAllTypes(id: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly: Option[Boolean]): Seq[PluvioChronicMeasure] =
    database.withConnection(implicit c => getAllTypesWC(id, startDate, endDate, validOnly))

  /**
   * Same as getMeasuresWC but without the typeid condition, so rows of every data type for the
   * gauge come back mixed together.
   */
  override def getAllTypesWC(id: Int, startDate: Option[DateTime], endDate: Option[DateTime], validOnly: Option[Boolean])
                   (implicit c: Connection): Seq[PluvioChronicMeasure] = {
    SQL"select #$columns from chroniques_pluvio WHERE codepluviometre = $id #${getDatesSQL(startDate, endDate)} #${getValidOnlySQL(validOnly)}".as(PluvioChronicMeasure.parser.*)
  }

  override def getLastMeasureDate(id: Int, dataType: Int = 1): Option[DateTime] = database.withConnection { implicit c =>
    SQL"select max(datemesure) from chroniques_pluvio WHERE codepluviometre = $id AND typeid=$dataType".as(scalar[DateTime].singleOpt)
  }

  /**
   * The subquery finds the latest date for this gauge and type, and the outer query fetches the
   * row or rows at that date. singleOpt gives None when nothing matches.
   */
  override def getLastMeasure(id: Int, dataType: Int): Option[PluvioChronicMeasure] = database.withConnection { implicit c =>
    SQL"""
             select #$columns from chroniques_pluvio WHERE codepluviometre = $id and typeid = $dataType
              and datemesure = (select max(datemesure) from chroniques_pluvio WHERE typeid = $dataType and codepluviometre = $id)
           """.as(PluvioChronicMeasure.parser.singleOpt)
  }

  override def getMeasuresStats(id: Int): Seq[DataTypeStatistics] = database.withTransaction { implicit c =>
    // Reads the columns by position: typeid, then count, min date and max date. The ~ chaining
    // nests the tuples, which is why the fields are read below as s._1._1._1, s._1._1._2, s._1._2
    // and s._2.
    val parser = int(1) ~ get[Option[Int]](2) ~ get[Option[DateTime]](3) ~ get[Option[DateTime]](4)
    val statsAll = SQL"select typeid, count(*), min(datemesure), max(datemesure) from chroniques_pluvio where codepluviometre=$id group by typeid".as(parser.*)
    val parser2 = int(1) ~ get[Option[DateTime]](2)
    // Latest date per type among rows with status 3. The next query does the same for status 2.
    // Their results become the validation and control dates.
    val statsnv2 = SQL"select typeid, max(datemesure) from chroniques_pluvio where codepluviometre=$id AND statutmesure = 3 group by typeid".as(parser2.*)
    val statsnv1 = SQL"select typeid, max(datemesure) from chroniques_pluvio where codepluviometre=$id AND statutmesure = 2 group by typeid".as(parser2.*)
    // Data type settings for project SIP, de-duplicated by id so that each typeid looks up a
    // single entry.
    val params = AlgoUtil.uniqBy(
      SQL"""select * from parametrage_data where projet = 'SIP' order by id, couleur
               """.as(DataType.parser.*), (d:DataType) => d.id)

    statsAll.map(s => {
      val typeId = s._1._1._1
      val dt = params.find(_.id.toInt == typeId)
      val nv1 = statsnv1.find(st => st._1 == typeId).map(s => s._2).flatten
      val nv2 = statsnv2.find(st => st._1 == typeId).map(s => s._2).flatten

        // A typeid with no matching setting still produces statistics, but only with its id and
        // the two status dates. The count and the min and max dates are kept only when a setting
        // is found.
        if(dt.isEmpty)
          new DataTypeStatistics(typeId, control = nv1, validation = nv2)
        else
          new DataTypeStatistics(dt.get, s._1._1._2, s._1._2, s._2, nv1, nv2)
    })
  }

  /**
   * Returns (inserted, updated) row counts. An empty input returns (0, 0) without opening a
   * transaction.
   */
  override def updateMeasures(measures: Seq[PluvioChronicMeasureInput], user: String): (Int, Int) = {
    if(measures.isEmpty)
      (0, 0)
    else {
      database.withTransaction(implicit c => {
        measures.foldLeft((0, 0))((acc: (Int, Int), measure: PluvioChronicMeasureInput) => {
          // Only isNew == Some(true) inserts. None or Some(false) updates the existing row found
          // by gauge, type and date. Every row runs in one transaction, so an exception from
          // insertMeasure stops the whole batch.
          if(measure.isNew.isDefined && measure.isNew.get) {
             (acc._1 + insertMeasure(measure, user), acc._2)
          } else {
             (acc._1, acc._2 + updateMeasure(measure, user))
          }
        })
      })
    }
  }

  override def updateMeasure(measure: PluvioChronicMeasureInput, user: String)(implicit c: Connection): Int = {
    // the corrected value is only stored when it differs from the initial one
    val value: ParameterValue = if (measure.value == measure.initialValue) None else measure.value
     // Matches on gauge, type and date, and writes status, qualification and the other metadata
     // along with the stamp and the user. It returns 0 when no row has that key.
     SQL"""UPDATE chroniques_pluvio SET
         valeurmesurecorrigee = $value,
         modemesure = ${measure.measureMode},
         statutmesure = ${measure.status},
         qualificationmesure = ${measure.qualification},
         naturemesure = ${measure.nature},
         pointinitial = ${measure.initialPoint},
         coderesponsablevalidation = ${measure.validator},
         codegestionnaire = ${measure.manager},
         codeproducteur = ${measure.producer},
         datemaj = ${DateTime.now().toDate},
         loginmaj = $user
           WHERE codepluviometre=${measure.pluvioId} AND typeid = ${measure.dataType} AND datemesure = ${measure.date.toDate}
           """.executeUpdate()
  }

  /**
   * The new row's valeurmesure is measure.value, and the corrected column is filled only when
   * value differs from initialValue. For example, value 4.0 with initialValue 3.5 stores 4.0 in
   * both columns.
   */
  override def insertMeasure(measure: PluvioChronicMeasureInput, user: String)(implicit c: Connection): Int = {
    // A measure with no value cannot be inserted, because valeurmesure would be empty.
    if(measure.value.isEmpty)
      throw new Exception("No value found on measure to insert")
    val value: ParameterValue = if (measure.value == measure.initialValue) None else measure.value

    SQL"""INSERT INTO chroniques_pluvio (codepluviometre,typeid,datemesure,valeurmesure,valeurmesurecorrigee,modemesure,statutmesure,
              qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur,datecreation,datemaj,loginmaj)
            VALUES (
             ${measure.pluvioId},
             ${measure.dataType},
             ${measure.date.toDate},
             ${measure.value},
             $value,
             ${measure.measureMode},
             ${measure.status},
             ${measure.qualification},
             ${measure.nature},
             ${measure.initialPoint},
             ${measure.validator},
             ${measure.manager},
             ${measure.producer},
             ${DateTime.now().toDate},
             ${DateTime.now().toDate},
             $user
            )""".executeUpdate()
  }

  /**
   * Sums the result of the first DELETE for each measure. The archive copy is written only when
   * that first DELETE removed exactly one row.
   */
  override def deleteMeasures(measures: Seq[PluvioChronicMeasureInput]): Int = {
    database.withTransaction(implicit c => {
        measures.map(measure => {
          val delete = SQL"DELETE FROM chroniques_pluvio where codepluviometre=${measure.pluvioId} AND typeid=${measure.dataType} and datemesure=${measure.date.toDate}".executeUpdate()
          if (delete == 1) {
            SQL"DELETE FROM chroniques_pluvio where codepluviometre=${measure.pluvioId} AND typeid=${measure.dataType} and datemesure=${measure.date.toDate}".executeUpdate()

            // Archives the caller's copy of the measure, not a value read back from the database.
            // initialValue goes to valeurmesure and value goes to valeurmesurecorrigee, and the
            // original creation and update metadata are kept.
            SQL"""INSERT INTO chroniques_pluvio_suppr (codepluviometre,typeid,datemesure,valeurmesure,valeurmesurecorrigee,modemesure,statutmesure,
                      qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj)
                    VALUES (
                     ${measure.pluvioId},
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
    })
  }

  /**
   * Runs in a single transaction. First, every archived row whose date lies strictly inside the
   * range is restored. Then every live row in the inclusive range has its correction cleared. The
   * result is the row count from that final UPDATE.
   */
  override def resetMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user: String): Int =  database.withTransaction(implicit c => {
    val deleted = getDeletedMeasures(id, start, end, dataType, user)
    deleted.foreach(measure => {
      // The live row at the same key is removed first, so the restored row takes its place.
      SQL"DELETE FROM chroniques_pluvio where codepluviometre=${measure.pluvioId} AND typeid=${measure.dataType} and datemesure=${measure.date.toDate}".executeUpdate()
      SQL"""INSERT INTO chroniques_pluvio (codepluviometre,typeid,datemesure,valeurmesure,valeurmesurecorrigee,modemesure,statutmesure,
                      qualificationmesure,naturemesure,pointinitial,coderesponsablevalidation,codegestionnaire,codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj)
                    VALUES (
                     ${measure.pluvioId},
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
      // Once a row is restored, its archive entry is removed so it cannot be restored twice.
      SQL"DELETE FROM chroniques_pluvio_suppr where codepluviometre=${measure.pluvioId} AND typeid=${measure.dataType} and datemesure=${measure.date.toDate}".executeUpdate()
    })

    // Covers restored rows and rows that were never deleted. It clears the corrected value, sets
    // status 1 and qualification 4, and stamps the user, for dates from start to end inclusive.
    SQL"""UPDATE chroniques_pluvio SET
              valeurmesurecorrigee = NULL,
              statutmesure = 1,
              qualificationmesure = 4,
              datemaj = ${DateTime.now().toDate},
              loginmaj = $user
              WHERE codepluviometre = $id AND typeid = $dataType AND datemesure >=${start.toDate} AND  datemesure <= ${end.toDate}
           """.executeUpdate()
  })

  /**
   * Removes live and archived rows in the inclusive range in one transaction. The returned count
   * comes only from the second DELETE, which counts archived rows.
   */
  override def purgeMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int): Int = {
    database.withTransaction(implicit c => {
      SQL"DELETE FROM chroniques_pluvio WHERE codepluviometre=$id AND typeid=$dataType AND datemesure >= ${start.toDate} AND datemesure <= ${end.toDate}".executeUpdate()
      SQL"DELETE FROM chroniques_pluvio_suppr WHERE codepluviometre=$id AND typeid=$dataType AND datemesure >= ${start.toDate} AND datemesure <= ${end.toDate}".executeUpdate()
    })
  }

  /**
   * Reads archived rows using columnsInitial and the exclusive date bounds from getDatesSQL. user
   * is not used in the query.
   */
  override def getDeletedMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user: String)(implicit c: Connection): Seq[PluvioChronicMeasure] = {
    SQL"select #$columnsInitial from chroniques_pluvio_suppr WHERE codepluviometre = $id AND typeid = $dataType #${getDatesSQL(Some(start), Some(end))}".as(PluvioChronicMeasure.parser.*)
  }
}
