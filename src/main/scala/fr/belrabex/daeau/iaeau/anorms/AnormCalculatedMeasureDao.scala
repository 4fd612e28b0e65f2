/*
 * Stores calculated measures and indicators in one of four tables chosen by station type through
 * getSpecific, which also names that table's station code column. Reads go through find, whose
 * subquery renames that column to station, so one column list and one set of filter texts serve
 * every table; delete instead rewrites station = to the real column, and insert writes one row at
 * a time. Filters are optional texts with named placeholders, and a None leaves its clause out.
 * Each public method pairs with a WC variant taking the caller's connection; the plain ones open a
 * connection, and setters open a transaction so that a delete and its inserts commit together.
 */
package fr.belrabex.daeau.iaeau.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.iaeau.dao.CalculatedMeasureDao
import fr.belrabex.daeau.iaeau.model.{CalculatedMeasure, GenericIndicator}
import fr.belrabex.utils.StationTypeUtil
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Calculated chronicles of a station type: rows with a model (idmodele) are the models' measures, rows
 * with an indicator kind (idindicateur) are indicators; typeid is the data type or the map.
 */
class AnormCalculatedMeasureDao @Inject()(implicit database: Database) extends CalculatedMeasureDao {

  /**
   * Maps the station type to its calculated table and the column holding the station code; any
   * other type throws with the given text in the message.
   */
  private def getSpecific(stationType: String): (String, String) = StationTypeUtil.StationType(stationType) match {
    case StationTypeUtil.PIEZOMETRY => ("chroniques_calcul", "codepiezometre")
    case StationTypeUtil.PLUVIOMETRY => ("chroniques_pluvio_calcul", "codepluviometre")
    case StationTypeUtil.HYDROMETRY => ("chroniques_hydro_calcul", "codestation")
    case StationTypeUtil.QUALITY => ("chroniques_qualito_calcul", "codequalitometre")
    case _ => throw new Exception(s"Unhandled stationType : $stationType")
  }

  // in the order of the parsers of CalculatedMeasure and GenericIndicator
  private val columns = "station, typeid, datemesure, valeur, pointinitial, datecreation, idmodele, idindicateur, " +
    "incertitudemin, incertitudemax, classe, tendance, nomseuil, valeurseuil, commentaire"

  /**
   * The leading true keeps WHERE valid when every filter is None: dates(Some(d), None) contributes
   * only datemesure >= {startDate}. order is spliced raw, so callers can append LIMIT 1; all
   * params are bound even when their clause was dropped.
   */
  private def find[T](parser: RowParser[T], stationType: String, filters: Seq[Option[String]], order: String,
                      params: NamedParameter*)(implicit c: Connection): Seq[T] = {
    // getSpecific runs first, so an unknown station type throws before any SQL is sent.
    val (table, code) = getSpecific(stationType)
    SQL(s"SELECT $columns FROM (SELECT $code AS station, * FROM $table) m WHERE ${("true" +: filters.flatten).mkString(" AND ")} ORDER BY $order")
      .on(params: _*).as(parser.*)
  }

