/*
 * Reads, replaces and deletes the aep_captages_sdages rows of one catchment through Anorm SQL on
 * the injected Play Database. Each method without a Connection parameter opens one and delegates
 * to its WC or WS twin, which takes an implicit Connection so callers can combine several calls in
 * one transaction of their own. insert opens a transaction, so its delete and inserts commit or
 * fail together, while delete opens a plain connection.
 */
package fr.belrabex.daeau.catchment.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlStringInterpolation
import fr.belrabex.daeau.catchment.domain.SDAGEInput
import fr.belrabex.daeau.catchment.itf.SDAGEDao
import fr.belrabex.daeau.catchment.model.SDAGE
import play.api.db.Database

class AnormSDAGEDao @Inject() (implicit database: Database) extends SDAGEDao {
    override def get(id: Int): Seq[SDAGE] = database.withConnection { implicit c =>
        getWC(id)
    }

    /**
     * Yields an empty Seq when the catchment has no rows.
     */
    override def getWC(id: Int)(implicit c: Connection): Seq[SDAGE] = SQL"""
            SELECT * FROM aep_captages_sdages WHERE idcaptage=$id
        """.as(SDAGE.parser.*)

    // For each catchment, the SDAGE rows with the latest start date
    override def getAllLastActive: Seq[SDAGE] = database.withConnection { implicit c =>
        // If several rows of a catchment share the latest datedebut, all of them are returned.
        SQL"""
                SELECT s.*
                FROM (SELECT idcaptage, MAX(datedebut) AS datedebut FROM aep_captages_sdages GROUP BY idcaptage) m
                         LEFT JOIN aep_captages_sdages s
                                   ON s.idcaptage = m.idcaptage and s.datedebut = m.datedebut
            """.as(SDAGE.parser.*)
    }

    override def insert(id: Int, sdages: Seq[SDAGEInput]): Int = database.withTransaction { implicit c =>
        insertWC(id, sdages)
    }

    // Replaces all SDAGEs of the catchment; returns the number of inserted rows
    override def insertWC(id: Int, sdages: Seq[SDAGEInput])(implicit c: Connection): Int = {
        // Runs before the inserts, so an empty sdages list just clears the catchment and returns
        // 0.
        deleteWS(id)

        // Each input is a separate INSERT, and the row counts are summed, so three inputs give 3.
        sdages.map(sdage =>
            SQL"""
                INSERT INTO aep_captages_sdages(
                    idcaptage,
                    datedebut,
                    datefin,
                    codesdage,
                    commentaires,
                    codeintervenant
                ) VALUES (
                    $id,
                    ${sdage.startDate.map(_.toDate)},
                    ${sdage.endDate.map(_.toDate)},
                    ${sdage.codeSDAGE},
                    ${sdage.comment},
                    ${sdage.contributor}
                )
            """
        )
            .map(_.executeUpdate())
            .sum
    }

    override def delete(id: Int): Int = database.withConnection { implicit c =>
        deleteWS(id)
    }

    /**
     * Returns the number of deleted rows, or 0 when nothing matched.
     */
    override def deleteWS(id: Int)(implicit c: Connection): Int = SQL"""
            DELETE FROM aep_captages_sdages WHERE idcaptage=$id
        """.executeUpdate()
}
