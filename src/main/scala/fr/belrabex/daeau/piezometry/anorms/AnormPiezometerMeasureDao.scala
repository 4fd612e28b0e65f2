/*
 * Reads and writes the piezometers' measures with Anorm on the injected Play database. A public
 * method without a Connection opens its own connection or transaction and mostly delegates to its
 * WC form, which runs on the caller's Connection so that several calls can share one transaction.
 * Reads return the effective value, which is the correction when one is stored. Writes store a
 * correction only when it differs from the initial value, and deletions copy rows into the
 * deleted-measures table so that a reset can restore them. Max measures and samples go to
 * per-piezometer tables whose names are built from the BSS code and spliced into the SQL.
 */
package fr.belrabex.daeau.piezometry.anorms

import java.sql.Connection
import java.util.Locale
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.piezometry.domain.SPIMeasure
import fr.belrabex.daeau.piezometry.domain.input.{PiezometerChronicMeasureInput, PiezometerMeasureInput, PiezometerSampleInput}
import fr.belrabex.daeau.piezometry.itf.PiezometerMeasureDao
import fr.belrabex.daeau.piezometry.model.measure._
import fr.belrabex.daeau.station.links.altimetrySystem.AltimetrySystem
import fr.belrabex.daeau.station.links.landmark.Landmark
import fr.belrabex.daeau.station.model.{DataType, MeasureDate}
import fr.belrabex.utils.{DateUtil, PiezometryUtils}
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.Try

/**
 * The piezometers' chronicles: every data type in chroniques_brutes (typeid -1 is the piezometric
 * level), deleted measures kept in chroniques_brutes_suppr until a reset or a purge, and per
 * piezometer code its max measures table pz_<code> and its samples table piezometre_prelevement_<code>.
 */
class AnormPiezometerMeasureDao @Inject()(implicit database: Database) extends PiezometerMeasureDao {

  // valeur and ngf are the effective values: the correction when one is stored, else the initial value
  val columns = "codepiezometre,typeid,datemesure,valeurmesure,valeurngf,cotechronique," +
    "coalesce(valeurmesurecorrigee, valeurmesure) valeur,coalesce(valeurngfcorrigee, valeurngf) ngf,modemesure,statutmesure," +
    "qualificationmesure,naturemesure,pointinitial,referencealtimetrique,repere,coderesponsablevalidation,codegestionnaire," +
    "codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj"
  // deleted measures: valeur and ngf are the corrections alone
  val columnsInitial = "codepiezometre,typeid,datemesure,valeurmesure,valeurngf,cotechronique,valeurmesurecorrigee valeur," +
    "valeurngfcorrigee ngf,modemesure,statutmesure,qualificationmesure,naturemesure,pointinitial,referencealtimetrique,repere," +
    "coderesponsablevalidation,codegestionnaire,codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj"
  // PiezometerChronicMeasure's columns but typecumul, which tells how a row was grouped: 0 as measured, 1 the minimum of its day
  val chronicColumns = "codepiezometre,typeid,datemesure,coalesce(valeurmesurecorrigee, valeurmesure) valeurmesure," +
    "coalesce(valeurngfcorrigee, valeurngf) valeurngf,cotechronique,profondeurcapteur,modemesure,statutmesure," +
    "qualificationmesure,naturemesure,modeobtention,pointinitial,referencealtimetrique,repere,coderesponsablevalidation," +
    "codegestionnaire,codeproducteur,jobexecutionid,datecreation,datemaj,loginmaj"
  // a status and a qualification that don't go together: a raw measure (1) that is qualified, or a
  // controlled one (2, 3) that is not (4)
  val badStatusQualification = "((statutmesure = 1 AND qualificationmesure <> 4) OR (statutmesure IN (2, 3) AND qualificationmesure = 4))"

  // Bounds of a period, both included; a missing bound is left open
  private def bounds(start: Option[DateTime], end: Option[DateTime]) =
    (start.getOrElse(new DateTime(1000, 1, 1, 0, 0)).toDate, end.getOrElse(new DateTime(3000, 1, 1, 0, 0)).toDate)

  /**
   * Returns a fragment spliced with #$ after the other WHERE conditions. With Some(true) it keeps
   * only measures of qualification 1 whose status is 2 or 3. With None or Some(false) it adds
   * nothing.
   */
  def getValidOnlySQL(validOnly: Option[Boolean] = None): String =
    if (validOnly.contains(true)) " AND qualificationmesure = 1 AND statutmesure IN (2, 3)" else ""

  // A per-piezometer table, its name quoted as AnormPiezometerDaeau.delete drops it
  private def stationTable(prefix: String, bssCode: String): String =
    "\"" + (prefix + bssCode).toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\""

  // A correction is only stored when it differs from the initial value
  private def correction(value: Option[Double], initial: Option[Double]): Option[Double] = if (value == initial) None else value

  /* GET */