  /**
   * Writes one row from every field of the indicator and returns the update count; a missing
   * creation date becomes the current time.
   */
  private def insert(stationType: String, i: GenericIndicator)(implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)
    SQL(s"""INSERT INTO $table ($code, typeid, datemesure, valeur, pointinitial, datecreation, idmodele, idindicateur,
              incertitudemin, incertitudemax, classe, tendance, nomseuil, valeurseuil, commentaire)
            VALUES ({station}, {typeId}, {date}, {value}, {initialPoint}, {creationDate}, {idModel}, {idIndicator},
              {doubtMin}, {doubtMax}, {resultClass}, {trend}, {thresholdName}, {thresholdValue}, {comment})""")
      .on("station" -> i.idStation, "typeId" -> i.typeId, "date" -> i.date.toDate, "value" -> i.value,
        "initialPoint" -> i.initialPoint, "creationDate" -> i.creationDate.getOrElse(new DateTime()).toDate,
        "idModel" -> i.idModel, "idIndicator" -> i.idIndicator, "doubtMin" -> i.doubtMin, "doubtMax" -> i.doubtMax,
        "resultClass" -> i.resultClass, "trend" -> i.trend, "thresholdName" -> i.thresholdName,
        "thresholdValue" -> i.thresholdValue, "comment" -> i.comment)
      .executeUpdate()
  }

  /**
   * Has no renaming subquery, so filters written against station are rewritten to the real column:
   * for pluviometry, station = {idStation} becomes codepluviometre = {idStation}.
   */
  private def delete(stationType: String, filters: Seq[String], params: NamedParameter*)(implicit c: Connection): Int = {
    val (table, code) = getSpecific(stationType)
    SQL(s"DELETE FROM $table WHERE ${filters.mkString(" AND ").replace("station =", s"$code =")}").on(params: _*).executeUpdate()
  }

  /**
   * Inclusive date bounds, each left out when its Option is None.
   */
  private def dates(startDate: Option[DateTime], endDate: Option[DateTime]): Seq[Option[String]] =
    Seq(startDate.map(_ => "datemesure >= {startDate}"), endDate.map(_ => "datemesure <= {endDate}"))

  override def geMaxDateModelMeasure(idStation: Int, stationType: String, idModel: Option[Int] = None,
                                     startDate: Option[DateTime] = None, endDate: Option[DateTime] = None): Option[DateTime] =
    database.withConnection { implicit c => geMaxDateModelMeasureWC(idStation, stationType, idModel, startDate, endDate) }

  override def geMaxDateModelMeasureWC(idStation: Int, stationType: String, idModel: Option[Int] = None,
                                       startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)
                                      (implicit c: Connection): Option[DateTime] =
    // get[DateTime](3) reads the third listed column, datemesure. Sorting newest first with LIMIT
    // 1 gives the latest model measure within the bounds, of any model unless idModel is set, and
    // None when nothing matches.
    find(SqlParser.get[DateTime](3), stationType, Seq(Some("station = {idStation}"), Some("idmodele IS NOT NULL"),
      idModel.map(_ => "idmodele = {idModel}")) ++ dates(startDate, endDate), "datemesure DESC LIMIT 1",
      "idStation" -> idStation, "idModel" -> idModel, "startDate" -> startDate.map(_.toDate), "endDate" -> endDate.map(_.toDate))
      .headOption

  override def getMeasures(idStation: Int, stationType: String, startDate: Option[DateTime] = None,
                           endDate: Option[DateTime] = None): Seq[CalculatedMeasure] =
    database.withConnection { implicit c => getMeasuresWC(idStation, stationType, startDate, endDate) }

  override def getMeasuresWC(idStation: Int, stationType: String, startDate: Option[DateTime] = None,
                             endDate: Option[DateTime] = None)(implicit c: Connection): Seq[CalculatedMeasure] =
    // Every model's measures on the station in range, ordered by model and then by date.
    find(CalculatedMeasure.parser, stationType, Seq(Some("station = {idStation}"), Some("idmodele IS NOT NULL")) ++
      dates(startDate, endDate), "idmodele, datemesure",
      "idStation" -> idStation, "startDate" -> startDate.map(_.toDate), "endDate" -> endDate.map(_.toDate))

  override def getIndicators(idStation: Int, stationType: String): Seq[GenericIndicator] =
    database.withConnection { implicit c => getIndicatorsWC(idStation, stationType) }

  override def getIndicatorsWC(idStation: Int, stationType: String)(implicit c: Connection): Seq[GenericIndicator] =
    // Every indicator row of the station, ordered by kind, type and date.
    find(GenericIndicator.parser, stationType, Seq(Some("station = {idStation}"), Some("idindicateur IS NOT NULL")),
      "idindicateur, typeid, datemesure", "idStation" -> idStation)

  override def getIndicator(idStation: Int, idIndicator: Int, stationType: String,
                            date: Option[DateTime] = None): Option[GenericIndicator] =
    database.withConnection { implicit c => getIndicatorWC(idStation, idIndicator, stationType, date) }

  /**
   * The indicator at the date, or the latest one without a date.
   */
  override def getIndicatorWC(idStation: Int, idIndicator: Int, stationType: String, date: Option[DateTime] = None)
                             (implicit c: Connection): Option[GenericIndicator] =
    // With a date the match must be exact; newest-first order with LIMIT 1 keeps one row, so if
    // several types share that date only one of them comes back.
    find(GenericIndicator.parser, stationType, Seq(Some("station = {idStation}"), Some("idindicateur = {idIndicator}"),
      date.map(_ => "datemesure = {date}")), "datemesure DESC LIMIT 1",
      "idStation" -> idStation, "idIndicator" -> idIndicator, "date" -> date.map(_.toDate)).headOption

  override def getAllIndicators(idIndicator: Int, stationType: String, maxDate: Option[DateTime] = None): Seq[GenericIndicator] =
    database.withConnection { implicit c => getAllIndicatorsWC(idIndicator, stationType, maxDate) }

  override def getAllIndicatorsWC(idIndicator: Int, stationType: String, maxDate: Option[DateTime] = None)
                                 (implicit c: Connection): Seq[GenericIndicator] =
    // Across all stations, up to maxDate inclusive when it is given.
    find(GenericIndicator.parser, stationType, Seq(Some("idindicateur = {idIndicator}")) ++ dates(None, maxDate),
      "station, typeid, datemesure", "idIndicator" -> idIndicator, "endDate" -> maxDate.map(_.toDate))

  override def getIndicatorsWithIds(idsStation: Seq[Int], idIndicator: Int, stationType: String,
                                    date: Option[DateTime] = None, typeId: Option[Int]): Seq[GenericIndicator] =
    database.withConnection { implicit c => getIndicatorsWithIdsWC(idsStation, idIndicator, stationType, date, typeId) }

  override def getIndicatorsWithIdsWC(idsStation: Seq[Int], idIndicator: Int, stationType: String,
                                      date: Option[DateTime] = None, typeId: Option[Int])
                                     (implicit c: Connection): Seq[GenericIndicator] =
    // Returns empty without querying, since an empty IN () list is not valid SQL; otherwise Anorm
    // expands ids into one placeholder per station.
    if (idsStation.isEmpty) Seq() else
      find(GenericIndicator.parser, stationType, Seq(Some("station IN ({ids})"), Some("idindicateur = {idIndicator}"),
        date.map(_ => "datemesure = {date}"), typeId.map(_ => "typeid = {typeId}")), "station, typeid, datemesure",
        "ids" -> idsStation, "idIndicator" -> idIndicator, "date" -> date.map(_.toDate), "typeId" -> typeId)

  override def getIndicatorsWithTypeId(idIndicator: Int, typeId: Int, stationType: String, date: Option[DateTime] = None,
                                       creationDate: Option[DateTime] = None): Seq[GenericIndicator] =
    database.withConnection { implicit c =>
      getIndicatorsWithTypeIdWC(idIndicator, typeId, stationType, date, creationDate)
    }

  override def getIndicatorsWithTypeIdWC(idIndicator: Int, typeId: Int, stationType: String, date: Option[DateTime] = None,
                                         creationDate: Option[DateTime] = None)(implicit c: Connection): Seq[GenericIndicator] =
    // Across all stations; date and creationDate, when given, must match exactly.
    find(GenericIndicator.parser, stationType, Seq(Some("idindicateur = {idIndicator}"), Some("typeid = {typeId}"),
      date.map(_ => "datemesure = {date}"), creationDate.map(_ => "datecreation = {creationDate}")), "station, datemesure",
      "idIndicator" -> idIndicator, "typeId" -> typeId, "date" -> date.map(_.toDate),
      "creationDate" -> creationDate.map(_.toDate))

  override def getLastIndicators(idStation: Int, stationType: String, maxDate: Option[DateTime] = None): Seq[GenericIndicator] =
    database.withConnection { implicit c => getLastIndicatorsWC(idStation, stationType, maxDate) }

  /**
   * The latest indicator of each kind and type, up to maxDate.
   */
  override def getLastIndicatorsWC(idStation: Int, stationType: String, maxDate: Option[DateTime] = None)
                                  (implicit c: Connection): Seq[GenericIndicator] =
    // Rows come newest first within each kind and type, and groupBy keeps that order inside each
    // group, so head is the latest: dates day 9 and day 3 for kind 1, type 2 keep day 9. The final
    // sort restores an order that the grouped Map does not keep.
    find(GenericIndicator.parser, stationType, Seq(Some("station = {idStation}"), Some("idindicateur IS NOT NULL")) ++
      dates(None, maxDate), "idindicateur, typeid, datemesure DESC", "idStation" -> idStation,
      "endDate" -> maxDate.map(_.toDate))
      .groupBy(i => (i.idIndicator, i.typeId)).values.map(_.head).toSeq.sortBy(i => (i.idIndicator, i.typeId))

  override def setIndicatorsWithTypeId(idIndicator: Int, typeId: Int, stationType: String, indicators: Seq[GenericIndicator],
                                       deletePrevious: Boolean = false): Int =
    database.withTransaction { implicit c =>
      setIndicatorsWithTypeIdWC(idIndicator, typeId, stationType, indicators, deletePrevious)
    }

  override def setIndicatorsWithTypeIdWC(idIndicator: Int, typeId: Int, stationType: String,
                                         indicators: Seq[GenericIndicator], deletePrevious: Boolean = false)
                                        (implicit c: Connection): Int = {
    // With deletePrevious, rows of this kind and type are removed on every station, not only on
    // those being inserted.
    if (deletePrevious)
      delete(stationType, Seq("idindicateur = {idIndicator}", "typeid = {typeId}"), "idIndicator" -> idIndicator, "typeId" -> typeId)
    // Each indicator keeps its own station but takes this kind and type; the result counts
    // inserted rows only, not deleted ones.
    indicators.map(i => insert(stationType, i.copy(idIndicator = Some(idIndicator), typeId = typeId))).sum
  }

  override def setMeasures(idStation: Int, idModel: Int, stationType: String, measures: Seq[CalculatedMeasure]): Int =
    database.withTransaction { implicit c => setMeasuresWC(idStation, idModel, stationType, measures) }

  /**
   * Replaces the measures of the model on the station.
   */
  override def setMeasuresWC(idStation: Int, idModel: Int, stationType: String, measures: Seq[CalculatedMeasure])
                            (implicit c: Connection): Int = {
    // Deletes every date of this model on the station, so measures absent from the input are gone.
    delete(stationType, Seq("station = {idStation}", "idmodele = {idModel}"), "idStation" -> idStation, "idModel" -> idModel)
    // Each measure becomes a row carrying idModel; its own idIndicator is kept as given.
    measures.map(m => insert(stationType, GenericIndicator(idStation, m.typeId, m.date, m.value, m.initialPoint,
      m.creationDate, Some(idModel), m.idIndicator, m.doubtMin, m.doubtMax, m.resultClass, m.trend, m.thresholdName,
      m.thresholdValue, m.comment))).sum
  }

  override def setIndicator(idStation: Int, idIndicator: Int, stationType: String, indicator: GenericIndicator): Int =
    database.withTransaction { implicit c => setIndicatorWC(idStation, idIndicator, stationType, indicator) }

  override def setIndicatorWC(idStation: Int, idIndicator: Int, stationType: String, indicator: GenericIndicator)
                             (implicit c: Connection): Int =
    // Goes through the replacing path, so this single indicator becomes the only one of its kind
    // on the station, whatever its type or date.
    setIndicatorsWC(idStation, idIndicator, stationType, Seq(indicator))

  override def setIndicators(idStation: Int, idIndicator: Int, stationType: String, indicators: Seq[GenericIndicator]): Int =
    database.withTransaction { implicit c => setIndicatorsWC(idStation, idIndicator, stationType, indicators) }

  /**
   * Replaces the indicators of this kind on the station.
   */
  override def setIndicatorsWC(idStation: Int, idIndicator: Int, stationType: String, indicators: Seq[GenericIndicator])
                              (implicit c: Connection): Int = {
    // Clears every type and date of the kind on the station before inserting.
    delete(stationType, Seq("station = {idStation}", "idindicateur = {idIndicator}"), "idStation" -> idStation,
      "idIndicator" -> idIndicator)
    // Station and kind are forced from the arguments, overriding those in each indicator.
    indicators.map(i => insert(stationType, i.copy(idStation = idStation, idIndicator = Some(idIndicator)))).sum
  }

  override def setIndicatorAtDate(idStation: Int, idIndicator: Int, stationType: String, indicator: GenericIndicator): Int =
    database.withTransaction { implicit c => setIndicatorAtDateWC(idStation, idIndicator, stationType, indicator) }

  override def setIndicatorAtDateWC(idStation: Int, idIndicator: Int, stationType: String, indicator: GenericIndicator)
                                   (implicit c: Connection): Int =
    // Unlike setIndicatorWC, the other dates and types of the kind stay.
    setIndicatorsAtDateWC(idStation, idIndicator, stationType, Seq(indicator))

  override def setIndicatorsAtDate(idStation: Int, idIndicator: Int, stationType: String, indicators: Seq[GenericIndicator]): Int =
    database.withTransaction { implicit c => setIndicatorsAtDateWC(idStation, idIndicator, stationType, indicators) }

  /**
   * Replaces, for each indicator, the one of the same kind and type at its date; the others stay.
   */
  override def setIndicatorsAtDateWC(idStation: Int, idIndicator: Int, stationType: String, indicators: Seq[GenericIndicator])
                                    (implicit c: Connection): Int =
    // Deletes and then inserts for each indicator, summing inserts only; two inputs with the same
    // type and date leave just the last, yet both count.
    indicators.map { i =>
      delete(stationType, Seq("station = {idStation}", "idindicateur = {idIndicator}", "typeid = {typeId}", "datemesure = {date}"),
        "idStation" -> idStation, "idIndicator" -> idIndicator, "typeId" -> i.typeId, "date" -> i.date.toDate)
      insert(stationType, i.copy(idStation = idStation, idIndicator = Some(idIndicator)))
    }.sum
}
