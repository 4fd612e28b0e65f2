/*
 * Reads and replaces landmark rows for hydrometry, piezometry and quality stations through Anorm,
 * and computes chart reference levels for piezometers. Each public method opens a connection or
 * transaction and hands it to its WC counterpart, which takes an implicit Connection so several
 * calls can share one transaction. getSpecific picks the table and station-code column from the
 * station type, and queries are built as plain strings spliced in with #$. setLandmarksWC deletes
 * a station's rows and reinserts the given list, and for piezometers it writes a journal entry
 * when the list differs from what was stored.
 */
package fr.belrabex.daeau.station.links.landmark
import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.export.qesout.QuesoutJournalDao
import fr.belrabex.daeau.piezometry.itf.PiezometerMeasureDao
import fr.belrabex.utils.StationTypeUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormStationLandmark @Inject() ()(implicit database: Database, quesoutJournalDao: QuesoutJournalDao,
                                        PiezometerMeasureDao: PiezometerMeasureDao)
  extends StationLandmarkDao {

  /**
   * Returns the table and its station-code column for a type; any other type throws, so every
   * query method fails for it before reaching the database.
   */
  private def getSpecific(stationType: String): (String, String) = {
    StationTypeUtil.StationType(stationType) match {
      case StationTypeUtil.HYDROMETRY => ("reperes_hydro", "codestation")
      case StationTypeUtil.PIEZOMETRY => ("reperes", "codepiezometre")
      case StationTypeUtil.QUALITY => ("reperes_qualito", "codequalitometre")
      case _ =>
        throw new Exception(s"Unhandled stationType : $stationType")
    }
  }

  private def getRequest(stationType: String): String = {
    val (table, code) = getSpecific(stationType)

    // Selects the station code cast to an integer, then the landmark columns; callers append their
    // own WHERE clause to this text.
    s"SELECT CAST($code AS INTEGER), datedebut, datefin, " +
      s"hauteur, origine, commentaires, naturesystemealti, datesystemealti, datemaj FROM $table"
  }

  private def getRequestIds(stationType: String, ids: Seq[Int]): String =  {
    val (_, code) = getSpecific(stationType)

    // Ids are joined into the IN list, so Seq(3, 7) gives "IN (3,7)"; an empty list would give "IN
    // ()", which getWithIdsWC prevents by returning early.
    s"${getRequest(stationType)} WHERE $code IN (${ids.mkString(",")})"
  }

  override def getAll(stationType: String): Seq[Landmark] =
    database.withConnection { implicit connection => getAllWC(stationType) }

  override def getAllWC(stationType: String)(implicit c: Connection): Seq[Landmark] = {
    val request: String = getRequest(stationType)

    SQL"#$request".as(Landmark.parser.*)
  }

  override def getWithIds(stationType: String, ids: Seq[Int]): Seq[Landmark] = {
    database.withConnection { implicit c => getWithIdsWC(stationType, ids)(c) }
  }

  override def getWithIdsWC(stationType: String, ids: Seq[Int])(implicit c: Connection): Seq[Landmark] = {
    // An empty id list returns an empty result without querying.
    if (ids.isEmpty) Seq()
    else {
      val request: String = getRequestIds(stationType, ids)

      SQL"#$request".as(Landmark.parser.*)
    }
  }

  override def getLandmarks(stationType: String, idStation: Double): Seq[Landmark] =
    database.withConnection { implicit connection => getLandmarksWC(stationType, idStation) }

  override def getLandmarksWC(stationType: String, idStation: Double)(implicit c: Connection): Seq[Landmark] = {
    val (_, code) = getSpecific(stationType)
    // idStation is a Double turned into text, so 12 is written as "12.0" in the WHERE clause.
    val request: String = getRequest(stationType) + s" WHERE $code = $idStation"

    SQL"#$request".as(Landmark.parser.*)
  }

  override def setLandmarks(stationType: String, idStation: Int, landmarks: Seq[Landmark]): (Int, Boolean) = {
    database.withTransaction { implicit c => setLandmarksWC(stationType, idStation, landmarks) }
  }

  override def setLandmarksWC(stationType: String, idStation: Int, landmarks: Seq[Landmark])
                    (implicit c: Connection): (Int, Boolean) = {
    val (table, code) = getSpecific(stationType)
    // Previous rows are read only for piezometry, where they supply kept update dates and the
    // change check below.
    val previous =
      if(stationType == StationTypeUtil.PIEZOMETRY) getLandmarksWC(stationType, idStation)
      else Seq()

    // Every existing row of the station is removed before the reinsert; setLandmarks wraps this in
    // a transaction, so a failing insert also undoes the delete.
    SQL"DELETE from #$table where #$code = $idStation".executeUpdate()
    // The result is the sum of the row counts returned by the inserts.
    val result = landmarks.map(landmark => {
      // A landmark equal to a previous one keeps that row's update date; otherwise, or if that
      // date is empty, the current time is used. Outside piezometry previous is empty, so every
      // row gets the current time.
      val updateDate = previous.find(_.equals(landmark)).flatMap(_.updateDate.map(_.toDate)).getOrElse(new DateTime().toDate)

      SQL"""INSERT INTO #$table (#$code, datedebut, datefin, hauteur, origine, commentaires, naturesystemealti, datesystemealti, datemaj)
            VALUES (
               $idStation,
               ${landmark.startDate.map(_.toDate)},
               ${landmark.endDate.map(_.toDate)},
               ${landmark.height},
               ${landmark.origin},
               ${landmark.comment},
               ${landmark.altimetrySystemNature},
               ${landmark.altimetrySystemDate.map(_.toDate)},
               $updateDate
            )""".executeUpdate()
    }).sum

    // For piezometers, the journal is only updated when the landmarks actually changed
    if(stationType == StationTypeUtil.PIEZOMETRY) {
      // Counts as unchanged when the lengths match and each new landmark equals some previous one;
      // previous [A, B] and new [B, A] therefore write no journal entry.
      if(previous.length == landmarks.length && !landmarks.exists(l1 => !previous.exists(l2 => l1.equals(l2))))
        (result, false)
      else {
        // The returned flag is true exactly when this journal entry was written.
        quesoutJournalDao.updateJournalWithHistoricWC(idStation, "unknown", "updating landmarks", None, false)
        (result, true)
      }
    }
    else (result, false)
  }

  override def getChartLandmarks(ids: Seq[Int]): Seq[StationChartLandmarks] =
    database.withTransaction { implicit c => getChartLandmarksWC(ids) }

  override def getChartLandmarksWC(ids: Seq[Int])(implicit c: Connection): Seq[StationChartLandmarks] = {
    if (ids.nonEmpty) {
      val idsSQL = ids.mkString(",")
      // Reads the piezometer code and a nullable sum of height and altitude.
      val parser: RowParser[Int ~ Option[Double]] = SqlParser.int(1) ~ SqlParser.get[Option[Double]](2)

      // Per piezometer, adds the height of its landmark with the latest datedebut to the altitude
      // of the altimetric system that starts at the latest datesystemealti, and only where that
      // landmark's datesystemealti matches the system's start.
      val landmarksSQL = SQL"""
                  select alt.codepiezometre, (r.hauteur + alt.altitude) landmarkRef from systemes_altimetriques alt, reperes r
                    where r.codepiezometre = alt.codepiezometre and r.datesystemealti = alt.datedebut
                      and (alt.codepiezometre, alt.datedebut) in
                          (select codepiezometre, max(datesystemealti) from reperes where codepiezometre in (#$idsSQL) group by codepiezometre)
                      and (r.codepiezometre, r.datedebut) in (select codepiezometre, max(datedebut) from reperes WHERE codepiezometre in (#$idsSQL) group by codepiezometre)
                      and alt.codepiezometre in (#$idsSQL)
                   """.as(parser *)
      // If one code came back in several rows, the map keeps the last of them.
      val landmarkMap = Map(landmarksSQL.map { case a ~ b => a -> b }: _*)

      // Same calculation, but the latest altimetric date is taken only from landmarks with
      // naturesystemealti = 3.
      val groundSQL = SQL"""
                  select alt.codepiezometre, (r.hauteur + alt.altitude) groundRef from systemes_altimetriques alt, reperes r
                    where r.codepiezometre = alt.codepiezometre and r.datesystemealti = alt.datedebut
                      and (alt.codepiezometre, alt.datedebut) in
                          (select codepiezometre, max(datesystemealti) from reperes where naturesystemealti = 3 and codepiezometre in (#$idsSQL) group by codepiezometre)
                      and (r.codepiezometre, r.datedebut) in (select codepiezometre, max(datedebut) from reperes WHERE codepiezometre in (#$idsSQL) group by codepiezometre)
                      and alt.codepiezometre in (#$idsSQL)
                   """.as(parser *)
      val groundMap = Map(groundSQL.map { case a ~ b => a -> b }: _*)

      // Ids missing from a map get None, and flatten also turns a null sum into None.
      ids.map(id => StationChartLandmarks(id, landmarkMap.get(id).flatten, groundMap.get(id).flatten))
    }
    else Seq()
  }
}