  override def getAllPiezometerMeasure(id: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[PiezometerChronicMeasure] =
    database.withConnection { implicit c =>
      val (start, end) = bounds(startDate, endDate)
      // Every data type of the piezometer in the period, each row tagged typecumul 0. Rows are
      // ordered by type and then date, so each type's chronicle comes out contiguous.
      SQL"""SELECT 0 typecumul, #$chronicColumns FROM chroniques_brutes
            WHERE codepiezometre = $id AND datemesure >= $start AND datemesure <= $end ORDER BY typeid, datemesure"""
        .as(PiezometerChronicMeasure.parser.*)
    }

  override def getAllPiezometerMinMeasure(id: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[PiezometerChronicMeasure] =
    database.withConnection { implicit c =>
      val (start, end) = bounds(startDate, endDate)
      // DISTINCT ON keeps the first row of each (type, day) group in ORDER BY order, and ORDER BY
      // must start with the same expressions. Sorting next by the effective value ascending makes
      // that row the day's lowest: values 3.2 at 08:00 and 2.9 at 14:00 keep the 14:00 row. NULLs
      // sort last, so a day keeps a NULL only when all its values are NULL.
      SQL"""SELECT DISTINCT ON (typeid, datemesure::date) 1 typecumul, #$chronicColumns FROM chroniques_brutes
            WHERE codepiezometre = $id AND datemesure >= $start AND datemesure <= $end
            ORDER BY typeid, datemesure::date, coalesce(valeurmesurecorrigee, valeurmesure)"""
        .as(PiezometerChronicMeasure.parser.*)
    }

  override def getPiezometerBruteMeasures(id: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[PiezometerChronicRawMeasure] =
    // The piezometric level only (type -1), with validOnly left at its default.
    getPiezometerMeasuresFromType(id, -1, startDate, endDate)

  override def getPiezometerBruteMeasuresWC(id: Int, startDate: Option[DateTime], endDate: Option[DateTime])
                                           (implicit c: Connection): Seq[PiezometerChronicRawMeasure] =
    // Same as getPiezometerBruteMeasures, but on the caller's connection.
    getPiezometerMeasuresFromTypeWC(id, -1, startDate, endDate)

  override def getPiezometerMeasuresFromType(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime],
                                             validOnly: Option[Boolean]): Seq[PiezometerChronicRawMeasure] =
    database.withConnection { implicit c => getPiezometerMeasuresFromTypeWC(id, dataType, startDate, endDate, validOnly) }

  override def getPiezometerMeasuresFromTypeWC(id: Int, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime],
                                               validOnly: Option[Boolean])(implicit c: Connection): Seq[PiezometerChronicRawMeasure] =
    // A single piezometer is the one-element case of the multi-piezometer query.
    getPiezometersMeasuresFromTypeWC(Seq(id), dataType, startDate, endDate, validOnly)

  override def getPiezometersMeasuresFromType(ids: Seq[Int], dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime],
                                              validOnly: Option[Boolean]): Seq[PiezometerChronicRawMeasure] =
    database.withConnection { implicit c => getPiezometersMeasuresFromTypeWC(ids, dataType, startDate, endDate, validOnly) }

