package fr.belrabex.daeau.catchment.anorms

import java.sql.Connection

import javax.inject.Inject
import anorm._
import fr.belrabex.daeau.catchment.domain.CatchmentPointInput
import fr.belrabex.daeau.catchment.itf.CatchmentPointDao
import fr.belrabex.daeau.catchment.model.CatchmentPoint
import play.api.db.Database

class AnormCatchmentPointDao  @Inject() (implicit database: Database) extends CatchmentPointDao {

    /**
     * @param id : the id of the catchment
     * @return point : list of point of the catchment which correspond to the id
     */
    override def get(id: Int): Seq[CatchmentPoint] = database.withConnection { implicit c =>
        getWC(id)
    }

    /**
     * Runs on the caller's connection, so it can share one connection with other WC calls instead
     * of opening its own.
     */
    override def getWC(id: Int)(implicit c: Connection): Seq[CatchmentPoint] = {
        // Anorm binds the interpolated id as a parameter, not as SQL text.
        SQL"""
            SELECT *
            FROM aep_captages_points
            WHERE idcaptage = $id
        """.as(CatchmentPoint.parser.*)
    }

    /**
     * @return point : list of all the point in database
     */
    override def getAll(): Seq[CatchmentPoint] = database.withConnection { implicit c =>
        SQL"""
                SELECT *
                FROM aep_captages_points
            """.as(CatchmentPoint.parser.*)
    }

    /**
     * Replaces the points of the catchment with the given ones.
     * @param id : the id of the catchment
     * @param catchmentPoints : list of point of the catchment
     * @return the number of inserted points
     */
    override def insert(id: Int, catchmentPoints: Seq[CatchmentPointInput]): Int = database.withTransaction { implicit c =>
        insertWC(id, catchmentPoints)
    }

    override def insertWC(id: Int, catchmentPoints: Seq[CatchmentPointInput])(implicit c: Connection): Int = {
        // Any points already stored for this catchment are removed first, so this replaces rather
        // than appends. An empty sequence leaves the catchment with no points and returns 0. The
        // deleted count is discarded.
        deleteWC(id)
        catchmentPoints.map { catchmentPoint =>
            SQL"""
                INSERT INTO aep_captages_points(
                    idcaptage,
                    codebss,
                    maitreouvrage,
                    pointprincipal
                ) VALUES (
                    $id,
                    ${catchmentPoint.code},
                    ${catchmentPoint.owner},
                    ${catchmentPoint.mainPoint}
                )
            """.executeUpdate()
        }.sum
    }

    /**
     * Deletes all the points of the catchment which correspond to the id.
     * @param id : the id of the catchment
     * @return the number of deleted points
     */
    override def delete(id: Int): Int = database.withConnection { implicit c =>
        deleteWC(id)
    }

    override def deleteWC(id: Int)(implicit c: Connection): Int = {
        SQL"""
            DELETE
            FROM aep_captages_points
            WHERE idcaptage = $id
        """.executeUpdate()
    }

}
