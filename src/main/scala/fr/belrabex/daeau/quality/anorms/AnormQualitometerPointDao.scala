/*
 * Reads and writes rows of the qualitometres_points table, where each row is keyed by a
 * qualitometer id (codequalitometre) and a point number (codepoint) that counts up within that
 * qualitometer. Public methods borrow a connection or transaction from the injected Database. The
 * WC variants instead run on a Connection the caller supplies, so several calls can share one
 * transaction. New point numbers are computed as the current max(codepoint) plus one for the same
 * qualitometer. Updates return the affected row count.
 */
package fr.belrabex.daeau.quality.anorms

import java.sql.Connection
import java.util.Date
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.quality.itf.QualitometerPointDao
import fr.belrabex.daeau.quality.model.{Point, QualitometerPoint, UniqPoint}
import org.joda.time.DateTime
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

class AnormQualitometerPointDao  @Inject ()(implicit database: Database)
  extends QualitometerPointDao {

  /**
    * Get points from their tracker
    *
    * @param id the Qualitometer id
    * @return points represented as a sequence
    */
  override def get(id: Double): Seq[Point] = {
    // The parser list is fully built inside the block, so every row is read before withConnection
    // releases the connection.
    database.withConnection { implicit c =>
      SQL"""
            select *
            from qualitometres_points
            where codequalitometre = $id
        """.as(Point.parser.*)
    }
  }

  /**
    * Unique points represented
    *
    * @return unique points as a squence
    */
  override  def getAllUniq(): Seq[UniqPoint] = {
    database.withConnection { implicit c =>
      // Distinct applies to the (identifiant, nom) pair, so one identifiant can appear several
      // times with different names; rows with a null nom are left out.
      SQL"""
            select distinct identifiant, nom from qualitometres_points where nom notnull
        """.as(UniqPoint.parser.*)
    }
  }

  /**
    * Create a basic point
    *
    * @param id tracker id for which the point should be created
    */
  override def createDefaultPointWC(id: Double)(implicit c: Connection) = {
    // Coalesce makes the first point of an empty qualitometer number 1; with existing codepoints 1
    // and 2 the result is 3.
    val newId = SQL"""select coalesce(max(codepoint), 0) + 1 from qualitometres_points where codequalitometre = $id""".as(scalar[Double].single)

    // Inserts fixed identifiant and nom literals, the current time and zero depths on the caller's
    // connection, so the caller decides when it commits; the returned value is the number used.
    SQL"""
            INSERT INTO qualitometres_points(
                codequalitometre,
                codepoint,
                identifiant,
                nom,
                datedebut,
                profdebut,
                proffin
            ) VALUES (
                $id,
                $newId,
                '031',
                'Eau',
                now(),
                0,
                0
            )
        """.executeUpdate()

    newId
  }

  /**
    * Create new points from a tracker
    *
    * @param qualitometerPoints points to be created
    * @param idqualito tracker id
    */
  override def insertAll(qualitometerPoints: Seq[QualitometerPoint], idqualito: Double): Unit = {
    // The empty check avoids opening a transaction for nothing; withTransaction commits when the
    // block returns and rolls back if it throws.
    if(qualitometerPoints.nonEmpty){
      database.withTransaction { implicit c =>
          this.insertAllWC(qualitometerPoints, idqualito)
      }
    }
  }

  override def insertAllWC(qualitometerPoints: Seq[QualitometerPoint], idqualito: Double)(implicit c: Connection): Unit = {
    if (qualitometerPoints.nonEmpty) {
      // No existing point gives None here and numbering starts at 1.
      val maxPoint: Option[Int] = SQL(
        "select max(q.codepoint) from qualitometres_points q where q.codequalitometre={idqualito}"
      ).on('idqualito -> idqualito).as(scalar[Int].singleOpt)
      // Mutable because the map closure below increments it: the head gets the base number and
      // each tail element the next one, so max 4 with three points gives 5, 6 and 7.
      var idQualitometerPoint = maxPoint match {
        case Some(pk) => pk + 1
        case None => 1
      }

      // BatchSql takes the first parameter set apart from the rest; the listed columns must match
      // the keys built by getNamedParameter.
      BatchSql(
        AbstractDao.getStringInsert("qualitometres_points", List(
          "codequalitometre", "codepoint", "identifiant", "nom", "datedebut", "datefin", "profdebut", "proffin", "commentaires"
        )),
        getNamedParameter(qualitometerPoints.head, idqualito, idQualitometerPoint),
        qualitometerPoints.tail.map {
          qualitometerPoint =>
            idQualitometerPoint += 1
            getNamedParameter(qualitometerPoint, idqualito, idQualitometerPoint)
        }: _*
      ).execute()
    }
  }

  override def insert(point: QualitometerPoint, idqualito: Double): Option[QualitometerPoint] = {
    database.withConnection { implicit c =>

      // Numbering is computed for idqualito, while the inserted row takes its qualitometer from
      // point.codequalitometre.
      val pointId = SQL"""
                SELECT MAX(codepoint)
                FROM qualitometres_points
                WHERE codequalitometre=$idqualito
            """.as(scalar[Double].singleOpt) match {
        case Some(pk) => pk + 1
        case None => 1
      }

      // RETURNING * hands back the stored row, parsed into the Option result.
      SQL"""
                INSERT INTO qualitometres_points (
                    codequalitometre,
                    codepoint,
                    identifiant,
                    nom,
                    datedebut,
                    datefin,
                    profdebut,
                    proffin,
                    commentaires
                ) VALUES (
                    ${point.codequalitometre},
                    $pointId,
                    ${point.typ},
                    ${point.name},
                    ${getDate(point.start)},
                    ${getDate(point.end)},
                    ${point.startDepth},
                    ${point.endDepth},
                    ${point.comment}
                ) RETURNING *
            """.as(QualitometerPoint.parser.singleOpt)
    }
  }

  override def find(idQualito: Double, support: Option[String]): Option[List[QualitometerPoint]] = {
    database.withConnection { implicit c =>
      support match {
        // Try turns any SQL or parse failure into None, while no matching row gives Some of an
        // empty list; support narrows the match on identifiant.
        case Some(support) => Try(SQL(
          AbstractDao.findBy("qualitometres_points", Seq("codequalitometre", "identifiant"))
        ).on('codequalitometre -> idQualito, 'identifiant -> support).as(QualitometerPoint.parser.*) ).toOption
        case None =>
          Try(SQL(AbstractDao.findBy("qualitometres_points", "codequalitometre")).on('codequalitometre -> idQualito).as(QualitometerPoint.parser.* )).toOption
      }
    }
  }

  override def FindByDate(idQualito: Double, ident: Option[String], dte: Option[DateTime]): Option[Double] = {
    database.withConnection { implicit c =>
      // Returns the codepoint of the same identifiant and qualitometer whose datedebut is the
      // latest one strictly before dte. A None dte is bound as null, so no row matches and the
      // result is None. singleOpt fails if two rows share that datedebut.
      SQL"""  select codepoint from qualitometres_points where identifiant=$ident and codequalitometre=$idQualito
                  and datedebut = (select max(datedebut) from qualitometres_points where identifiant=$ident and codequalitometre=$idQualito and datedebut < ${dte.map(d => d.toDate)}
                  )  """.as(scalar[Double].singleOpt)

    }
  }

  /**
   * identifiant and nom are fixed constants here, unlike insert, which takes them from the point.
   */
  private def getNamedParameter(qualitometerPoint: QualitometerPoint, idqualito: Double, idQualitometerPoint: Int): Seq[NamedParameter] = {
    val dateDebut: Option[Date] = qualitometerPoint.start match {
      case Some(date) => Some(date.toDate)
      case _ => None
    }
    val dateFin: Option[Date] = qualitometerPoint.end match {
      case Some(date) => Some(date.toDate)
      case _ => None
    }

    Seq[NamedParameter](
      "codequalitometre" -> idqualito,
      "codepoint" -> idQualitometerPoint,
      "identifiant" -> "031",
      "nom" -> "Eau",
      "datedebut" -> dateDebut,
      "datefin" -> dateFin,
      "profdebut" -> qualitometerPoint.startDepth,
      "proffin" -> qualitometerPoint.endDepth,
      "commentaires" -> qualitometerPoint.comment
    )
  }

  private def getDate(date: Option[DateTime]): Option[Date] = date.map(_.toDate)

  override def getCount(idqualito: Double): Int = {
    database.withConnection { implicit c =>
      this.getCountWC(idqualito)
    }
  }

  override def getCountWC(idqualito: Double)(implicit c: Connection): Int = {
    // count(*) always yields exactly one row, hence single.
    SQL"SELECT count(*) FROM qualitometres_points WHERE codequalitometre=$idqualito".as(scalar[Int].single)
  }

  override def getByIdentifiant(id: String): Option[QualitometerPoint] = {
    database.withConnection { implicit c =>
      // With several matches only the first is kept, and without ORDER BY which row that is is not
      // fixed.
      SQL"""
         select  *
         from  qualitometres_points
         where identifiant  = $id
    """.as(QualitometerPoint.parser.*).headOption
  }
}

  /**
   * Sets datedebut to dte on the point whose datedebut is the earliest one strictly after dte. The
   * subquery must yield at most one codepoint. The Int row count is widened to Double.
   */
  override def updateDate(idQualito: Double, ident: Option[String], dte: Option[DateTime]): Double = {
    database.withConnection { implicit c =>
      SQL""" Update qualitometres_points  set datedebut =${dte.map(d => d.toDate)}  where
                    identifiant=$ident and codequalitometre=$idQualito and codepoint =
                (select codepoint from qualitometres_points where identifiant=$ident and codequalitometre=$idQualito
                  and datedebut = (select min(datedebut) from qualitometres_points where identifiant=$ident and codequalitometre=$idQualito and datedebut > ${dte.map(d => d.toDate)}
                  ) )""".executeUpdate()
    }
  }

  /**
   * Updates nom, x, y and typeprojection on the first point that find returns, and returns 0 when
   * find fails or matches nothing. find borrows its own connection while this one is held.
   */
  override def update(idQualito: Double, support: Option[String], scheme2Name: Option[String], scheme2X: Option[Double], scheme2Y: Option[Double], scheme2Proj: Option[Double]): Double = {
    database.withConnection { implicit c =>
      val listPoint = find(idQualito, support)
      if (listPoint.exists(_.nonEmpty)){
        val point = listPoint.get.head
        SQL""" Update qualitometres_points
                    set nom = $scheme2Name,  x= $scheme2X,y = $scheme2Y, typeprojection =$scheme2Proj
                    where codequalitometre=$idQualito and codepoint =${point.codepoint}
                 """.executeUpdate()
      }
      else 0
    }
  }
}