  override def getPiezometersMeasuresFromTypeWC(ids: Seq[Int], dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime],
                                                validOnly: Option[Boolean])(implicit c: Connection): Seq[PiezometerChronicRawMeasure] =
    // An empty id list returns without a query, since IN () is not valid SQL. Anorm expands $ids
    // into one bound parameter per element. Rows come sorted by piezometer and then date.
    if (ids.isEmpty) Seq() else {
      val (start, end) = bounds(startDate, endDate)
      SQL"""SELECT #$columns FROM chroniques_brutes WHERE codepiezometre IN ($ids) AND typeid = $dataType
            AND datemesure >= $start AND datemesure <= $end #${getValidOnlySQL(validOnly)} ORDER BY codepiezometre, datemesure"""
        .as(PiezometerChronicRawMeasure.parser.*)
    }

  override def getLastMeasureDate(id: Int): Option[DateTime] = database.withConnection { implicit c =>
    // max over no rows gives NULL, read as None, so a piezometer without measures gives None.
    // single holds because an aggregate without GROUP BY always returns exactly one row.
    SQL"SELECT max(datemesure) FROM chroniques_brutes WHERE codepiezometre = $id".as(scalar[Option[DateTime]].single)
  }

  override def getLastValue(id: Int, typeId: Int, maxDate: Option[DateTime]): Option[Double] =
    database.withConnection { implicit c => getLastValueWC(id, typeId, maxDate) }

  override def getLastValueWC(id: Int, typeId: Int, maxDate: Option[DateTime])(implicit c: Connection): Option[Double] = {
    // Only the upper bound is used, and with no maxDate it falls back to year 3000. The latest row
    // is taken even when its effective value is NULL: singleOpt then gives Some(None), and flatten
    // turns that into None, just like having no row at all.
    val (_, max) = bounds(None, maxDate)
    SQL"""SELECT coalesce(valeurmesurecorrigee, valeurmesure) FROM chroniques_brutes
          WHERE codepiezometre = $id AND typeid = $typeId AND datemesure <= $max ORDER BY datemesure DESC LIMIT 1"""
      .as(scalar[Option[Double]].singleOpt).flatten
  }

  override def getLastDates(ids: Seq[Int], typeId: Int, maxDate: Option[DateTime], validOnly: Option[Boolean]): Map[Int, DateTime] =
    database.withConnection { implicit c => getLastDatesWC(ids, typeId, maxDate, validOnly) }

  override def getLastDatesWC(ids: Seq[Int], typeId: Int, maxDate: Option[DateTime], validOnly: Option[Boolean])
                             (implicit c: Connection): Map[Int, DateTime] =
    if (ids.isEmpty) Map() else {
      // A piezometer with no matching measure is left out of the map instead of getting a default
      // date.
      val (_, max) = bounds(None, maxDate)
      SQL"""SELECT codepiezometre, max(datemesure) FROM chroniques_brutes WHERE codepiezometre IN ($ids) AND typeid = $typeId
            AND datemesure <= $max #${getValidOnlySQL(validOnly)} GROUP BY codepiezometre"""
        .as((int(1) ~ get[DateTime](2)).*).map { case id ~ date => id -> date }.toMap
    }

  override def getMinMaxFromEnveloppe(id: Int, date: DateTime, typeId: Int, validOnly: Option[Boolean]): Option[(Double, Double)] =
    // Opens a connection and delegates to the WC form below.
    database.withConnection { implicit c => getMinMaxFromEnveloppeWC(id, date, typeId, validOnly) }

  override def getMinMaxFromEnveloppeWC(id: Int, date: DateTime, typeId: Int, validOnly: Option[Boolean])
                                       (implicit c: Connection): Option[(Double, Double)] = {
    // Envelope over all years for the ISO week of the given date (PostgreSQL's WEEK is the ISO week too)
    SQL"""SELECT min(coalesce(valeurmesurecorrigee, valeurmesure)), max(coalesce(valeurmesurecorrigee, valeurmesure))
          FROM chroniques_brutes WHERE codepiezometre = $id AND typeid = $typeId
          AND extract(WEEK FROM datemesure) = ${date.weekOfWeekyear.get} #${getValidOnlySQL(validOnly)}"""
      .as((get[Option[Double]](1) ~ get[Option[Double]](2)).single) match {
      // min and max are both NULL when no measure falls in that week or all effective values are
      // NULL, and either way the result is None.
      case Some(min) ~ Some(max) => Some((min, max))
      case _ => None
    }
  }

  override def getLastDefinedMeasureDate(id: Int): Option[MeasureDate] = database.withConnection { implicit c =>
    // The latest piezometric-level measure whose effective value is not NULL, aliased date and
    // valeur for MeasureDate's parser. None when there is no such measure.
    SQL"""SELECT datemesure date, coalesce(valeurmesurecorrigee, valeurmesure) valeur FROM chroniques_brutes
          WHERE codepiezometre = $id AND typeid = -1 AND coalesce(valeurmesurecorrigee, valeurmesure) IS NOT NULL
          ORDER BY datemesure DESC LIMIT 1""".as(MeasureDate.parser.singleOpt)
  }

  override def getPiezometryDataTypes(): Seq[PiezometryDataType] = database.withConnection { implicit c =>
    // Only the data types of the SIES project, ordered by id.
    SQL"""SELECT id, libelle, afficherdata, warningdelai, alertesdelai, unite, ordreaffichage, calculmin, calculmoy, calculmax,
          codeparametre, suivichronique, codeunite, couleur FROM parametrage_data WHERE projet = 'SIES' ORDER BY id"""
      .as(PiezometryDataType.parser.*)
  }

  override def getPiezometerMeasureStats(id: Int): Seq[DataTypeStatistics] = database.withConnection { implicit c =>
    // status 2 gives the last control date of a type, status 3 its last validation date
    val stats = SQL"""SELECT typeid, count(*), min(datemesure), max(datemesure), max(datemesure) FILTER (WHERE statutmesure = 2),
                      max(datemesure) FILTER (WHERE statutmesure = 3) FROM chroniques_brutes WHERE codepiezometre = $id GROUP BY typeid ORDER BY typeid"""
      .as((int(1) ~ int(2) ~ get[Option[DateTime]](3) ~ get[Option[DateTime]](4) ~ get[Option[DateTime]](5) ~ get[Option[DateTime]](6)).*)
    // The data types are read once and then matched in memory for each statistics row. A type id
    // with no definition still yields statistics, built from the id alone.
    val params = SQL"SELECT * FROM parametrage_data WHERE projet = 'SIES'".as(DataType.parser.*)
    stats.map { case typeId ~ count ~ start ~ end ~ control ~ validation =>
      params.find(_.id.toInt == typeId) match {
        case Some(dt) => new DataTypeStatistics(dt, Some(count), start, end, control, validation)
        case None => DataTypeStatistics(typeId, countTotal = Some(count), startDate = start, endDate = end, control = control, validation = validation)
      }
    }
  }

  override def searchBadStatusAndQualification(id: Int): Option[DateTime] = database.withConnection { implicit c =>
    // The earliest piezometric-level date whose status and qualification conflict, or None when no
    // measure conflicts.
    SQL"SELECT min(datemesure) FROM chroniques_brutes WHERE codepiezometre = $id AND typeid = -1 AND #$badStatusQualification"
      .as(scalar[Option[DateTime]].single)
  }

  override def searchBadStatusAndQualification(ids: Seq[Int]): Seq[(Int, DateTime)] =
    if (ids.isEmpty) Seq() else database.withConnection { implicit c =>
      // Only the piezometers that have a conflict appear, each once with its earliest such date.
      // An empty list returns without a query.
      SQL"""SELECT codepiezometre, min(datemesure) FROM chroniques_brutes WHERE codepiezometre IN ($ids) AND typeid = -1
            AND #$badStatusQualification GROUP BY codepiezometre""".as((int(1) ~ get[DateTime](2)).*).map { case id ~ date => (id, date) }
    }

  /**
   * Example: a year with 100 measures averaging 10 and a year with 2 measures averaging 20 give
   * 15, where a plain average over all rows would give about 10.2. None when the piezometer has no
   * value of that type.
   */
  override def getAnnualAverage(id: Int, dataType: Int): Option[Double] = database.withConnection { implicit c =>
    // the mean of the yearly means, so that a year measured more often weighs no more than another
    SQL"""SELECT avg(y.valeur) FROM (SELECT avg(coalesce(valeurmesurecorrigee, valeurmesure)) valeur FROM chroniques_brutes
          WHERE codepiezometre = $id AND typeid = $dataType GROUP BY extract(YEAR FROM datemesure)) y""".as(scalar[Option[Double]].single)
  }

  override def getAllMonthAverages(id: Int, maxDate: Option[DateTime], nbYearsHistoRequired: Int, typeId: Int, validOnly: Option[Boolean],
                                   nbDaysWithoutMeasuresMax: Int, usePredict: Option[Boolean], modelId: Option[Int]): Try[Seq[SPIMeasure]] =
    database.withConnection { implicit c =>
      // Inside the Try, the three checks below and query errors come back as a Failure instead of
      // being thrown. Days with only NULL values are dropped. Months are compared as yyyy-MM
      // strings, which sorts them by date. Example: daily highs of 2, 4 and 6 in one month give an
      // SPIMeasure of 4.
      Try {
        val (_, max) = bounds(None, maxDate.map(DateUtil.setMaxDay))
        // With usePredict, the values that the model computed after the last measure follow the measures
        val predict = usePredict.contains(true)
        // $predict is bound as a boolean condition, so the second branch yields rows only when it
        // is true. That branch takes the model's values strictly after the last stored measure of
        // the type, and that last measure is searched over all dates, not only up to maxDate. With
        // modelId None, the idmodele = NULL test is never true, so no predicted row comes.
        val values = SQL"""SELECT datemesure, coalesce(valeurmesurecorrigee, valeurmesure) valeur FROM chroniques_brutes
                           WHERE codepiezometre = $id AND typeid = $typeId AND datemesure <= $max #${getValidOnlySQL(validOnly)}
                         UNION ALL SELECT datemesure, valeur FROM chroniques_calcul
                           WHERE $predict AND codepiezometre = $id AND typeid = $typeId AND idmodele = $modelId AND datemesure <= $max
                           AND datemesure > (SELECT max(datemesure) FROM chroniques_brutes WHERE codepiezometre = $id AND typeid = $typeId)"""
          .as((get[DateTime](1) ~ get[Option[Double]](2)).*).map { case date ~ value => (date, value) }
        if (values.isEmpty)
          throw new Exception("No measures found.")
        // first and last are the earliest and latest dates, predicted values included.
        val (first, last) = (values.minBy(_._1.getMillis)._1, values.maxBy(_._1.getMillis)._1)
        // With 3 required years, the first value must lie at least 3 years before the last one, or
        // the whole computation fails.
        if (last.minusYears(nbYearsHistoRequired).getMillis < first.getMillis)
          throw new Exception("Need " + nbYearsHistoRequired + " years of history to calculate IPS.")
        // Checked only when a maxDate is given. Example: with 30 days allowed, a last value 31
        // days before maxDate fails.
        if (maxDate.isDefined && maxDate.get.minusDays(nbDaysWithoutMeasuresMax).getMillis > last.getMillis)
          throw new Exception("Last measure is too old.")
        // the average of a month is that of its days' highest values
        values.groupBy(_._1.toString("yyyy-MM-dd")).values.toSeq
          .flatMap(day => day.flatMap(_._2).reduceOption(_ max _).map(v => (day.head._1.toString("yyyy-MM"), v)))
          .groupBy(_._1).toSeq.sortBy(_._1)
          .map { case (month, days) => SPIMeasure(month, days.map(_._2).sum / days.size) }
      }
    }

  /* LANDMARKS */

  override def updateMeasuresLandmarksAndRefAltis(stationId: Int): Int =
    // One transaction for all the measures, so either every update is kept or none is.
    database.withTransaction { implicit c => updateMeasuresLandmarksAndRefAltisWC(stationId) }

  /**
   * Gives each measure of the piezometer the landmark height and the altitude of the altimetric
   * system that stand at its date; returns the number of measures changed.
   */
  override def updateMeasuresLandmarksAndRefAltisWC(stationId: Int)(implicit c: Connection): Int = {
    val (landmarks, altis) = getLandmarksAndAltis(stationId)
    // The rows are read with the effective-value columns. The UPDATE keys on piezometer, type and
    // date, so each changed measure counts once and unchanged ones count 0.
    SQL"SELECT #$columns FROM chroniques_brutes WHERE codepiezometre = $stationId".as(PiezometerChronicRawMeasure.parser.*)
      .map(m => PiezometryUtils.getMeasureLandmarkAndRefAlti(m, landmarks, altis) match {
        case Some((landmark, alti)) if m.landmark != landmark.height || m.refAlti != alti.altitude =>
          SQL"""UPDATE chroniques_brutes SET repere = ${landmark.height}, referencealtimetrique = ${alti.altitude}
                WHERE codepiezometre = $stationId AND typeid = ${m.dataType} AND datemesure = ${m.date.toDate}""".executeUpdate()
        case _ => 0
      }).sum
  }

  // Only the landmarks and systems with a start date can stand at a date
  private def getLandmarksAndAltis(stationId: Int)(implicit c: Connection): (Seq[Landmark], Seq[AltimetrySystem]) = (
    SQL"SELECT #${Landmark.columns} FROM reperes WHERE codepiezometre = $stationId".as(Landmark.parser.*).filter(_.startDate.isDefined),
    SQL"SELECT #${AltimetrySystem.columns} FROM systemes_altimetriques WHERE codepiezometre = $stationId"
      .as(AltimetrySystem.parser.*).filter(_.startDate.isDefined))

  /* MAX MEASURES */

  override def updatePiezometerMaxMeasures(bssCode: String, measures: Seq[PiezometerMeasureInput]): (Int, Int) =
    // The table name is spliced with #$, not bound, hence stationTable's quoting: a BSS code X1/F
    // gives "pz_x1/f", and any double quote inside is doubled. The fold counts (updated, inserted)
    // separately.
    database.withTransaction { implicit c =>
      val tableName = stationTable("pz_", bssCode)
      measures.foldLeft((0, 0)) { (acc, measure) =>
        // isNew None or Some(false) means the measure already exists and is updated.
        if (measure.isNew.contains(true)) (acc._1, acc._2 + insertPiezometerMaxMeasure(tableName, measure))
        else (acc._1 + updatePiezometerMaxMeasure(tableName, measure), acc._2)
      }
    }

  override def updatePiezometerMaxMeasure(tableName: String, measure: PiezometerMeasureInput)(implicit c: Connection): Int =
    // A max measure is found by the day of datecreation together with the time of day of heure.
    // The result is 0 when no row has that day and time.
    SQL"""UPDATE #$tableName SET valeur = ${measure.value}, continuite = ${measure.continuity}, modeobtention = ${measure.obtainingMode},
          precision = ${measure.precision}, validite = ${measure.validity}, qualification = ${measure.qualification},
          naturemesure = ${measure.nature}
          WHERE datecreation::date = ${measure.creationDate.toDate}::date AND heure::time = ${measure.hour.toDate}::time""".executeUpdate()

  override def insertPiezometerMaxMeasure(tableName: String, measure: PiezometerMeasureInput)(implicit c: Connection): Int =
    // Writes the measure under the same day and time parts that the update and delete match on.
    SQL"""INSERT INTO #$tableName (datecreation, heure, valeur, continuite, modeobtention, precision, validite, qualification, naturemesure)
          VALUES (${measure.creationDate.toDate}, ${measure.hour.toDate}, ${measure.value}, ${measure.continuity}, ${measure.obtainingMode},
          ${measure.precision}, ${measure.validity}, ${measure.qualification}, ${measure.nature})""".executeUpdate()

  override def deletePiezometerMaxMeasures(bssCode: String, measures: Seq[PiezometerMeasureInput]): Int =
    database.withTransaction { implicit c =>
      val tableName = stationTable("pz_", bssCode)
      // A measure deletes every row with its day and time, and the sum counts all of them.
      measures.map(measure => SQL"""DELETE FROM #$tableName
          WHERE datecreation::date = ${measure.creationDate.toDate}::date AND heure::time = ${measure.hour.toDate}::time""".executeUpdate()).sum
    }

  /* SAMPLES */

  override def updatePiezometerSampleMeasures(bssCode: String, measures: Seq[PiezometerSampleInput]): (Int, Int) =
    database.withTransaction { implicit c =>
      val tableName = stationTable("piezometre_prelevement_", bssCode)
      measures.foldLeft((0, 0)) { (acc, measure) =>
        // Same split as for max measures: new samples are inserted, the others updated, counted as
        // (updated, inserted).
        if (measure.isNew.contains(true)) (acc._1, acc._2 + insertPiezometerSampleMeasure(tableName, measure))
        else (acc._1 + updatePiezometerSampleMeasure(tableName, measure), acc._2)
      }
    }

  // A sample is found by its initial date and hour when it has them, so that both can be changed
  override def updatePiezometerSampleMeasure(tableName: String, measure: PiezometerSampleInput)(implicit c: Connection): Int =
    // With no initial date or hour, the current ones are the key, so the sample keeps its date and
    // time.
    SQL"""UPDATE #$tableName SET dateprelevement = ${measure.sampleDate.toDate}, heureprelevement = ${measure.sampleHour.toDate},
          valeur = ${measure.value}, usage = ${measure.usage}, preleveur = ${measure.sampler}
          WHERE dateprelevement::date = ${measure.initialSampleDate.getOrElse(measure.sampleDate).toDate}::date
          AND heureprelevement::time = ${measure.initialSampleHour.getOrElse(measure.sampleHour).toDate}::time""".executeUpdate()

  override def insertPiezometerSampleMeasure(tableName: String, measure: PiezometerSampleInput)(implicit c: Connection): Int =
    // The sample date and hour given here are what later updates and deletes match on.
    SQL"""INSERT INTO #$tableName (dateprelevement, heureprelevement, valeur, usage, preleveur)
          VALUES (${measure.sampleDate.toDate}, ${measure.sampleHour.toDate}, ${measure.value}, ${measure.usage}, ${measure.sampler})"""
      .executeUpdate()

  override def deletePiezometerSampleMeasures(bssCode: String, measures: Seq[PiezometerSampleInput]): Int =
    database.withTransaction { implicit c =>
      val tableName = stationTable("piezometre_prelevement_", bssCode)
      // Deletes by the current sample date and hour, not by the initial ones.
      measures.map(measure => SQL"""DELETE FROM #$tableName WHERE dateprelevement::date = ${measure.sampleDate.toDate}::date
          AND heureprelevement::time = ${measure.sampleHour.toDate}::time""".executeUpdate()).sum
    }

  /* TYPED MEASURES */

  override def updatePiezometerTypedMeasures(measures: Seq[PiezometerChronicMeasureInput], user: String): (Int, Int) =
    // An empty list opens no transaction.
    if (measures.isEmpty) (0, 0) else database.withTransaction { implicit c =>
      // new measures take the landmark and the altimetric system of their date, read once per piezometer
      val links = measures.map(_.piezoId).distinct.map(id => id -> getLandmarksAndAltis(id)).toMap
      measures.foldLeft((0, 0)) { (acc, measure) =>
        // links holds every piezoId of the list, so links.get always finds the landmarks and
        // systems here.
        if (measure.isNew.contains(true)) (acc._1, acc._2 + insertPiezometerTypedMeasure(measure, user, links.get(measure.piezoId)))
        else (acc._1 + updatePiezometerTypedMeasure(measure, user), acc._2)
      }
    }

  override def updatePiezometerTypedMeasure(measure: PiezometerChronicMeasureInput, user: String)(implicit c: Connection): Int =
    // Only the editable fields change: initial values, cote, landmark and reference altitude stay
    // as stored. A value equal to its initial one stores NULL, so 12.5 with initial 12.5 clears
    // the correction and reads fall back to the initial value.
    SQL"""UPDATE chroniques_brutes SET
          valeurmesurecorrigee = ${correction(measure.value, measure.initialValue)},
          valeurngfcorrigee = ${correction(measure.NGF, measure.initialNGF)},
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
          WHERE codepiezometre = ${measure.piezoId} AND typeid = ${measure.dataType} AND datemesure = ${measure.date.toDate}""".executeUpdate()

  override def insertPiezometerTypedMeasure(measure: PiezometerChronicMeasureInput, user: String,
                                            landmarksAltis: Option[(Seq[Landmark], Seq[AltimetrySystem])])(implicit c: Connection): Int = {
    // A measure with neither value nor NGF throws, which rolls back the whole transaction of
    // updatePiezometerTypedMeasures.
    if (measure.value.isEmpty && measure.NGF.isEmpty)
      throw new Exception("No value found on measure to insert")
    // The landmark height and altitude that stand at the measure's date win over those sent. With
    // no links, or nothing standing at that date, the measure's own are kept.
    val (landmark, refAlti) = landmarksAltis
      .flatMap { case (landmarks, altis) => PiezometryUtils.getMeasureLandmarkAndRefAlti(measure.date, landmarks, altis) }
      .map { case (l, alti) => (l.height, alti.altitude) }.getOrElse((measure.landmark, measure.refAlti))
    // No correction is written: value and NGF become the initial values, and the creation and
    // update dates are both now.
    SQL"""INSERT INTO chroniques_brutes (codepiezometre, typeid, datemesure, valeurmesure, valeurngf, cotechronique, modemesure,
          statutmesure, qualificationmesure, naturemesure, pointinitial, referencealtimetrique, repere, coderesponsablevalidation,
          codegestionnaire, codeproducteur, datecreation, datemaj, loginmaj)
          VALUES (${measure.piezoId}, ${measure.dataType}, ${measure.date.toDate}, ${measure.value}, ${measure.NGF}, ${measure.cote},
          ${measure.measureMode}, ${measure.status}, ${measure.qualification}, ${measure.nature}, ${measure.initialPoint}, $refAlti,
          $landmark, ${measure.validator}, ${measure.manager}, ${measure.producer}, ${new DateTime().toDate}, ${new DateTime().toDate},
          $user)""".executeUpdate()
  }

  // A deleted measure is kept, as it was stored, in chroniques_brutes_suppr
  override def deletePiezometerTypedMeasures(measures: Seq[PiezometerChronicMeasureInput]): Int =
    database.withTransaction { implicit c =>
      measures.map { m =>
        // The row is copied before it is deleted, in the same transaction, so a failure leaves
        // both tables unchanged. SELECT * needs both tables to have the same columns in the same
        // order. The sum counts only the rows deleted from chroniques_brutes.
        SQL"""INSERT INTO chroniques_brutes_suppr SELECT * FROM chroniques_brutes
              WHERE codepiezometre = ${m.piezoId} AND typeid = ${m.dataType} AND datemesure = ${m.date.toDate}""".executeUpdate()
        SQL"DELETE FROM chroniques_brutes WHERE codepiezometre = ${m.piezoId} AND typeid = ${m.dataType} AND datemesure = ${m.date.toDate}"
          .executeUpdate()
      }.sum
    }

  /**
   * Puts the deleted measures of the period back, then brings every measure of the period back to
   * its initial value, raw (status 1) and not qualified (4); returns the number of measures reset.
   */
  override def resetPiezometerTypedMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user: String): Int =
    database.withTransaction { implicit c =>
      val (from, to) = bounds(Some(start), Some(end))
      // Any measure stored since at the key of a deleted one is removed first, so that the restore
      // below cannot collide with it. Then the kept rows come back and leave the deleted table, in
      // that order.
      SQL"""DELETE FROM chroniques_brutes b USING chroniques_brutes_suppr s WHERE b.codepiezometre = s.codepiezometre
            AND b.typeid = s.typeid AND b.datemesure = s.datemesure AND s.codepiezometre = $id AND s.typeid = $dataType
            AND s.datemesure >= $from AND s.datemesure <= $to""".executeUpdate()
      SQL"""INSERT INTO chroniques_brutes SELECT * FROM chroniques_brutes_suppr
            WHERE codepiezometre = $id AND typeid = $dataType AND datemesure >= $from AND datemesure <= $to""".executeUpdate()
      SQL"""DELETE FROM chroniques_brutes_suppr
            WHERE codepiezometre = $id AND typeid = $dataType AND datemesure >= $from AND datemesure <= $to""".executeUpdate()
      // The method returns this update's count, which includes the rows just restored.
      SQL"""UPDATE chroniques_brutes SET valeurmesurecorrigee = NULL, valeurngfcorrigee = NULL, statutmesure = 1,
            qualificationmesure = 4, datemaj = ${new DateTime().toDate}, loginmaj = $user
            WHERE codepiezometre = $id AND typeid = $dataType AND datemesure >= $from AND datemesure <= $to""".executeUpdate()
    }

  // The measures of the period go for good, the deleted ones kept for a reset too
  override def purgePiezometerAllMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int): Int =
    database.withTransaction { implicit c =>
      val (from, to) = bounds(Some(start), Some(end))
      // Returns the rows deleted from both tables together: 10 current and 2 deleted measures give
      // 12.
      Seq("chroniques_brutes", "chroniques_brutes_suppr").map(table =>
        SQL"""DELETE FROM #$table WHERE codepiezometre = $id AND typeid = $dataType AND datemesure >= $from AND datemesure <= $to"""
          .executeUpdate()).sum
    }

  override def getDeletedMeasures(id: Int, start: DateTime, end: DateTime, dataType: Int, user: String)
                                 (implicit c: Connection): Seq[PiezometerChronicRawMeasure] = {
    // Reads on the caller's connection with both bounds included, oldest first. The returned
    // values are the stored corrections, which are NULL for a measure never corrected.
    val (from, to) = bounds(Some(start), Some(end))
    SQL"""SELECT #$columnsInitial FROM chroniques_brutes_suppr WHERE codepiezometre = $id AND typeid = $dataType
          AND datemesure >= $from AND datemesure <= $to ORDER BY datemesure""".as(PiezometerChronicRawMeasure.parser.*)
  }

  /* RAW MEASURES */

  override def updatePiezometerRawMeasures(measures: Seq[PiezometerChronicMeasureInput], user: String): (Int, Int) =
    // An empty list opens no transaction. New measures are inserted and the others updated,
    // counted as (updated, inserted).
    if (measures.isEmpty) (0, 0) else database.withTransaction { implicit c =>
      measures.foldLeft((0, 0)) { (acc, measure) =>
        if (measure.isNew.contains(true)) (acc._1, acc._2 + insertPiezometerRawMeasure(measure, user))
        else (acc._1 + updatePiezometerRawMeasure(measure, user), acc._2)
      }
    }

  // A raw measure is written whole: initial values, cote, landmark and reference altitude as they were measured
  override def updatePiezometerRawMeasure(measure: PiezometerChronicMeasureInput, user: String)(implicit c: Connection): Int = {
    // A missing initial value falls back to the value sent. Value 8.1 with no initial value stores
    // initial 8.1 and a NULL correction.
    val (initialValue, initialNGF) = (measure.initialValue.orElse(measure.value), measure.initialNGF.orElse(measure.NGF))
    // Unlike the typed update, this also rewrites the initial values, cote, landmark, reference
    // altitude and jobexecutionid.
    SQL"""UPDATE chroniques_brutes SET
          valeurmesure = $initialValue,
          valeurngf = $initialNGF,
          cotechronique = ${measure.cote},
          valeurmesurecorrigee = ${correction(measure.value, initialValue)},
          valeurngfcorrigee = ${correction(measure.NGF, initialNGF)},
          modemesure = ${measure.measureMode},
          statutmesure = ${measure.status},
          qualificationmesure = ${measure.qualification},
          naturemesure = ${measure.nature},
          pointinitial = ${measure.initialPoint},
          referencealtimetrique = ${measure.refAlti},
          repere = ${measure.landmark},
          coderesponsablevalidation = ${measure.validator},
          codegestionnaire = ${measure.manager},
          codeproducteur = ${measure.producer},
          jobexecutionid = ${measure.jobExecutionId},
          datemaj = ${new DateTime().toDate},
          loginmaj = $user
          WHERE codepiezometre = ${measure.piezoId} AND typeid = ${measure.dataType} AND datemesure = ${measure.date.toDate}""".executeUpdate()
  }

  override def insertPiezometerRawMeasure(measure: PiezometerChronicMeasureInput, user: String)(implicit c: Connection): Int = {
    val (initialValue, initialNGF) = (measure.initialValue.orElse(measure.value), measure.initialNGF.orElse(measure.NGF))
    // Keeps the same initial-value and correction rule as the update. datecreation takes the
    // measure's import date, while datemaj is now.
    SQL"""INSERT INTO chroniques_brutes (codepiezometre, typeid, datemesure, valeurmesure, valeurngf, cotechronique, valeurmesurecorrigee,
          valeurngfcorrigee, modemesure, statutmesure, qualificationmesure, naturemesure, pointinitial, referencealtimetrique, repere,
          coderesponsablevalidation, codegestionnaire, codeproducteur, jobexecutionid, datecreation, datemaj, loginmaj)
          VALUES (${measure.piezoId}, ${measure.dataType}, ${measure.date.toDate}, $initialValue, $initialNGF, ${measure.cote},
          ${correction(measure.value, initialValue)}, ${correction(measure.NGF, initialNGF)}, ${measure.measureMode}, ${measure.status},
          ${measure.qualification}, ${measure.nature}, ${measure.initialPoint}, ${measure.refAlti}, ${measure.landmark},
          ${measure.validator}, ${measure.manager}, ${measure.producer}, ${measure.jobExecutionId}, ${measure.importDate.toDate},
          ${new DateTime().toDate}, $user)""".executeUpdate()
  }

  /**
   * Replaces the measures of the period, for each piezometer and data type of the given measures,
   * by the given ones; returns (measures deleted, measures inserted).
   */
  override def replacePiezometerRawMeasures(measures: Seq[PiezometerChronicMeasureInput], start: DateTime, end: DateTime,
                                            user: String): (Int, Int) = database.withTransaction { implicit c =>
    val (from, to) = bounds(Some(start), Some(end))
    // Deletes once per distinct (piezometer, type) pair among the measures, then inserts them all.
    // A piezometer or type absent from the list keeps its rows, and an empty list neither deletes
    // nor inserts. In one transaction, a failing insert also undoes the deletions.
    val deleted = measures.map(m => (m.piezoId, m.dataType)).distinct.map { case (id, dataType) =>
      SQL"DELETE FROM chroniques_brutes WHERE codepiezometre = $id AND typeid = $dataType AND datemesure >= $from AND datemesure <= $to"
        .executeUpdate()
    }.sum
    (deleted, measures.map(insertPiezometerRawMeasure(_, user)).sum)
  }
}
