/*
 * Reads, adds and removes rows of agri_mindicators, which link a matrix id (mid) to indicator ids
 * (iid), through Anorm over an injected Play database. Each method borrows its own connection for
 * one statement, so calls share no state and need no order.
 */
package fr.belrabex.daeau.territory.matrix.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.territory.matrix.itf.MatricesIndicateursDao
import fr.belrabex.daeau.territory.matrix.model.MatricesIndicateurs
import org.joda.time.DateTime

class AnormMatricesIndicateursDao @Inject()(implicit database: play.api.db.Database) extends MatricesIndicateursDao {
	override def get(matriceId: Int): Seq[MatricesIndicateurs] = database.withConnection { implicit connection =>
		// Interpolated values are sent as bound parameters, and the * parser yields an empty Seq
		// when the matrix has no rows.
		SQL"select * from agri_mindicators where mid=$matriceId".as(MatricesIndicateurs.parse.*)
	}

	override def insert(matricesIndicateurs: MatricesIndicateurs): Int = database.withConnection { implicit connection =>
		// The model's own date is not used: datemaj is always set to the current time. Returns the
		// number of rows inserted.
		SQL"""INSERT INTO agri_mindicators(mid,
                iid,
                usermaj,
                datemaj)
                VALUES (${matricesIndicateurs.mid},
                    ${matricesIndicateurs.iid},
                    ${matricesIndicateurs.usermaj},
                    ${new DateTime().toDate})""".executeUpdate()
	}

	override def getAll(): Seq[MatricesIndicateurs] = database.withConnection { implicit connection =>
		SQL"select * from agri_mindicators".as(MatricesIndicateurs.parse.*)
	}

	override def delete(matricesIndicateurs: MatricesIndicateurs): Int = database.withConnection { implicit connection =>
		// Matching on both mid and iid removes only that one link.
		SQL"""
                 DELETE from agri_mindicators where
                 mid = ${matricesIndicateurs.mid} AND
                 iid = ${matricesIndicateurs.iid}""".executeUpdate()
	}

	override def deleteById(matriceId: Int): Int = database.withConnection { implicit connection =>
		// Removes every link of the matrix and returns how many went, zero if none.
		SQL"""
                 DELETE from agri_mindicators where
                 mid = $matriceId""".executeUpdate()
	}
}
