/*
 * Stores catchments in the aep_captages table with Anorm over the injected Play Database, and
 * reads and writes their linked catchment points and SDAGE rows through the injected daos. Each
 * public method opens one connection, or a transaction for insert, and passes it implicitly to
 * getWC and to the daos' connection-taking methods, so every statement in a call runs on that
 * connection. Insert locks the table, then picks the next id as the current maximum plus one.
 * Write methods return the sum of the row counts reported by each step.
 */
package fr.belrabex.daeau.catchment.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import fr.belrabex.daeau.catchment.domain.{CatchmentInput, CatchmentOutput, CatchmentWithLinkOutput}
import fr.belrabex.daeau.catchment.itf.{CatchmentDao, CatchmentPointDao, SDAGEDao}
import fr.belrabex.daeau.catchment.model.Catchment
import play.api.db.Database

/**
 * All three constructor parameters are in the implicit list, so any of them can be found
 * implicitly inside this class.
 */
class AnormCatchmentDao @Inject() (implicit database: Database, catchmentPointDao: CatchmentPointDao,
                                   sdageDao: SDAGEDao) extends CatchmentDao {

    override def get(id : Int) : Option[Catchment] = database.withConnection { implicit c =>
        getWC(id)
    }

    /**
     * Points and SDAGE rows are queried even when no catchment matches; the result is then None
     * and those rows are ignored.
     */
    override def getWithLink(id : Int) : Option[CatchmentWithLinkOutput] = database.withConnection { implicit c =>
        val catchment = getWC(id)
        val catchmentPoints = catchmentPointDao.getWC(id)
        val sdage = sdageDao.getWC(id)
        catchment.map(ca => CatchmentWithLinkOutput.toOutput(ca, catchmentPoints, sdage))
    }

    /**
     * singleOpt gives None when no row matches and raises an error if more than one row has this
     * idcaptage.
     */
    override def getWC(id : Int)(implicit c: Connection) : Option[Catchment] = {
        SQL"""
            SELECT *
            FROM aep_captages
            WHERE idcaptage = $id
        """.as(Catchment.parser.singleOpt)
    }

    /**
     * Each catchment costs one extra SDAGE query, so n rows mean n + 1 queries on the same
     * connection.
     */
    override def getAll: Seq[CatchmentOutput] = database.withConnection { implicit c =>
        val catchments = SQL"""
                SELECT * from aep_captages
            """.as(Catchment.parser.*)
        catchments.map { ca =>
            val sdages = sdageDao.getWC(ca.id)
            CatchmentOutput.toOutput(ca, sdages)
        }
    }

    /**
     * Returns the new id with the summed row counts; the lock, the insert and the linked inserts
     * commit or roll back together.
     */
    override def insert(catchment : CatchmentInput): (Int, Int) = database.withTransaction { implicit c =>
        // The lock is held until the transaction ends, so two concurrent inserts cannot both read
        // the same maximum and reuse one id.
        SQL"LOCK TABLE aep_captages IN EXCLUSIVE MODE".execute()
        // On an empty table max is null and coalesce yields 0; with a largest id of 41 the new id
        // is 42.
        val id = SQL"""
                SELECT coalesce(max(idcaptage) + 1, 0)
                FROM aep_captages
            """.as(scalar[Int].single)

        val res = SQL"""
                INSERT INTO aep_captages(
                    idcaptage,
                    identifiant,
                    nom,
                    bassin,
                    departement,
                    codebnpe,
                    typeprelevement,
                    ouvragesdage,
                    ouvragegrenelle,
                    codeme,
                    numaac,
                    etatetude,
                    etatdiagnosticpression,
                    etatplanaction,
                    problematique,
                    surfaceaac,
                    captageabandonne,
                    causeabandon,
                    derogationnonconformite,
                    orientationagricole
                ) VALUES (
                    $id,
                    ${catchment.code},
                    ${catchment.name},
                    ${catchment.pond},
                    ${catchment.department},
                    ${catchment.bnpeCode},
                    ${catchment.sampleType},
                    ${catchment.sdageWork},
                    ${catchment.grenelleWork},
                    ${catchment.meCode},
                    ${catchment.aacNum},
                    ${catchment.stateStudy},
                    ${catchment.stateDiagnosticPressure},
                    ${catchment.stateActionPlan},
                    ${catchment.problematic},
                    ${catchment.aacArea},
                    ${catchment.abandonedCatchment},
                    ${catchment.causeAbandonment},
                    ${catchment.derogationConformity},
                    ${catchment.agriOrientation}
                )
            """.executeUpdate()

        // Linked rows are written only when the Option is defined; None adds 0 to the count.
        val resPoints =
            catchment.catchmentPoints.map(points =>
            catchmentPointDao.insertWC(id, points)
            ).getOrElse(0)
        val resSDAGES =
            catchment.sdages.map(sdages =>
            sdageDao.insertWC(id, sdages)
            ).getOrElse(0)
        (id, res + resPoints + resSDAGES)
    }

    /**
     * Every column is overwritten with the input's values, and any points or SDAGE rows given in
     * the input are passed to the daos' insert methods under the same id.
     */
    override def update(id : Int, catchment : CatchmentInput): Int = database.withConnection { implicit c =>
        val res = SQL"""
                UPDATE aep_captages
                SET
                    identifiant = ${catchment.code},
                    nom = ${catchment.name},
                    bassin = ${catchment.pond},
                    departement = ${catchment.department},
                    codebnpe = ${catchment.bnpeCode},
                    typeprelevement = ${catchment.sampleType},
                    ouvragesdage = ${catchment.sdageWork},
                    ouvragegrenelle = ${catchment.grenelleWork},
                    codeme = ${catchment.meCode},
                    numaac = ${catchment.aacNum},
                    etatetude = ${catchment.stateStudy},
                    etatdiagnosticpression = ${catchment.stateDiagnosticPressure},
                    etatplanaction = ${catchment.stateActionPlan},
                    problematique = ${catchment.problematic},
                    surfaceaac = ${catchment.aacArea},
                    captageabandonne = ${catchment.abandonedCatchment},
                    causeabandon = ${catchment.causeAbandonment},
                    derogationnonconformite = ${catchment.derogationConformity},
                    orientationagricole = ${catchment.agriOrientation}
                WHERE idcaptage = $id
            """.executeUpdate()

        val resPoint = catchment.catchmentPoints.map(points =>
            catchmentPointDao.insertWC(id, points)
        ).getOrElse(0)
        val resSDAGES = catchment.sdages.map(sdages =>
            sdageDao.insertWC(id, sdages)
        ).getOrElse(0)
        // For example, one updated row with insertWC reporting 3 points and 2 SDAGE rows gives 6.
        res + resPoint + resSDAGES
    }

    /**
     * Linked rows are removed before the catchment row; an unknown id deletes nothing and can
     * return 0.
     */
    override def delete(id : Int): Int = database.withConnection { implicit c =>
        val resPoint = catchmentPointDao.deleteWC(id)
        val resSDAGE = sdageDao.deleteWS(id)
        val res =
            SQL"""
                DELETE
                FROM aep_captages
                WHERE idcaptage = $id
            """.executeUpdate()
        res + resPoint + resSDAGE
    }

}
