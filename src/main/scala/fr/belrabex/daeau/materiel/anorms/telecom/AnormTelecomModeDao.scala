/*
 * Reads and writes rows of the mat_mode_telecom table through Anorm to implement TelecomModeDao.
 * Each method takes a connection from the injected Play Database for its statements and releases
 * it on return. Rows are mapped with TelecomMode.parser, values interpolated into SQL are sent as
 * bind parameters, and writes return the affected row count.
 */
package fr.belrabex.daeau.materiel.anorms.telecom

import fr.belrabex.daeau.materiel.domain.model.telecom.TelecomMode
import fr.belrabex.daeau.materiel.itf.telecom.TelecomModeDao
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import play.api.db.Database

class AnormTelecomModeDao @Inject() (implicit database: Database) extends TelecomModeDao {

    override def getAll(): Seq[TelecomMode] = database.withConnection { implicit c =>
        SQL"select * from mat_mode_telecom".as(TelecomMode.parser.*)
    }

    override def get(id: Int): Option[TelecomMode] = database.withConnection { implicit c =>
        // singleOpt yields None when no row matches and fails if several rows share the id.
        SQL"select * from mat_mode_telecom where idmodetelecom=$id".as(TelecomMode.parser.singleOpt)
    }

    override def create(telecomMode: TelecomMode): (Int, Int) = database.withConnection { implicit c =>
        // Next id is the current maximum plus one, or 1 for an empty table
        val id = SQL"SELECT coalesce(max(idmodetelecom)+1, 1) FROM mat_mode_telecom"
            .as(scalar[Int].singleOpt).getOrElse(1)
        // The computed id is inserted, and any id already on telecomMode is not used.
        val res = SQL"""
            INSERT INTO mat_mode_telecom(
                idmodetelecom,
                libelle,
                typetelecom
            ) VALUES (
                $id,
                ${telecomMode.name},
                ${telecomMode.telecomType}
            )
        """.executeUpdate()
        (id, res)
    }

    /**
     * Returns 0 when no row has telecomMode.id.
     */
    override def update(telecomMode: TelecomMode): Int = database.withConnection { implicit c =>
        SQL"""UPDATE mat_mode_telecom SET
            libelle = ${telecomMode.name},
            typetelecom = ${telecomMode.telecomType}
            WHERE idmodetelecom = ${telecomMode.id}""".executeUpdate()
    }

    override def delete(id: Int): Int = database.withConnection { implicit c =>
        SQL"DELETE FROM mat_mode_telecom WHERE idmodetelecom = $id".executeUpdate()
    }

    override def findByName(name: String): Option[Int] = database.withConnection { implicit c =>
        // singleOpt fails rather than choosing when several rows share the same libelle.
        SQL"SELECT idmodetelecom from mat_mode_telecom WHERE libelle=$name".as(scalar[Int].singleOpt)
    }

}
