/*
 * Stores crop families in the AGRI_CULTURES_FAMILLES table using Anorm SQL over an injected Play
 * Database. Each public method opens its own connection or transaction. getWC runs on a connection
 * the caller supplies, so it can join an existing transaction, and get wraps it in a new one.
 * insert picks the next id itself while holding a table lock, and insert and update both stamp
 * loginmaj and the current time.
 */
package fr.belrabex.daeau.referentials.cultures.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.referentials.cultures.itf.CulturesFamilyDao
import fr.belrabex.daeau.referentials.cultures.model.CultureFamily
import org.joda.time.DateTime
import play.api.db.Database

class AnormCulturesFamilyDao@Inject()(implicit database: Database) extends CulturesFamilyDao {

  override def get(id: Int): Option[CultureFamily] = database.withTransaction { implicit c =>
    getWC(id)
  }

  override def getWC (id: Int) (implicit c: Connection): Option[CultureFamily] = {
    SQL"select * from AGRI_CULTURES_FAMILLES where idfamille=$id limit 1".as(CultureFamily.parser.singleOpt)
  }

  /**
    *
    * @param cultureFamily - culture family information
    * @return - culture family id created
    */
  override def insert(cultureFamily: CultureFamily): Option[Long] = {
    database.withTransaction { implicit c =>
      // The lock lasts until the transaction ends, and this mode conflicts with itself, so two
      // concurrent inserts cannot read the same max id.
      SQL"LOCK TABLE AGRI_CULTURES_FAMILLES IN SHARE ROW EXCLUSIVE MODE".execute()
      // The next id is max plus one, or 1 when the table is empty; for example, existing ids 3 and
      // 7 give 8.
      val id: Int = (SQL"select coalesce(max(idfamille),0) from AGRI_CULTURES_FAMILLES".as(int("coalesce").single)+1)
      SQL"""INSERT INTO AGRI_CULTURES_FAMILLES(idfamille,
                libelle,
                loginmaj,
                datemaj)
                VALUES ($id,
                    ${cultureFamily.name},
                    ${cultureFamily.usermaj},
                    ${new DateTime().toDate})""".executeUpdate()
      // Returns the id computed here rather than a database-generated key, so the result is never
      // None.
      Some(id.toLong)
    }
  }

  /**
    *
    * @return - liste des familles de cultures
    */
  override def getAll(): Seq[CultureFamily] = {
    database.withConnection { implicit c =>
      SQL"select * from AGRI_CULTURES_FAMILLES".as(CultureFamily.parser.*)
    }
  }

  /**
    *
    * @return - nombre de familles de cultures
    */
  override def getCount(): Int = {
    database.withConnection { implicit c =>
      SQL"select count(idfamille) from AGRI_CULTURES_FAMILLES".as(scalar[Int].single)
    }
  }

  /**
    *
    * @param cultureFamily - information of the culture family to update
    * @return number of family update
    */
  override def update(cultureFamily: CultureFamily): Int = {
    val resultUpdate: Int = database.withConnection { implicit c =>
      SQL"""
                 update AGRI_CULTURES_FAMILLES set
                 libelle = ${cultureFamily.name},
                 loginmaj = ${cultureFamily.usermaj},
                 datemaj = ${new DateTime().toDate}
                 where idfamille = ${cultureFamily.id}""".executeUpdate()
    }
    // Zero when no row matches cultureFamily.id.
    resultUpdate
  }

  /**
    *
    * @param ids - culture family id's deleted
    * @return - number of family deleted
    */
  override def deleteMultiple(ids: Seq[Int]): Int = {
    database.withTransaction { implicit c =>
      // Each id gets its own DELETE in one transaction, and the affected counts are summed: a
      // missing or repeated id adds 0, and an empty list gives 0.
      ids.map { id =>
        SQL"""
                    DELETE from AGRI_CULTURES_FAMILLES where
                     idfamille = $id""".executeUpdate()
      }.sum
    }
  }
}
